/*
 * Base for the app's services: onCreate acquires a CPU wake lock through SystemWakeUp and
 * onDestroy releases it. The lock therefore spans the service's lifetime. onBind returns null, so
 * clients cannot bind to these services.
 */
package dradatra.weather.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import dradatra.library.util.wLog;
import dradatra.weather.util.SystemWakeUp;

abstract public class BaseService extends Service {
    private static final String TAG = BaseService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        wLog.d(TAG, "onCreate()");
        SystemWakeUp.acquireCpuWakeLock(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        wLog.d(TAG, "onDestroy()");
        // Released before super.onDestroy(), pairing the acquire in onCreate.
        SystemWakeUp.releaseCpuLock();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        wLog.d(TAG, "onBind()");
        return null;
    }
}
