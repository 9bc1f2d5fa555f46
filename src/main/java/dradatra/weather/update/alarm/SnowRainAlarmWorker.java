/*
 * Builds a snow or rain notification for one favorite location from the stored forecast. doWork
 * reads the notification id, the favorite id and the forecast type from its input data, loads
 * hourly or weekly rows from WeatherDatabase, and passes them to getHourlyAlarm or getWeeklyAlarm.
 * Each scanner looks for the first row with a condition code from 8 to 12 that falls in a day or
 * week it can name. It returns that code paired with the body text, and getState supplies the
 * precipitation word. The code then picks the notification icon, and a null pair means there is
 * nothing to notify.
 */
package dradatra.weather.update.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat.Builder;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import dradatra.library.tools.Log;
import dradatra.library.tools.UtilsKt;
import dradatra.weather.R;
import dradatra.weather.activity.MainActivity;
import dradatra.weather.database.favorite.FavoriteDatabase;
import dradatra.weather.database.weather.Hour;
import dradatra.weather.database.weather.WeatherDatabase;
import dradatra.weather.database.weather.Week;
import dradatra.weather.tools.image.WeatherIcon;
import dradatra.weather.util.CommonUtilsKt;

/**
 * Runs as the second step of the chain TimeAlarmReceiver enqueues for alarm type 0, so
 * WeatherUpdateWorker has already refreshed the rows this worker reads.
 */
public final class SnowRainAlarmWorker extends Worker {

    public final Log log = new Log("SnowRainAlarmWorker");

