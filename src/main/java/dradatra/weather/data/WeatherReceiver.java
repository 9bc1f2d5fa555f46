/*
 * Refreshes the app widgets when weather or dust update broadcasts arrive. It also re-registers
 * the current-weather notification after a successful weather update and after any dust result.
 */
package dradatra.weather.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dradatra.library.util.wLog;
import dradatra.weather.widget.WidgetUpdate;

public class WeatherReceiver extends BroadcastReceiver {

    private static final String TAG = WeatherReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent leaves the action null. It is logged and then matches no branch, so
        // nothing is updated.
        String action = null;
        if(intent != null) {
            action = intent.getAction();
        }
        wLog.d(TAG, "onReceive() - " + action);

        // Only the start action passes true to updateAll, while every finishing action passes
        // false.
        if("dradatra.weather.RESULT_WEATHER_DATA_UPDATE_START".equals(action)) {
            WidgetUpdate.updateAll(context, true);
        } else if("dradatra.weather.RESULT_WEATHER_DATA_UPDATE_SUCCESS".equals(action)
                || "dradatra.weather.RESULT_DUST_UPDATE_SUCCESS".equals(action)
                || "dradatra.weather.RESULT_DUST_UPDATE_PART_SUCCESS".equals(action)
                || "dradatra.weather.RESULT_DUST_UPDATE_FAIL".equals(action)) {
            WidgetUpdate.updateAll(context, false);
            NotificationNowWeather.register(context);
        } else if("dradatra.weather.RESULT_WEATHER_DATA_UPDATE_FAIL".equals(action)) {
            // A failed weather update refreshes the widgets but leaves the notification untouched.
            WidgetUpdate.updateAll(context, false);
        }

    }
}
