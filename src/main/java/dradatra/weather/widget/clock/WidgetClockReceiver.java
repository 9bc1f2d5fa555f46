package dradatra.weather.widget.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dradatra.library.util.wLog;
import dradatra.weather.widget.WidgetUpdate;

/**
 * The target of WidgetClockRegister's minute alarm, written from that caller: redraws the clock
 * widgets and sets the next alarm, which fires once.
 */
public class WidgetClockReceiver extends BroadcastReceiver {
    private static final String TAG = WidgetClockReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        wLog.v(TAG, "onReceive() - " + action);

        if ("dradatra.weather.ACTION_UPDATE_CLOCK_APPWIDGET".equals(action)) {
            WidgetUpdate.updateClock(context);
            WidgetClockRegister.register(context);
        }
    }
}
