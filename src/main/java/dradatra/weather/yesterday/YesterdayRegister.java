/*
 * Sets or cancels the alarms that start YesterdayService, one per request code in
 * RequestCode.PendingIntent.YESTERDAY, each paired with the HOUR entry at the same index. On
 * KitKat and later the alarms fire once, so the service calls reregister on each firing to book
 * the same hour on the next day. The hour and request code travel in the intent extras so that the
 * rebuilt PendingIntent matches the one it replaces.
 */
package dradatra.weather.yesterday;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.Random;

import dradatra.library.util.wLog;
import dradatra.weather.data.constant.RequestCode;
import dradatra.weather.util.CommonUtils;

public class YesterdayRegister {

    private static final String TAG = YesterdayRegister.class.getSimpleName();

    /**
     * Alarm hours indexed alongside the YESTERDAY request codes; that array must not be longer
     * than this one or HOUR[i] throws.
     */
    private static final int[] HOUR = {23, 0, 1};


    private YesterdayRegister() {

        throw new AssertionError();
    }

    @SuppressLint("NewApi")
    public static void register(Context context, boolean enabled) {

        wLog.d(TAG, "register() - enabled: " + enabled);

        final int size = RequestCode.PendingIntent.YESTERDAY.length;
        for (int i = 0; i < size; i++) {

            final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final Intent intent = new Intent(context, YesterdayService.class);
            intent.putExtra("HOUR", HOUR[i]);
            intent.putExtra("REQUEST_CODE", RequestCode.PendingIntent.YESTERDAY[i]);
            // The PendingIntent is keyed by its request code, so the cancel branch matches the
            // alarm set earlier under the same code.
            final PendingIntent pi = PendingIntent.getService(context, RequestCode.PendingIntent.YESTERDAY[i], intent, 0);

            if (enabled) {
                // The minute is drawn from 0 to 59, for example 23:37 for index 0, so firings
                // spread across the hour.
                long startTime = CommonUtils.getAlarmStartMillis(getCalendar(HOUR[i], new Random(System.currentTimeMillis()).nextInt(60)));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, pi);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, startTime, pi);
                } else {
                    // Before KitKat a daily repeating alarm is used, so nothing needs to
                    // reregister it.
                    am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, pi);
                }
            } else {
                am.cancel(pi);
            }
        }
    }

    @SuppressLint("NewApi")
    public static void reregister(Context context, Intent prevIntent) {

        wLog.d(TAG, "reregister() - " + prevIntent);

        int hour = prevIntent.getIntExtra("HOUR", HOUR[0]);
        int requestCode = prevIntent.getIntExtra("REQUEST_CODE", RequestCode.PendingIntent.YESTERDAY[0]);

        // Same hour tomorrow, at a random minute
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, new Random(System.currentTimeMillis()).nextInt(60));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The time is set for today and then moved one day ahead, so a firing at 23:05 books 23:xx
        // on the next date.
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, YesterdayService.class);
        intent.putExtra("HOUR", hour);
        intent.putExtra("REQUEST_CODE", requestCode);
        final PendingIntent pi = PendingIntent.getService(context, requestCode, intent, 0);

        long startTime = calendar.getTimeInMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, startTime, pi);
        }
    }
    private static Calendar getCalendar(int hourOfDay, int minute) {

        wLog.d(TAG, "getCalendar() - hourOfDay: " + hourOfDay + ", minute: " + minute);

        final Calendar calendar = Calendar.getInstance();
        // After clear() only the hour and minute are set, and the date fields keep their cleared
        // defaults; getAlarmStartMillis turns this into a start time.
        calendar.clear();

        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }
}
