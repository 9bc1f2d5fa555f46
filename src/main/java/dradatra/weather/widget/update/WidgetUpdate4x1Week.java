/*
 * Redraws one 4x1 widget that shows a favorite location's weekly forecast. The three-argument
 * update finds the bound favorite. If it no longer exists, the widget is rebound to favorite 1 and
 * the change is saved, provided favorite 1 exists. The four-argument update starts an
 * UpdateThread. Its run() takes this favorite's week data, sets the location name, lets week()
 * fill the daily slots, applies progress visibility and the tap setting, and pushes the finished
 * RemoteViews in one updateAppWidget call.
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
import dradatra.weather.update.data.WeatherFavoriteData;
import dradatra.weather.update.data.WeatherWeekData;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.db.WidgetUtils;
import dradatra.weather.util.preference.WeatherUtils;
import dradatra.weather.widget.WidgetCommonSet;

/**
 * 날씨 위젯 업데이트 : 4x1 daily
 */
public class WidgetUpdate4x1Week {
    private static final String TAG = WidgetUpdate4x1Week.class.getSimpleName();

    /**
     * Throws so this holder of static methods is never instantiated.
     */
    private WidgetUpdate4x1Week() {
        throw new AssertionError();
    }

    public static void update(Context context, int appWidgetId, boolean showProgress) {
        wLog.d(TAG, "update() - appWidgetId: " + appWidgetId + ", showProgress: " + showProgress);

        int favoriteId = WidgetUtils.getFavoriteId(context, appWidgetId);

        if (FavoriteUtils.exists(context, favoriteId)) {
            update(context, appWidgetId, favoriteId, showProgress);
        }
        else if (FavoriteUtils.exists(context, 1)) {
            // The binding change is saved before redrawing, so later refreshes of this widget use
            // favorite 1. With favorite 1 absent, the call ends without drawing.
            WidgetUtils.changeFavoriteId(context, appWidgetId, 1);
            update(context, appWidgetId, 1, showProgress);
        }
    }

    public static void update(Context context, int appWidgetId, @FavoriteId int favoriteId, boolean showProgress) {
        wLog.d(TAG, "update() - appWidgetId: " + appWidgetId + ", favoriteId: " + favoriteId + ", showProgress: " + showProgress);
        // The widget is drawn later on the started thread; this method only launches it.
        new UpdateThread(context, appWidgetId, favoriteId, showProgress).start();
    }

    private static class UpdateThread extends BaseWidgetUpdateThread {
        public UpdateThread(Context context, int appWidgetId, @FavoriteId int favoriteId, boolean showProgress) {
            super(context, appWidgetId, favoriteId, showProgress);
        }

        @Override
        public void run() {
            wLog.d(TAG, "run() - mAppWidgetId: " + mAppWidgetId + ", mFavoriteId: " + mFavoriteId + ", mShowProgress: " + mShowProgress);
            // Only the favorite's entry is used; the weekly layout does not read the load's update
            // time.
            WeatherFavoriteData f = WeatherUtils.load(mContext).get(mFavoriteId);

            // No saved entry means no redraw, so the widget keeps its last views.
            if (f == null) {
                wLog.w(TAG, "update() - f: " + f);
                return;
            }

            // The local w holds the week data here, not the whole WeatherData as in the
            // current-weather widgets.
            WeatherWeekData w = f.week;

            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_4x1_week);
            // getName gets true, as in the 4x1 hour widget; the name's size is then adjusted with
            // the default text dimension.
            rv.setTextViewText(R.id.appwidget_4x1_week_favorite_name,
                    FavoriteUtils.getName(mContext, mFavoriteId, true));
            WidgetCommonSet.setSmallerTextSize(mContext, rv,
                    R.id.appwidget_4x1_week_favorite_name, R.dimen.widget_default_text);

            // 일주일
            WidgetCommonSet.week(mContext, rv, w);

            // 피로그레스 표시 여부
            rv.setViewVisibility(R.id.appwidget_4x1_week_progress, (mShowProgress ? View.VISIBLE : View.GONE));

            // 사용자 설정
            WidgetCommonSet.userSetting(mContext, rv, R.id.appwidget_4x1_week_layout, mAppWidgetId, mFavoriteId);

            // This must run last, because it sends rv, with every view set above, to the widget in
            // one step.
            AppWidgetManager.getInstance(mContext).updateAppWidget(mAppWidgetId, rv);
        }
    }
}
