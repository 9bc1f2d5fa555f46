package dradatra.weather.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dradatra.weather.update.WeatherUpdateWorker;

/**
 * Receives the widget tap set to manual update and starts a one-time weather update of every
 * favorite.
 */
public final class ForecastUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WeatherUpdateWorker.beginUnique(context, 1);
    }
}
