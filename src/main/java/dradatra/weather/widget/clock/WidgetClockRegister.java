/*
 * Keeps the minute-by-minute clock refresh running only while at least one of the four clock
 * providers has a placed widget. register counts those widgets, schedules an alarm broadcast to
 * WidgetClockReceiver at the next whole minute and starts WidgetClockService. With no such widget
 * placed, it falls through to unregister, which cancels that alarm and tells the service to stop.
 * The PendingIntent is rebuilt on each call, so scheduling and cancelling meet the same alarm only
 * because both go through getPendingIntent.
 */
package dradatra.weather.widget.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import dradatra.library.util.wLog;
import dradatra.weather.widget.provider.WidgetProvider4x1Clock;
import dradatra.weather.widget.provider.WidgetProvider4x2ClockHour;
import dradatra.weather.widget.provider.WidgetProvider4x2ClockWeek;
import dradatra.weather.widget.provider.WidgetProvider4x3ClockMix;

public class WidgetClockRegister {
    private static final String TAG = WidgetClockRegister.class.getSimpleName();
    private static final int MINUTE = 60 * 1000;

    private WidgetClockRegister() {
        throw new AssertionError();
    }

    public static void register(Context context) {
        wLog.v(TAG, "register()");

        if (existInstalledClockAppWidget(context)) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // align the first alarm to the start of the next minute
            long startTime = System.currentTimeMillis();
            // Rounds up to the next minute boundary. At 125,000 ms, 125,000 % 60,000 is 5,000, so
            // 55,000 is added to reach 180,000. At exactly 120,000, a full minute is added, giving
            // 180,000, so the result is never the current instant.
            startTime += MINUTE - startTime % MINUTE;

            // The two exact variants fire once; only the pre-KitKat branch repeats every minute by
            // itself. RTC uses wall-clock time and does not wake the device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC, startTime, getPendingIntent(context));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC, startTime, getPendingIntent(context));
            } else {
                am.setRepeating(AlarmManager.RTC, startTime, MINUTE, getPendingIntent(context));
            }

            Intent i = new Intent(context, WidgetClockService.class);
            context.startService(i);
        } else {
            unregister(context);
        }
    }

    public static void unregister(Context context) {
        wLog.v(TAG, "unregister()");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cancel removes the alarm whose PendingIntent matches this one, with the same receiver,
        // action and request code.
        am.cancel(getPendingIntent(context));

        Intent i = new Intent(context, WidgetClockService.class);
        // If the service is not running, this start creates it, and its onStartCommand then stops
        // it at once. The stop is marked as requested, so onDestroy does not register again.
        i.setAction("dradatra.weather.ACTION_FINISH_WIDGET_CLOCK_SERVICE");
        context.startService(i);
    }

    public static boolean existInstalledClockAppWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widget4x1 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x1Clock.class));
        int[] widget4x2Hour = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x2ClockHour.class));
        int[] widget4x2Week = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x2ClockWeek.class));
        int[] widget4x3 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x3ClockMix.class));

        // Sum over all four providers; one 4x1 widget and two 4x3 widgets give 3, so exist is
        // true.
        int totalCount = widget4x1.length + widget4x2Hour.length + widget4x2Week.length + widget4x3.length;

        boolean exist = totalCount != 0;

        wLog.v(TAG, "existInstalledClockAppWidget() - exist: " + exist
                + ", totalCount: " + totalCount
                + ", 4x1: " + widget4x1.length
                + ", 4x2Hour: " + widget4x2Hour.length
                + ", 4x2Week: " + widget4x2Week.length
                + ", 4x3: " + widget4x3.length);

        return exist;
    }

    private static PendingIntent getPendingIntent(Context context) {
        Intent i = new Intent(context, WidgetClockReceiver.class);
        i.setAction("dradatra.weather.ACTION_UPDATE_CLOCK_APPWIDGET");
        // Request code 200 and the action string identify this PendingIntent, and changing either
        // here changes it for both scheduling and cancelling.
        return PendingIntent.getBroadcast(context, 200, i, 0);
    }
}
