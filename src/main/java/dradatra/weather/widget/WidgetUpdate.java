/*
 * Redraws every home-screen widget this app hosts by asking AppWidgetManager for the ids bound to
 * each provider class and handing each id to the matching update class. updateAll walks all eleven
 * provider and update pairs. updateClock walks only the four clock pairs and never shows progress.
 * When updateAll is asked to show progress, it also queues a delayed message on a static handler,
 * and that message later calls updateAll again with progress off, so the indicator is cleared even
 * if nothing else clears it.
 */
package dradatra.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import dradatra.library.util.wLog;
import dradatra.weather.widget.provider.WidgetProvider1x1Now;
import dradatra.weather.widget.provider.WidgetProvider2x1Now;
import dradatra.weather.widget.provider.WidgetProvider4x1Clock;
import dradatra.weather.widget.provider.WidgetProvider4x1Hour;
import dradatra.weather.widget.provider.WidgetProvider4x1Week;
import dradatra.weather.widget.provider.WidgetProvider4x2ClockHour;
import dradatra.weather.widget.provider.WidgetProvider4x2ClockWeek;
import dradatra.weather.widget.provider.WidgetProvider4x2Hour;
import dradatra.weather.widget.provider.WidgetProvider4x2Mix;
import dradatra.weather.widget.provider.WidgetProvider4x3ClockMix;
import dradatra.weather.widget.provider.WidgetProvider4x3Mix;
import dradatra.weather.widget.update.WidgetUpdate1x1Now;
import dradatra.weather.widget.update.WidgetUpdate2x1Now;
import dradatra.weather.widget.update.WidgetUpdate4x1Clock;
import dradatra.weather.widget.update.WidgetUpdate4x1Hour;
import dradatra.weather.widget.update.WidgetUpdate4x1Week;
import dradatra.weather.widget.update.WidgetUpdate4x2ClockHour;
import dradatra.weather.widget.update.WidgetUpdate4x2ClockWeek;
import dradatra.weather.widget.update.WidgetUpdate4x2Hour;
import dradatra.weather.widget.update.WidgetUpdate4x2Mix;
import dradatra.weather.widget.update.WidgetUpdate4x3ClockMix;
import dradatra.weather.widget.update.WidgetUpdate4x3Mix;

public class WidgetUpdate {
    private static final String TAG = WidgetUpdate.class.getSimpleName();
    /**
     * Delay in milliseconds, the unit sendMessageDelayed takes, before the queued redraw with
     * progress off; 7000 means seven seconds after an updateAll(context, true) call.
     */
    private static final int FORCED_HIDE_PROGRESS_TIME = 7000;

    /**
     * Built with the no-argument constructor, so its messages run on the looper of the thread that
     * initializes this class; each message carries a Context in obj and triggers a full redraw
     * with showProgress false.
     */
    private static final Handler sForcedHideProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            wLog.d(TAG, "sForcedHideProgressHandler - handleMessage()");
            // The cast holds because updateAll is the only sender in this class and it always puts
            // a Context in obj.
            Context context = (Context) msg.obj;
            updateAll(context, false);
        }
    };

    /**
     * The class holds only static helpers; the constructor throws so that no instance is ever
     * created, even through reflection.
     */
    private WidgetUpdate() {
        throw new AssertionError();
    }

    /**
     * The fallback message is queued before any widget is drawn. Every call with showProgress true
     * queues its own message and none is removed, so two quick calls lead to two later redraws
     * with progress off.
     */
    public static void updateAll(Context context, boolean showProgress) {
        wLog.d(TAG, "updateAll() - showProgress: " + showProgress);

        if( showProgress ) {
            // hide progress 강제 실행
            Message message = new Message();
            message.obj = context;
            sForcedHideProgressHandler.sendMessageDelayed(message, FORCED_HIDE_PROGRESS_TIME);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] widgetIds = null;

        // getAppWidgetIds returns an empty array when no widget of that provider is placed, so the
        // loop body does not run; with two 1x1 widgets placed, the array holds two ids and
        // WidgetUpdate1x1Now.update runs twice.
        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider1x1Now.class));
        for (int widgetId : widgetIds) {
            WidgetUpdate1x1Now.update(context, widgetId, showProgress);
        }

        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider2x1Now.class));
        for (int widgetId : widgetIds) {
            WidgetUpdate2x1Now.update(context, widgetId, showProgress);
        }

        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x1Clock.class));
        for (int widgetId : widgetIds) {
            WidgetUpdate4x1Clock.update(context, widgetId, showProgress);
        }

        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x1Hour.class));
        for (int widgetId : widgetIds) {
            WidgetUpdate4x1Hour.update(context, widgetId, showProgress);
        }

        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x1Week.class));
        for (int widgetId : widgetIds) {
            WidgetUpdate4x1Week.update(context, widgetId, showProgress);
        }

        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x2ClockHour.class));
        for (int widgetId : widgetIds) {
            WidgetUpdate4x2ClockHour.update(context, widgetId, showProgress);
        }

        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x2ClockWeek.class));
        for (int widgetId : widgetIds) {
            WidgetUpdate4x2ClockWeek.update(context, widgetId, showProgress);
        }

        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x2Hour.class));
        for (int widgetId : widgetIds) {
            WidgetUpdate4x2Hour.update(context, widgetId, showProgress);
        }

        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x2Mix.class));
        for (int widgetId : widgetIds) {
            WidgetUpdate4x2Mix.update(context, widgetId, showProgress);
        }

        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x3ClockMix.class));
        for (int widgetId : widgetIds) {
            WidgetUpdate4x3ClockMix.update(context, widgetId, showProgress);
        }

        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x3Mix.class));
        for (int widgetId : widgetIds) {
            WidgetUpdate4x3Mix.update(context, widgetId, showProgress);
        }
    }

    /**
     * Called by WidgetClockService on each time tick; it touches only the four providers that
     * WidgetClockRegister.existInstalledClockAppWidget also counts, and passes false so no
     * progress indicator appears on each tick.
     */
    public static void updateClock(Context context) {
        wLog.d(TAG, "updateClock()");

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] widgetIds = null;

        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x1Clock.class));
        for (int widgetId : widgetIds) {
            WidgetUpdate4x1Clock.update(context, widgetId, false);
        }

        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x2ClockHour.class));
        for (int widgetId : widgetIds) {
            WidgetUpdate4x2ClockHour.update(context, widgetId, false);
        }

        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x2ClockWeek.class));
        for (int widgetId : widgetIds) {
            WidgetUpdate4x2ClockWeek.update(context, widgetId, false);
        }

        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x3ClockMix.class));
        for (int widgetId : widgetIds) {
            WidgetUpdate4x3ClockMix.update(context, widgetId, false);
        }
    }
}
