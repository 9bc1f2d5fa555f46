package dradatra.weather.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

/**
 * Hides a widget's progress bar some time after {@link WidgetUpdater#update} showed it, by drawing
 * that widget again without the bar.
 */
public final class HideProgressHandler extends Handler {

    public HideProgressHandler(@NonNull Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        WidgetUpdater.HideProgressData data = (WidgetUpdater.HideProgressData) msg.obj;
        Context context = data.context.get();
        if (context != null) {
            WidgetUpdater.updateAsync(context, data.widget);
        }
    }
}
