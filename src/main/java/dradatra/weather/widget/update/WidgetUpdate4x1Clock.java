/*
 * Redraws one 4x1 widget that shows compact current weather beside a clock. The three-argument
 * update resolves the bound favorite. When that favorite no longer exists, it rebinds the widget
 * to favorite 1 and saves the change, but only if favorite 1 exists. The four-argument update
 * starts an UpdateThread. Its run() loads the saved weather and builds a new RemoteViews from the
 * current conditions, dust, the clock, progress visibility and the tap setting, then hands it to
 * the AppWidgetManager.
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
import dradatra.weather.update.data.WeatherNowData;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.db.WidgetUtils;
import dradatra.weather.util.preference.WeatherUtils;
import dradatra.weather.widget.WidgetCommonSet;

/**
 * 날씨 위젯 업데이트 : 4x1 now clock
 */
public class WidgetUpdate4x1Clock {
    private static final String TAG = WidgetUpdate4x1Clock.class.getSimpleName();

    /**
     * Throws so the static-only class cannot be instantiated.
     */
    private WidgetUpdate4x1Clock() {
        throw new AssertionError();
    }

    public static void update(Context context, int appWidgetId, boolean showProgress) {
        wLog.d(TAG, "update() - appWidgetId: " + appWidgetId + ", showProgress: " + showProgress);

        int favoriteId = WidgetUtils.getFavoriteId(context, appWidgetId);

        if (FavoriteUtils.exists(context, favoriteId)) {
            update(context, appWidgetId, favoriteId, showProgress);
        }
        else if (FavoriteUtils.exists(context, 1)) {
            // The new binding is stored before the redraw so later refreshes skip the fallback.
            // With favorite 1 also absent, the method does nothing.
            WidgetUtils.changeFavoriteId(context, appWidgetId, 1);
            update(context, appWidgetId, 1, showProgress);
        }
    }

    public static void update(Context context, int appWidgetId, @FavoriteId int favoriteId, boolean showProgress) {
        wLog.d(TAG, "update() - appWidgetId: " + appWidgetId + ", favoriteId: " + favoriteId + ", showProgress: " + showProgress);
        // The thread does the loading and drawing, so the widget changes some time after this
        // returns.
        new UpdateThread(context, appWidgetId, favoriteId, showProgress).start();
    }

    private static class UpdateThread extends BaseWidgetUpdateThread {
        public UpdateThread(Context context, int appWidgetId, @FavoriteId int favoriteId, boolean showProgress) {
            super(context, appWidgetId, favoriteId, showProgress);
        }

        @Override
        public void run() {
            wLog.d(TAG, "run() - mAppWidgetId: " + mAppWidgetId + ", mFavoriteId: " + mFavoriteId + ", mShowProgress: " + mShowProgress);
            WeatherData w = WeatherUtils.load(mContext);
            WeatherFavoriteData f = w.get(mFavoriteId);

            // Without a saved entry for the favorite, the run ends and the widget keeps its
            // previous views.
            if (f == null) {
                wLog.w(TAG, "update() - f: " + f);
                return;
            }

            WeatherNowData n = f.now;

            // 현재 날씨
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_4x1_clock);
            // The same compact current-weather block as the 1x1 widget fills this layout, which
            // also holds the clock set below.
            WidgetCommonSet.nowMini(mContext, rv, mFavoriteId, n, w.updateTime);

            // 미세먼지
            WidgetCommonSet.dust(mContext, rv, mFavoriteId);

            // 시계
            WidgetCommonSet.clock(mContext, rv);

            // 피로그레스 표시 여부
            rv.setViewVisibility(R.id.appwidget_4x1_clock_progress, (mShowProgress ? View.VISIBLE : View.GONE));

            // 사용자 설정
            WidgetCommonSet.userSetting(mContext, rv, R.id.appwidget_4x1_clock_layout, mAppWidgetId, mFavoriteId);

            // All setters must precede this call, because it pushes rv to the widget as a whole.
            AppWidgetManager.getInstance(mContext).updateAppWidget(mAppWidgetId, rv);
        }
    }
}
