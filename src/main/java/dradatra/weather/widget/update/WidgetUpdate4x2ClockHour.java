/*
 * Redraws one 4x2 widget that combines compact current weather, a clock and six hourly forecast
 * slots. The three-argument update resolves the bound favorite, falling back to favorite 1 and
 * saving that binding when the bound one is gone. The four-argument update starts an UpdateThread.
 * Its run() loads the saved weather and builds a RemoteViews from the current block, dust, clock,
 * hourly slots, progress visibility and the tap setting. It then pushes the views to the widget
 * manager. Unlike the other sizes, a RuntimeException from that push is only logged.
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
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.db.WidgetUtils;
import dradatra.weather.util.preference.WeatherUtils;
import dradatra.weather.widget.WidgetCommonSet;

/**
 * 날씨 위젯 업데이트 : 4x2 now clock hour
 */
public class WidgetUpdate4x2ClockHour {
    private static final String TAG = WidgetUpdate4x2ClockHour.class.getSimpleName();

    /**
     * Throws so this static-only class cannot be instantiated.
     */
    private WidgetUpdate4x2ClockHour() {
        throw new AssertionError();
    }

    public static void update(Context context, int appWidgetId, boolean showProgress) {
        wLog.d(TAG, "update() - appWidgetId: " + appWidgetId + ", showProgress: " + showProgress);

        int favoriteId = WidgetUtils.getFavoriteId(context, appWidgetId);

        if (FavoriteUtils.exists(context, favoriteId)) {
            update(context, appWidgetId, favoriteId, showProgress);
        }
        else if (FavoriteUtils.exists(context, 1)) {
            // Saving favorite 1 first keeps later refreshes from repeating the fallback. When
            // favorite 1 is absent too, nothing is drawn.
            WidgetUtils.changeFavoriteId(context, appWidgetId, 1);
            update(context, appWidgetId, 1, showProgress);
        }
    }

    public static void update(Context context, int appWidgetId, @FavoriteId int favoriteId, boolean showProgress) {
        wLog.d(TAG, "update() - appWidgetId: " + appWidgetId + ", favoriteId: " + favoriteId + ", showProgress: " + showProgress);
        // Returns immediately; the started thread does the loading and drawing.
        new UpdateThread(context, appWidgetId, favoriteId, showProgress).start();
    }

    private static class UpdateThread extends BaseWidgetUpdateThread {

        public UpdateThread(Context context, int appWidgetId, @FavoriteId int favoriteId, boolean showProgress) {
            super(context, appWidgetId, favoriteId, showProgress);
        }

        @Override
        public void run() {
            wLog.d(TAG, "run() - mAppWidgetId: " + mAppWidgetId + ", mFavoriteId: " + mFavoriteId + ", mShowProgress: " + mShowProgress);
            // The whole WeatherData is kept because nowMini needs its update time as well as this
            // favorite's entry.
            WeatherData w = WeatherUtils.load(mContext);
            WeatherFavoriteData f = w.get(mFavoriteId);

            // With no saved entry for this favorite, the run stops and the widget is not changed.
            if (f == null) {
                wLog.w(TAG, "update() - f: " + f);
                return;
            }

            // Current and hourly data both come from the same entry, so the two sections always
            // reflect the same load.
            WeatherNowData n = f.now;
            WeatherHourData h = f.hour;

            // Every section below writes into this one new RemoteViews, which is sent only at the
            // end.
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_4x2_clock_hour);

            // 현재 날씨
            WidgetCommonSet.nowMini(mContext, rv, mFavoriteId, n, w.updateTime);

            // 미세먼지
            WidgetCommonSet.dust(mContext, rv, mFavoriteId);

            // 시계
            WidgetCommonSet.clock(mContext, rv);

            // 시간대별 예보
            WidgetCommonSet.hour(mContext, rv, h, 6);

            // 프로그레스 표시 여부
            rv.setViewVisibility(R.id.appwidget_4x2_clock_hour_progress, (mShowProgress ? View.VISIBLE : View.GONE));

            // 사용자 설정
            WidgetCommonSet.userSetting(mContext, rv, R.id.appwidget_4x2_clock_hour_layout, mAppWidgetId, mFavoriteId);

            // The widget manager is fetched and called inside the try, so a RuntimeException from
            // either step is caught.
            try {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
                appWidgetManager.updateAppWidget(mAppWidgetId, rv);
            }
            catch (RuntimeException e) {
                // The exception is logged and dropped, so the thread ends without crashing and the
                // widget keeps its previous views.
                wLog.e(TAG, e.toString());
            }
        }
    }
}
