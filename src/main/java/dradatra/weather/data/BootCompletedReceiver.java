/*
 * Restores the app's scheduled work after the device boots. On ACTION_BOOT_COMPLETED it asks
 * WeatherUpdateService to apply the update interval, then registers alarms, dust alarms, warnings,
 * the yesterday-weather job according to the saved setting, the current-weather notification and
 * the widget clock.
 */
package dradatra.weather.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dradatra.library.util.wLog;
import dradatra.weather.alarm.AlarmRegister;
import dradatra.weather.dust.alarm.DustAlarmRegister;
import dradatra.weather.update.WeatherUpdateService;
import dradatra.weather.util.preference.SettingUtils;
import dradatra.weather.warning.WarningRegister;
import dradatra.weather.widget.clock.WidgetClockRegister;
import dradatra.weather.yesterday.YesterdayRegister;

public class BootCompletedReceiver extends BroadcastReceiver {
    private static final String TAG = BootCompletedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent leaves action null, which fails the equals check below instead of
        // throwing.
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        wLog.d(TAG, "onReceive() - " + action);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Intent startIntent = new Intent(context, WeatherUpdateService.class);
            // The service is addressed explicitly, and this custom action tells it which work to
            // do.
            startIntent.setAction("dradatra.weather.ACTION_CHANGE_UPDATE_INTERVAL");
            context.startService(startIntent);
            AlarmRegister.registerAll(context);
            DustAlarmRegister.registerAll(context);
            WarningRegister.register(context);
            YesterdayRegister.register(context, SettingUtils.isMaintainYesterdayWeatherData(context));
            NotificationNowWeather.register(context);
            /*
             * 위젯 등록
             */
            WidgetClockRegister.register(context);
        }
    }
}
