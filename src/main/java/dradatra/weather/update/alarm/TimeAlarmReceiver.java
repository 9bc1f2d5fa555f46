/*
 * Receives the scheduled alarm broadcast for one favorite and turns it into a two-step WorkManager
 * chain. The first step refreshes data and needs a network connection, and the second reads that
 * data and posts the notification. Alarm type 1 pairs DustFigureUpdateWorker with DustAlarmWorker,
 * and type 0 pairs WeatherUpdateWorker with SnowRainAlarmWorker. The option extra is forwarded as
 * the pollution level or the forecast type, and the notification id passes unchanged to the alarm
 * worker.
 */
package dradatra.weather.update.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import java.util.Collections;

import dradatra.library.tools.Log;
import dradatra.weather.update.DustFigureUpdateWorker;
import dradatra.weather.update.WeatherUpdateWorker;

public final class TimeAlarmReceiver extends BroadcastReceiver {
    public final Log log = new Log("TimeAlarmReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent, or any missing extra (read as -1), drops the broadcast without
        // scheduling anything.
        if (context != null && intent != null) {
            int notificationId = intent.getIntExtra("KEY_ID", -1);
            int favoriteId = intent.getIntExtra("KEY_FAVORITE_ID", -1);
            int alarmType = intent.getIntExtra("KEY_ALARM_TYPE", -1);
            int option = intent.getIntExtra("KEY_OPTION", -1);

            if (notificationId == -1 || favoriteId == -1 || alarmType == -1 || option == -1) {
                return;
            }

            // Each alarm first refreshes its data, then runs the matching alarm worker
            switch (alarmType) {
                case 1 : {
                    // Expedited work asks to run promptly; once the app's expedited quota is
                    // spent, RUN_AS_NON_EXPEDITED_WORK_REQUEST lets it run as ordinary work
                    // instead of being rejected.
                    OneTimeWorkRequest dustFigureUpdateWorkRequest =
                            new OneTimeWorkRequest.Builder(DustFigureUpdateWorker.class)
                                    .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                                    .setInputData(new Data.Builder().putInt("KEY_FAVORITE_ID", favoriteId).build())
                                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                                    .build();
                    // No network constraint here, since this step works only from stored data; the
                    // option reaches it as KEY_ALARM_POLLUTION_LEVEL.
                    OneTimeWorkRequest dustAlarmWorkRequest =
                            new OneTimeWorkRequest.Builder(DustAlarmWorker.class)
                                    .setInputData(
                                            new Data.Builder()
                                                    .putInt("KEY_ID", notificationId)
                                                    .putInt("KEY_FAVORITE_ID", favoriteId)
                                                    .putInt("KEY_ALARM_POLLUTION_LEVEL", option)
                                                    .build()
                                    )
                                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                                    .build();
                    // then() holds the alarm work until the refresh succeeds, and if the refresh
                    // fails WorkManager fails the dependent alarm work as well.
                    WorkManager.getInstance(context)
                            .beginWith(Collections.singletonList(dustFigureUpdateWorkRequest))
                            .then(Collections.singletonList(dustAlarmWorkRequest))
                            .enqueue();
                    break;
                }
                case 0 : {
                    // The refresh is limited to this favorite, with fixed values for the
                    // now-weather, dust-condition and widget-state keys.
                    OneTimeWorkRequest weatherUpdateWorkRequest =
                            new OneTimeWorkRequest.Builder(WeatherUpdateWorker.class)
                                    .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                                    .setInputData(
                                            new Data.Builder()
                                                    .putInt("KEY_FAVORITE_ID", favoriteId)
                                                    .putBoolean("KEY_WITH_NOW_WEATHER", false)
                                                    .putInt("KEY_DUST_UPDATE_CONDITION", 0)
                                                    .putBoolean("KEY_SHOW_UPDATE_STATE_ON_WIDGET", false)
                                                    .build()
                                    )
                                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                                    .build();
                    // The option becomes KEY_ALARM_FORECAST, which SnowRainAlarmWorker reads as 0
                    // for hourly, 1 for weekly or 2 for hourly then weekly.
                    OneTimeWorkRequest snowRainAlarmWorkRequest =
                            new OneTimeWorkRequest.Builder(SnowRainAlarmWorker.class)
                                    .setInputData(
                                            new Data.Builder()
                                                    .putInt("KEY_ID", notificationId)
                                                    .putInt("KEY_FAVORITE_ID", favoriteId)
                                                    .putInt("KEY_ALARM_FORECAST", option)
                                                    .build()
                                    )
                                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                                    .build();
                    // Each broadcast enqueues a new unnamed chain, so chains from repeated
                    // broadcasts run independently rather than replacing each other.
                    WorkManager.getInstance(context)
                            .beginWith(Collections.singletonList(weatherUpdateWorkRequest))
                            .then(Collections.singletonList(snowRainAlarmWorkRequest))
                            .enqueue();
                    break;
                }
            }
        }
    }
}
