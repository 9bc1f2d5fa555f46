/*
 * Redraws one home-screen widget on the 4x3 mixed layout, which has a now row, a 12-argument hour
 * section and a week section. update(context, id, showProgress) reads the widget's favorite
 * binding. If that favorite no longer exists, it rebinds the widget to favorite 1. The
 * four-argument update() then starts an UpdateThread. The thread loads stored WeatherData, builds
 * a RemoteViews from the favorite's now, hour and week entries, and pushes it through
 * AppWidgetManager.
 */
package dradatra.weather.widget.update;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.base.BaseWidgetUpdateThread;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.update.data.WeatherData;
import dradatra.weather.update.data.WeatherFavoriteData;
import dradatra.weather.update.data.WeatherHourData;
import dradatra.weather.update.data.WeatherNowData;
import dradatra.weather.update.data.WeatherWeekData;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.db.WidgetUtils;
import dradatra.weather.util.preference.WeatherUtils;
import dradatra.weather.widget.WidgetCommonSet;

public class WidgetUpdate4x3Mix {
    /**
     * Throws AssertionError on any instantiation, even by reflection; the class offers only static
     * methods.
     */
    private WidgetUpdate4x3Mix() {
        throw new AssertionError();
    }

    private static final String TAG = WidgetUpdate4x3Mix.class.getSimpleName();

    public static void update(Context context, int appWidgetId, boolean showProgress) {
        wLog.d(TAG, "update() - appWidgetId: " + appWidgetId + ", showProgress: " + showProgress);
        // Example: widget 21 is bound to deleted favorite 6 and favorite 1 exists. The widget is
        // switched to favorite 1 and refreshed. If no favorite 1 exists, no redraw is started.
        int favoriteId = WidgetUtils.getFavoriteId(context, appWidgetId);
        if (FavoriteUtils.exists(context, favoriteId)) {
            update(context, appWidgetId, favoriteId, showProgress);
        } else if (FavoriteUtils.exists(context, 1)) {
            // Stored before the thread runs, so later refreshes of this widget read favorite 1
            // without repeating the fallback.
            WidgetUtils.changeFavoriteId(context, appWidgetId, 1);
            update(context, appWidgetId, 1, showProgress);
        }
    }

    public static void update(Context context,
                              int appWidgetId,
                              @FavoriteId int favoriteId,
                              boolean showProgress) {
        wLog.d(TAG,
                "update() - appWidgetId: " + appWidgetId +
                        ", favoriteId: " + favoriteId +
                        ", showProgress: " + showProgress
        );
        // Returns right after starting the thread; each call creates another independent thread.
        new UpdateThread(context, appWidgetId, favoriteId, showProgress).start();
    }

    private static class UpdateThread extends BaseWidgetUpdateThread {
        public UpdateThread(Context context,
                            int appWidgetId,
                            @FavoriteId int favoriteId,
                            boolean showProgress) {
            super(context, appWidgetId, favoriteId, showProgress);
        }

        @Override
        public void run() {
            wLog.d(TAG,
                    "run() - mAppWidgetId: " + mAppWidgetId +
                            ", mFavoriteId: " + mFavoriteId +
                            ", mShowProgress: " + mShowProgress
            );
            WeatherData wd = WeatherUtils.load(mContext);
            WeatherFavoriteData f = wd.get(mFavoriteId);
            // A favorite with no stored data ends the run without a push, leaving the widget's
            // last views in place.
            if (f == null) {
                wLog.w(TAG, "update() - f: " + f);
            } else {
                WeatherNowData n = f.now;
                WeatherHourData h = f.hour;
                WeatherWeekData w = f.week;

                // Built fresh every run, because updateAppWidget replaces the widget's entire view
                // set with this object.
                RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_4x3_mix);
                WidgetCommonSet.nowRow(mContext, rv, mFavoriteId, n, wd.updateTime);
                WidgetCommonSet.dust(mContext, rv, mFavoriteId);
                // Passes 12, twice the 6 used by the 4x2 mix layout, which otherwise makes the
                // same section calls.
                WidgetCommonSet.hour(mContext, rv, h, 12);
                WidgetCommonSet.week(mContext, rv, w);
                // GONE instead of INVISIBLE, so a hidden indicator takes no space.
                rv.setViewVisibility(R.id.appwidget_4x3_mix_progress, mShowProgress ? View.VISIBLE : View.GONE);
                WidgetCommonSet.userSetting(mContext, rv, R.id.appwidget_4x3_mix_layout, mAppWidgetId, mFavoriteId);
                try {
                    // Push failures that surface as RuntimeException are logged, not rethrown, so
                    // the thread ends normally.
                    AppWidgetManager.getInstance(mContext).updateAppWidget(mAppWidgetId, rv);
                } catch (RuntimeException e) {
                    wLog.e(TAG, e.toString());
                }
            }
        }
    }
}
