/*
 * Runs on each yesterday alarm: on KitKat and later it books the next day's alarm, then it starts
 * a weather update thread and stops itself.
 */
package dradatra.weather.yesterday;

import android.content.Intent;
import android.os.Build;

import dradatra.library.util.wLog;
import dradatra.weather.base.BaseService;
import dradatra.weather.update.WeatherUpdateThread;

public class YesterdayService extends BaseService {

    private static final String TAG = YesterdayService.class.getSimpleName();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        wLog.d(TAG, "onStartCommand()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            YesterdayRegister.reregister(this, intent);
        }

        new WeatherUpdateThread(this, false).start();

        // The update runs on its own thread, so the service can stop right after starting it.
        stopSelf();
        return START_REDELIVER_INTENT;
    }
}