    public SnowRainAlarmWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns the code and text for the first hour, in list order, that has a code from 8 to 12
     * and falls today, tomorrow or the day after; an empty list or no qualifying hour gives null.
     * The code is read from the item getShiftItem returns for the index, while the date comes from
     * the hour at that index itself.
     */
    public static Pair<Integer, String> getHourlyAlarm(List<Hour> list, Context context) {
        // The day-word map reads three string resources, so it is built only when a rain or snow
        // code first appears and is then reused for the rest of the scan.
        Lazy<Map<Calendar, String>> lazyMap = LazyKt.lazy(() -> getDateWords(context));
        int index = 0;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); index++) {
            Object item = iterator.next();
            // The int counter grows with the iterator, so the else branch runs only if it wraps
            // negative past Integer.MAX_VALUE, and it then throws.
            if (index >= 0) {
                Hour hour = (Hour) item;
                int afterCode = CommonUtilsKt.getShiftItem(index, list).getWeatherConditions();
                switch (afterCode) {
                    default:
                        continue;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12: {
                        // The HashMap lookup relies on Calendar equality, so this key must equal
                        // one that getDateWords built through the same copyUntilDate conversion;
                        // for example, an hour dated the day after today yields the tomorrow
                        // string.
                        String dateString = lazyMap.getValue().get(UtilsKt.copyUntilDate(hour.getTime()));
                        // An hour on any other day, earlier or later, is skipped, and the scan
                        // goes on rather than ending.
                        if (dateString == null) {
                            continue;
                        }

                        // Example: code 11 on an hour dated tomorrow gives (11, tomorrow word + ",
                        // " + snow word + " " + has_forecast word).
                        return new Pair<>(
                                afterCode,
                                String.format("%s, %s %s", dateString, getState(afterCode, context), context.getString(R.string.has_forecast))
                        );
                    }
                }
            } else {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
        }
        return null;
    }

    /**
     * The words of the days an hourly forecast reaches: today, tomorrow and the day after.
     */
    private static Map<Calendar, String> getDateWords(Context context) {
        // Today's key and the hour keys both pass through copyUntilDate, which lets them match;
        // add on DAY_OF_MONTH rolls over month and year ends, so 31 January plus 1 becomes 1
        // February.
        Calendar today = UtilsKt.copyUntilDate(UtilsKt.getKstCalendar());
        Map<Calendar, String> words = new HashMap<>();
        int[] resIds = {R.string.today, R.string.tomorrow, R.string.day_after_tomorrow};
        for (int i = 0; i < resIds.length; i++) {
            Calendar date = UtilsKt.copy(today);
            date.add(Calendar.DAY_OF_MONTH, i);
            words.put(date, context.getString(resIds[i]));
        }
        return words;
    }

    /**
     * Codes 8, 9 and 10 give rain, 11 gives snow, and 12 gives both joined by a slash; any other
     * code gives null, but the two scanners here call it only with 8 to 12.
     */
    public static String getState(int condition, Context context) {
        switch (condition) {
            case 8:
            case 9:
            case 10: {
                return context.getString(R.string.rain);
            }
            case 11: {
                return context.getString(R.string.snow);
            }
            case 12: {
                return context.getString(R.string.rain) + '/' + context.getString(R.string.snow);
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Returns the code and text for the first week row, in list order, with a code from 8 to 12
     * whose date falls in one of three spans that end on Sunday; null means no row matched.
     */
    public static Pair<Integer, String> getWeeklyAlarm(List<Week> list, Context context) {
        Calendar nowDate = UtilsKt.copyUntilDate(UtilsKt.getKstCalendar());
        Calendar currentWeekStartDate = UtilsKt.copy(nowDate);
        // Steps forward to the first Sunday on or after today, so on a Sunday the this-week span
        // is today alone; on a Wednesday the spans are Wednesday to Sunday, then Monday to Sunday,
        // then Monday to Sunday again.
        while (currentWeekStartDate.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            currentWeekStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar currentWeekEndDate = UtilsKt.copy(currentWeekStartDate);
        // This end date is the Monday after the Sunday and opens the next span, so the following
        // loop always takes exactly six steps to reach the next Sunday.
        currentWeekEndDate.add(Calendar.DAY_OF_MONTH, 1);

        Calendar nextWeekStartDate = UtilsKt.copy(currentWeekEndDate);
        while (nextWeekStartDate.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            nextWeekStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar nextWeekEndDate = UtilsKt.copy(nextWeekStartDate);
        nextWeekEndDate.add(Calendar.DAY_OF_MONTH, 1);

        Calendar weekAfterNextStartDate = UtilsKt.copy(nextWeekEndDate);
        while (weekAfterNextStartDate.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            weekAfterNextStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }


        for (Week week : list) {
            int afterCode = week.getWeatherConditions();
            switch (afterCode) {
                default:
                    continue;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12: {
                    Calendar weekDate = UtilsKt.copyUntilDate(week.getTime());
                    String weekPeriod = null;

                    // compareTo compares instants, so both bounds are inclusive; rows dated before
                    // today match no span.
                    if (weekDate.compareTo(nowDate) >= 0 && weekDate.compareTo(currentWeekStartDate) <= 0) {
                        weekPeriod = context.getString(R.string.this_week);
                    } else if (weekDate.compareTo(currentWeekEndDate) >= 0 && weekDate.compareTo(nextWeekStartDate) <= 0) {
                        weekPeriod = context.getString(R.string.next_week);
                    } else if (weekDate.compareTo(nextWeekEndDate) >= 0 && weekDate.compareTo(weekAfterNextStartDate) <= 0) {
                        weekPeriod = context.getString(R.string.week_after_next);
                    }

                    // A rain or snow row outside all three spans falls out of the switch, and the
                    // loop moves on to the next row.
                    if (weekPeriod != null) {
                        return new Pair<>(
                                afterCode,
                                String.format("%s, %s %s", weekPeriod, getState(afterCode, context), context.getString(R.string.has_forecast))
                        );
                    }
                }
            }
        }

        return null;
    }

    @Override
    public Result doWork() {
        long t = System.currentTimeMillis();

        Data data = getInputData();
        int notificationId = data.getInt("KEY_ID", -1);
        int favoriteId = data.getInt("KEY_FAVORITE_ID", -1);
        int alarmType = data.getInt("KEY_ALARM_FORECAST", -1);

        // -1 marks an absent key, so the caller must supply all three values; a missing one fails
        // the work before any database access.
        if (notificationId == -1 || favoriteId == -1 || alarmType == -1) {
            return Result.failure();
        }

        Context context = getApplicationContext();
        WeatherDatabase dao = WeatherDatabase.getInstance(context);

        // Alarm type 0: hourly, 1: weekly, 2: hourly with weekly as fallback.
        // The bottom button opened from the notification follows the forecast that was found.
        Pair<Integer, String> pair;
        int bottomButton;
        if (alarmType == 0) {
            pair = getHourlyAlarm(dao.hourDao().get(favoriteId), context);
            bottomButton = 0;
        } else if (alarmType == 1) {
            pair = getWeeklyAlarm(dao.weekDao().get(favoriteId), context);
            bottomButton = 1;
        } else if (alarmType == 2) {
            pair = getHourlyAlarm(dao.hourDao().get(favoriteId), context);
            // If both scanners return null, bottomButton is still set, but the work ends in
            // failure below.
            if (pair == null) {
                pair = getWeeklyAlarm(dao.weekDao().get(favoriteId), context);
                bottomButton = 1;
            } else {
                bottomButton = 0;
            }
        } else {
            // An unknown type leaves pair null, so the work fails without reading the database.
            pair = null;
            bottomButton = -1;
        }

        if(pair != null) {
            int weatherCondition = pair.getFirst();
            String bodyText = pair.getSecond();
            Notification notification;
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Without a manager nothing is shown, yet the work still reports success.
            if (manager == null) {
                return Result.success();
            }

            int accentColor = context.getColor(R.color.app_primary);

            // Using notificationId as the request code keeps the PendingIntents of alarms with
            // different ids apart, because extras alone do not tell them apart.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context,
                    notificationId,
                    new Intent(context, MainActivity.class)
                            .putExtra("KEY_FAVORITE_ID", favoriteId)
                            .putExtra("KEY_BOTTOM_BUTTON", bottomButton)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                    UtilsKt.pendingIntentFlags
            );


            // The channel is ensured on every run, before the builder refers to it by the same id
            // string.
            CommonUtilsKt.createAlarmNotificationChannelIfNecessary(
                    manager,
                    "NOTIFICATION_CHANNEL_ID_SNOW_RAIN_ALARM",
                    accentColor,
                    () -> context.getString(R.string.snow_rain));

            Builder builder =
                    new Builder(context, "NOTIFICATION_CHANNEL_ID_SNOW_RAIN_ALARM");

            // The title is the favorite's stored name, read on this worker thread; auto-cancel
            // removes the notification once it is tapped.
            builder
                    .setContentTitle(FavoriteDatabase.getInstance(context).favoriteDao().getName(favoriteId))
                    .setContentText(bodyText)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setColor(accentColor)
                    .setSmallIcon(WeatherIcon.getNotification(weatherCondition, true));

            Bitmap largeIcon = WeatherIcon.getInstance(context).get(weatherCondition, true);

            String iconKey = context.getString(R.string.weather_icon_key);
            // An unset preference reads as 0, which keeps the plain icon.
            int weatherIconType = PreferenceManager.getDefaultSharedPreferences(context).getInt(iconKey, 0);
            // Icon types 1 and 3 are drawn on a circled background
            if (weatherIconType == 1 || weatherIconType == 3) {
                largeIcon = CommonUtilsKt.addCircledBackground(context, largeIcon);
            }

            builder.setLargeIcon(largeIcon);
            notification = builder.build();
            // Notifying with the same id replaces any earlier notification from the same alarm.
            manager.notify(notificationId, notification);
            return Result.success();
        }
        // Reached when neither scanner found a rain or snow row, or the type was unknown.
        return Result.failure();
    }
}
