/*
 * Runs while clock widgets exist, listening for the system's per-minute time tick and redrawing
 * the clock widgets through WidgetUpdate.updateClock. A start carrying the finish action stops it
 * without a restart. Any other destruction re-runs WidgetClockRegister.register, which starts it
 * again if clock widgets remain.
 */
package dradatra.weather.widget.clock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import dradatra.library.util.wLog;
import dradatra.weather.widget.WidgetUpdate;

public class WidgetClockService extends Service {
    private static final String TAG = WidgetClockService.class.getSimpleName();

    /**
     * Set only by the finish action; onDestroy reads it to tell a requested stop from any other.
     */
    private boolean mStopSelf = false;

    private final BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;

            if (intent != null) {
                action = intent.getAction();
            }

            wLog.v(TAG, "onReceive() - " + action);

            if ((Intent.ACTION_TIME_TICK.equals(action))) {
                WidgetUpdate.updateClock(context);
            }
        }
    };

    @Override
    public void onCreate() {
        wLog.v(TAG, "onCreate()");
        super.onCreate();

        // ACTION_TIME_TICK reaches only receivers registered in code, so this registration, paired
        // with the unregister in onDestroy, is what drives the per-minute updates.
        registerReceiver(mTimeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;

        if (intent != null) {
            action = intent.getAction();
        }

        wLog.v(TAG, "onStartCommand() - " + action);

        if ("dradatra.weather.ACTION_FINISH_WIDGET_CLOCK_SERVICE".equals(action)) {
            mStopSelf = true;
            stopSelf();
        }

        // START_STICKY asks the system to recreate the service after killing it and to pass a null
        // intent, which the null check above treats as no action.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        wLog.v(TAG, "onDestroy()");

        unregisterReceiver(mTimeTickReceiver);

        // restart the clock updates unless the stop was requested
        if (!mStopSelf) {
            WidgetClockRegister.register(this);
        }

        super.onDestroy();
    }
}
