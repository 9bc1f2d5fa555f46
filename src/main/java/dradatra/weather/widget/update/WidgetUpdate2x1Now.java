/*
 * Redraws one 2x1 current-weather widget. It uses the same favorite-resolution and thread hand-off
 * as the other widget sizes: the three-argument update falls back to favorite 1 and saves that
 * binding when the bound favorite is gone, and the four-argument update starts an UpdateThread. In
 * run(), the saved weather is loaded and this favorite's entry is taken. The layout is then filled
 * view by view: favorite name, temperature, icon and precipitation text, each followed by a size
 * adjustment. Dust, progress visibility and the tap setting come last, just before the single
 * updateAppWidget call.
 */
package dradatra.weather.widget.update;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.base.BaseWidgetUpdateThread;
import dradatra.weather.data.WeatherIcon;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.update.data.WeatherData;
import dradatra.weather.update.data.WeatherFavoriteData;
import dradatra.weather.update.data.WeatherNowData;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.db.WidgetUtils;
import dradatra.weather.util.preference.WeatherUtils;
import dradatra.weather.widget.WidgetCommonSet;

/**
 * 날씨 위젯 업데이트 : 2x1 now
 */
public class WidgetUpdate2x1Now {
    private static final String TAG = WidgetUpdate2x1Now.class.getSimpleName();

    /**
     * Throws so this static-only holder is never instantiated.
     */
    private WidgetUpdate2x1Now() {
        throw new AssertionError();
    }

    public static void update(Context context, int appWidgetId, boolean showProgress) {
        wLog.d(TAG, "update() - appWidgetId: " + appWidgetId + ", showProgress: " + showProgress);

        // The widget's stored favorite id is read first; a missing favorite sends the call to the
        // favorite 1 fallback below.
        int favoriteId = WidgetUtils.getFavoriteId(context, appWidgetId);

        if (FavoriteUtils.exists(context, favoriteId)) {
            update(context, appWidgetId, favoriteId, showProgress);
        }
        else {
            // 지역 설정 없음!
            // 즐겨찾기 1번으로 변경함.
            if (FavoriteUtils.exists(context, 1)) {
                // The binding is saved before redrawing so later refreshes use favorite 1
                // directly. When favorite 1 does not exist either, nothing is drawn and nothing is
                // saved.
                WidgetUtils.changeFavoriteId(context, appWidgetId, 1);
                update(context, appWidgetId, 1, showProgress);
            }
        }
    }

    public static void update(Context context, int appWidgetId, @FavoriteId int favoriteId, boolean showProgress) {
        wLog.d(TAG, "update() - appWidgetId: " + appWidgetId + ", favoriteId: " + favoriteId + ", showProgress: " + showProgress);
        // Returns immediately; the drawing happens on the started thread, not the caller's.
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

            // No saved data for this favorite ends the run without touching the widget.
            if (f == null) {
                wLog.w(TAG, "update() - f: " + f);
                return;
            }

            // Unlike the 1x1 and 4x1 clock widgets, which pass n to nowMini, this layout sets each
            // current-weather view itself below. getName is passed false here, while the 4x1 hour
            // and week widgets pass true.
            WeatherNowData n = f.now;

            // 위젯 레이아웃
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_2x1_now);

            // 즐겨찾기 이름
            rv.setTextViewText(R.id.appwidget_2x1_now_favorite_name,
                    FavoriteUtils.getName(mContext, mFavoriteId, false));
            // The size helper runs after the text is set and is given this field's own dimension
            // resource; each text view below is paired with its own dimension the same way.
            WidgetCommonSet.setSmallerTextSize(mContext, rv,
                    R.id.appwidget_2x1_now_favorite_name, R.dimen.widget_now_favorite_text);

            // 온도
            rv.setTextViewText(R.id.appwidget_2x1_now_temperature,  // 26.5 XX C
                    n.temperature + mContext.getString(R.string.celsius));
            // The label is the temperature's string form with the celsius string appended, for
            // example 26.5 followed by the unit text. No rounding or formatting is done here.
            WidgetCommonSet.setSmallerTextSize(mContext, rv,
                    R.id.appwidget_2x1_now_temperature, R.dimen.widget_now_temperature_text);

            // 날씨 아이콘
            rv.setImageViewBitmap(R.id.appwidget_2x1_icon,
                    WeatherIcon.getInstance(mContext).getNow(n.state, w.updateTime));

            // 강수량 / 적설량
            WidgetCommonSet.rainfall(mContext, rv,
                    n.rainfall, n.snowfall, R.id.appwidget_2x1_now_rainfall);
            // rainfall receives both the rainfall and snowfall values for the one rainfall view,
            // whose size is then adjusted with the default text dimension.
            WidgetCommonSet.setSmallerTextSize(mContext, rv,
                    R.id.appwidget_2x1_now_rainfall, R.dimen.widget_default_text);

            // 미세먼지
            WidgetCommonSet.dust(mContext, rv, mFavoriteId);

            // 프로그레스 바
            rv.setViewVisibility(R.id.appwidget_2x1_now_progress, (mShowProgress ? View.VISIBLE : View.GONE));

            // 사용자 터치 설정
            WidgetCommonSet.userSetting(mContext, rv, R.id.appwidget_2x1_now_layout, mAppWidgetId, mFavoriteId);

            // 위젯 업데이트
            AppWidgetManager.getInstance(mContext).updateAppWidget(mAppWidgetId, rv);
        }
    }
}
