/*
 * Redraws one 4x1 widget that shows the next six hourly forecast slots for a favorite location.
 * The three-argument update resolves the widget's favorite, falling back to favorite 1 and saving
 * that binding when the bound one is gone. The four-argument update starts an UpdateThread. Its
 * run() reads only this favorite's hourly data and sets the location name. It fills six hour
 * slots, forces their time labels to white, sets progress visibility and the tap setting, and then
 * replaces the widget's views in one call.
 */
package dradatra.weather.widget.update;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.RemoteViews;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.base.BaseWidgetUpdateThread;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.update.data.WeatherFavoriteData;
import dradatra.weather.update.data.WeatherHourData;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.db.WidgetUtils;
import dradatra.weather.util.preference.WeatherUtils;
import dradatra.weather.widget.WidgetCommonSet;

/**
 * 날씨 위젯 업데이트 : 4x1 hour
 */
public class WidgetUpdate4x1Hour {
    private static final String TAG = WidgetUpdate4x1Hour.class.getSimpleName();

    /**
     * Throws so the static-only class cannot be instantiated.
     */
    private WidgetUpdate4x1Hour() {
        throw new AssertionError();
    }

    public static void update(Context context, int appWidgetId, boolean showProgress) {
        wLog.d(TAG, "update() - appWidgetId: " + appWidgetId + ", showProgress: " + showProgress);

        int favoriteId = WidgetUtils.getFavoriteId(context, appWidgetId);

        if (FavoriteUtils.exists(context, favoriteId)) {
            update(context, appWidgetId, favoriteId, showProgress);
        }
        else if (FavoriteUtils.exists(context, 1)) {
            // Saving the binding first keeps later refreshes on favorite 1. If no favorite 1
            // exists, no redraw happens.
            WidgetUtils.changeFavoriteId(context, appWidgetId, 1);
            update(context, appWidgetId, 1, showProgress);
        }
    }

    public static void update(Context context, int appWidgetId, @FavoriteId int favoriteId, boolean showProgress) {
        wLog.d(TAG, "update() - appWidgetId: " + appWidgetId + ", favoriteId: " + favoriteId + ", showProgress: " + showProgress);
        // Returns at once; the widget changes when the started thread reaches updateAppWidget.
        new UpdateThread(context, appWidgetId, favoriteId, showProgress).start();
    }

    private static class UpdateThread extends BaseWidgetUpdateThread {
        public UpdateThread(Context context, int appWidgetId, @FavoriteId int favoriteId, boolean showProgress) {
            super(context, appWidgetId, favoriteId, showProgress);
        }

        @Override
        public void run() {
            wLog.d(TAG, "run() - mAppWidgetId: " + mAppWidgetId + ", mFavoriteId: " + mFavoriteId + ", mShowProgress: " + mShowProgress);
            // Only this favorite's entry is kept; the update time that the current-weather widgets
            // pass on is not read in this layout.
            WeatherFavoriteData f = WeatherUtils.load(mContext).get(mFavoriteId);

            // A missing entry ends the run and leaves the widget as it was.
            if (f == null) {
                wLog.w(TAG, "update() - f: " + f);
                return;
            }

            WeatherHourData h = f.hour;

            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_4x1_hour);
            // getName is passed true here, as in the 4x1 week widget, whereas the 2x1 widget
            // passes false.
            rv.setTextViewText(R.id.appwidget_4x1_hour_favorite_name,
                    FavoriteUtils.getName(mContext, mFavoriteId, true));
            WidgetCommonSet.setSmallerTextSize(mContext, rv,
                    R.id.appwidget_4x1_hour_favorite_name, R.dimen.widget_default_text);

            // 시간대별 예보
            WidgetCommonSet.hour(mContext, rv, h, 6);

            // 텍스트 색상 변경
            int defaultTextColor = ResourcesCompat.getColor(mContext.getResources(), R.color.white, null);

            // The loop runs after hour() so that, whatever color that call leaves, the first six
            // time labels end up white. Its bound of 6 matches the count passed to hour(), and
            // ID_HOUR_TIME needs at least six entries or this throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < 6; i++) {
                rv.setTextColor(WidgetCommonSet.ID_HOUR_TIME[i], defaultTextColor);
            }

            // 피로그레스 표시 여부
            rv.setViewVisibility(R.id.appwidget_4x1_hour_progress, (mShowProgress ? View.VISIBLE : View.GONE));

            // 사용자 설정
            WidgetCommonSet.userSetting(mContext, rv, R.id.appwidget_4x1_hour_layout, mAppWidgetId, mFavoriteId);

            // Must come after every setter, since rv replaces the widget's views as a whole.
            AppWidgetManager.getInstance(mContext).updateAppWidget(mAppWidgetId, rv);
        }
    }
}
