/*
 * Schedules daily repeating broadcasts through AlarmManager. register arms each enabled stored
 * Alarm for its next occurrence, using the alarm id as request code and passing its favorite id,
 * type and option as extras to TimeAlarmReceiver. cancel rebuilds a matching PendingIntent from
 * the same id to remove it. set loads enabled alarms of types 0 and 1 on a new thread and hands
 * them to register, arms one YesterdayReceiver alarm per time slot, then calls
 * NowWeatherNotify.notifyAsync with -1.
 */
package dradatra.weather.tools;

import static java.util.Objects.requireNonNull;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dradatra.library.tools.Log;
import dradatra.library.tools.UtilsKt;
import dradatra.weather.database.favorite.Alarm;
import dradatra.weather.database.favorite.AlarmDao_Impl;
import dradatra.weather.database.favorite.FavoriteDatabase;
import dradatra.weather.tools.yesterday.YesterdayReceiver;
import dradatra.weather.tools.yesterday.YesterdayRegister;
import dradatra.weather.update.alarm.NowWeatherNotify;
import dradatra.weather.update.alarm.TimeAlarmReceiver;

public abstract class TimeAlarmRegister {
    public static final Log log = new Log("TimeAlarmRegister");

    public static void cancel(int id, Context context) {
        requireNonNull(context, "context == null");
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // Without an AlarmManager nothing can be scheduled or removed, so the call returns
        // quietly.
        if (alarmManager == null) {
            return;
        }
        log.getClass();
        Intent intent = new Intent(context, TimeAlarmReceiver.class);
        // PendingIntent matching ignores extras, so this intent, carrying only the receiver and
        // the same request code, finds the one that register created for that id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, UtilsKt.pendingIntentFlags);
        alarmManager.cancel(pendingIntent);
    }

    public static void register(List<Alarm> alarms, Context context) {
        requireNonNull(context, "context == null");
        requireNonNull(alarms, "alarms == null");
        long currentTimeMillis = System.currentTimeMillis();
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        if (alarmManager == null) {
            return;
        }
        for (Alarm alarm : alarms) {
            Calendar calendar = alarm.getTime();
            int id = alarm.getId();
            if (!alarm.getEnabled() || calendar == null) {
                continue;
            }
            // Keep the alarm's time of day, moved to today or tomorrow if already past
            calendar = UtilsKt.copy(calendar);
            Calendar now = Calendar.getInstance();
            calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
            // For example, an alarm at 07:30 checked at 09:00 moves to 07:30 tomorrow, while one
            // checked at 06:00 stays today.
            if (calendar.compareTo(now) < 0) {
                calendar.add(Calendar.DATE, 1);
            }
            log.getClass();
            Intent intent = new Intent(context, TimeAlarmReceiver.class);
            intent.putExtra("KEY_ID", id);
            intent.putExtra("KEY_FAVORITE_ID", alarm.getFavoriteId());
            intent.putExtra("KEY_ALARM_TYPE", alarm.getAlarmType());
            intent.putExtra("KEY_OPTION", alarm.getOption());
            // Reusing the alarm id as request code makes a repeated call replace the earlier
            // schedule for that alarm instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, UtilsKt.pendingIntentFlags);
            // Type 0 is AlarmManager.RTC_WAKEUP, and 86400000 ms is one day, so the broadcast
            // recurs every 24 hours from the first trigger.
            alarmManager.setRepeating(
                    0,
                    calendar.getTimeInMillis(),
                    86400000L,
                    pendingIntent
            );
        }
        log.getClass();
    }

    public static void set(Context context) {
        // The stored time alarms (snow/rain type 0, dust type 1) are armed off the main thread.
        new Thread(() -> {
            AlarmDao_Impl alarmDao = FavoriteDatabase.getInstance(context).alarmDao();
            List<Alarm> alarms = new ArrayList<>(alarmDao.getEnabledAlarms(0));
            alarms.addAll(alarmDao.getEnabledAlarms(1));
            register(alarms, context);
        }).start();
        // This runs while the database thread may still be working, and nothing here waits for it.
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);

        if (alarmManager != null) {
            for (YesterdayRegister.Time time : YesterdayRegister.TIMES) {
                // Fixed hour with a random minute, in KST
                Calendar calendar = UtilsKt.getKstCalendar();
                calendar.set(Calendar.HOUR_OF_DAY, time.hourOfDay);
                calendar.set(Calendar.MINUTE, UtilsKt.getRandom().nextInt(60));
                // Compared against a fresh KST now. For example, hour 6 with minute 42, checked at
                // 10:00, is pushed to tomorrow.
                if (calendar.compareTo(UtilsKt.getKstCalendar()) < 0) {
                    calendar.add(Calendar.DATE, 1);
                }
                YesterdayRegister.log.getClass();
                long timeInMillis = calendar.getTimeInMillis();
                Intent intent = new Intent(context, YesterdayReceiver.class);
                // Each slot's uniqueId is its request code, so every slot keeps its own alarm, and
                // the new random minute picked on the next set call replaces the old one.
                alarmManager.setRepeating(
                        AlarmManager.RTC_WAKEUP,
                        timeInMillis,
                        AlarmManager.INTERVAL_DAY,
                        PendingIntent.getBroadcast(context, time.uniqueId, intent, UtilsKt.pendingIntentFlags)
                );
            }
        }
        NowWeatherNotify.notifyAsync(-1, context);
    }
}
