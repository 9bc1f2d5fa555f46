/*
 * Redraws one 1x1 current-weather widget from the weather data saved on the device. The
 * three-argument update finds the favorite location the widget is bound to. If that favorite no
 * longer exists, it rebinds the widget to favorite 1, then calls the four-argument update. That
 * overload starts an UpdateThread. Its run() loads the saved weather, fills a fresh RemoteViews
 * with the compact current conditions, dust, progress visibility and tap setting, and pushes it to
 * the AppWidgetManager in a single call.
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
 * 날씨 위젯 업데이트 : 1x1 now
 */
public class WidgetUpdate1x1Now {
    private static final String TAG = WidgetUpdate1x1Now.class.getSimpleName();

    /**
     * Throwing here means the class, which holds only static methods, cannot be instantiated, even
     * through reflection.
     */
    private WidgetUpdate1x1Now() {
        throw new AssertionError();
    }

    public static void update(Context context, int appWidgetId, boolean showProgress) {
        wLog.d(TAG, "update() - appWidgetId: " + appWidgetId + ", showProgress: " + showProgress);

        // The bound favorite is checked for existence next, because it may have been deleted after
        // the widget was placed.
        int favoriteId = WidgetUtils.getFavoriteId(context, appWidgetId);

        if (FavoriteUtils.exists(context, favoriteId)) {
            update(context, appWidgetId, favoriteId, showProgress);
        }
        else {
            // 지역 설정 없음!
            // 즐겨찾기 1번으로 변경함.
            if (FavoriteUtils.exists(context, 1)) {
                // The new binding is saved before the redraw, so later refreshes of this widget go
                // straight to favorite 1. If favorite 1 is missing too, neither branch runs and
                // the widget keeps what it last showed.
                WidgetUtils.changeFavoriteId(context, appWidgetId, 1);
                update(context, appWidgetId, 1, showProgress);
            }
        }
    }

    public static void update(Context context, int appWidgetId, @FavoriteId int favoriteId, boolean showProgress) {
        wLog.d(TAG, "update() - appWidgetId: " + appWidgetId + ", favoriteId: " + favoriteId + ", showProgress: " + showProgress);
        // start() runs the work on a new thread, so this returns at once and the widget changes
        // later. If two calls overlap, whichever thread reaches updateAppWidget last decides what
        // is shown.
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

            // With no saved entry for this favorite, the widget is left untouched rather than
            // drawn empty.
            if (f == null) {
                wLog.w(TAG, "update() - f: " + f);
                return;
            }

            WeatherNowData n = f.now;

            // 현재 날씨
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_now_mini_layout);
            // A new RemoteViews is built on every run, so every view the layout needs must be set
            // again here. nowMini gets the data's update time along with the current readings.
            WidgetCommonSet.nowMini(mContext, rv, mFavoriteId, n, w.updateTime);

            // 미세먼지
            WidgetCommonSet.dust(mContext, rv, mFavoriteId);

            // 피로그레스 표시 여부
            rv.setViewVisibility(R.id.appwidget_mini_now_progress, (mShowProgress ? View.VISIBLE : View.GONE));

            // 사용자 설정
            WidgetCommonSet.userSetting(mContext, rv, R.id.appwidget_mini_now_layout, mAppWidgetId, mFavoriteId);

            // updateAppWidget replaces the widget's view set with rv, so it must come after every
            // setter above; anything set later would not reach the screen.
            AppWidgetManager.getInstance(mContext).updateAppWidget(mAppWidgetId, rv);
        }
    }
}
