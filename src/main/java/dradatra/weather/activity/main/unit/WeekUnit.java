/*
 * Binds the ten-day forecast panel of an activity. The constructor looks up the explanation text,
 * two line charts and each day's date, icon and state views once, and selectFavorite later fills
 * them all from one WeatherWeekData. Forecast slots follow a 17-slot layout: the first seven days
 * each take an am and a pm slot (0 to 13), and the last three days take one slot each (14 to 16).
 * The icon, state and temperature lists are all read by that slot index. Temperatures are parsed
 * into separate maximum and minimum entry lists and handed to ChartUtils to draw.
 */
package dradatra.weather.activity.main.unit;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.data.WeatherIcon;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.update.data.WeatherWeekData;
import dradatra.weather.util.ChartUtils;
import dradatra.weather.util.CommonUtils;

public class WeekUnit {
    private static final String TAG = WeekUnit.class.getSimpleName();

    private final Activity mActivity;
    private final View mViewRootExplain;
    private final View mViewRootWeather;
    private final TextView mTextWeekExplain;
    private final LineChart mChartMax;
    private final LineChart mChartMin;
    /**
     * One date label per day, for ten days.
     */
    private final TextView[] mTextWeekDate = new TextView[10];
    /**
     * Slot-indexed: day d below 7 owns slots 2d and 2d + 1, and days 7, 8 and 9 own slots 14, 15
     * and 16.
     */
    private final ImageView[] mImageWeekIcon = new ImageView[17];
    /**
     * Same slot order as mImageWeekIcon, so index i of both arrays shows the same forecast slot.
     */
    private final TextView[] mTextWeekState = new TextView[17];

    /**
     * Every view comes from findViewById on the activity, so the activity's content view must
     * already hold the week layout when this runs.
     */
    public WeekUnit(Activity activity) {
        wLog.d(TAG, "WeekUnit()");
        mActivity = activity;
        mViewRootExplain = activity.findViewById(R.id.main_week_explain_layout);
        mViewRootWeather = activity.findViewById(R.id.main_week_weather_layout);
        mTextWeekExplain = (TextView) activity.findViewById(R.id.main_week_explain);
        mChartMax = (LineChart) activity.findViewById(R.id.main_week_weather_chart_max);
        mChartMin = (LineChart) activity.findViewById(R.id.main_week_weather_chart_min);
        mChartMax.setNoDataText(null);
        mChartMin.setNoDataText(null);

        // Local array of the ten day items; each item layout holds its own icon, state and date
        // views, looked up below by id within that item.
        View[] mViewWeek = {
                activity.findViewById(R.id.main_week_weather_item1),
                activity.findViewById(R.id.main_week_weather_item2),
                activity.findViewById(R.id.main_week_weather_item3),
                activity.findViewById(R.id.main_week_weather_item4),
                activity.findViewById(R.id.main_week_weather_item5),
                activity.findViewById(R.id.main_week_weather_item6),
                activity.findViewById(R.id.main_week_weather_item7),
                activity.findViewById(R.id.main_week_weather_item8),
                activity.findViewById(R.id.main_week_weather_item9),
                activity.findViewById(R.id.main_week_weather_item10)
        };

        // Items 0 to 6 expose an am and a pm view and items 7 to 9 only a rear view, so icon slot
        // k maps to item k / 2 up to slot 13 and to item k - 7 after that.
        mImageWeekIcon[0] = (ImageView) mViewWeek[0].findViewById(R.id.week_weather_icon_am);
        mImageWeekIcon[1] = (ImageView) mViewWeek[0].findViewById(R.id.week_weather_icon_pm);
        mImageWeekIcon[2] = (ImageView) mViewWeek[1].findViewById(R.id.week_weather_icon_am);
        mImageWeekIcon[3] = (ImageView) mViewWeek[1].findViewById(R.id.week_weather_icon_pm);
        mImageWeekIcon[4] = (ImageView) mViewWeek[2].findViewById(R.id.week_weather_icon_am);
        mImageWeekIcon[5] = (ImageView) mViewWeek[2].findViewById(R.id.week_weather_icon_pm);
        mImageWeekIcon[6] = (ImageView) mViewWeek[3].findViewById(R.id.week_weather_icon_am);
        mImageWeekIcon[7] = (ImageView) mViewWeek[3].findViewById(R.id.week_weather_icon_pm);
        mImageWeekIcon[8] = (ImageView) mViewWeek[4].findViewById(R.id.week_weather_icon_am);
        mImageWeekIcon[9] = (ImageView) mViewWeek[4].findViewById(R.id.week_weather_icon_pm);
        mImageWeekIcon[10] = (ImageView) mViewWeek[5].findViewById(R.id.week_weather_icon_am);
        mImageWeekIcon[11] = (ImageView) mViewWeek[5].findViewById(R.id.week_weather_icon_pm);
        mImageWeekIcon[12] = (ImageView) mViewWeek[6].findViewById(R.id.week_weather_icon_am);
        mImageWeekIcon[13] = (ImageView) mViewWeek[6].findViewById(R.id.week_weather_icon_pm);
        mImageWeekIcon[14] = (ImageView) mViewWeek[7].findViewById(R.id.week_weather_icon_rear);
        mImageWeekIcon[15] = (ImageView) mViewWeek[8].findViewById(R.id.week_weather_icon_rear);
        mImageWeekIcon[16] = (ImageView) mViewWeek[9].findViewById(R.id.week_weather_icon_rear);

        mTextWeekState[0] = (TextView) mViewWeek[0].findViewById(R.id.week_weather_state_am);
        mTextWeekState[1] = (TextView) mViewWeek[0].findViewById(R.id.week_weather_state_pm);
        mTextWeekState[2] = (TextView) mViewWeek[1].findViewById(R.id.week_weather_state_am);
        mTextWeekState[3] = (TextView) mViewWeek[1].findViewById(R.id.week_weather_state_pm);
        mTextWeekState[4] = (TextView) mViewWeek[2].findViewById(R.id.week_weather_state_am);
        mTextWeekState[5] = (TextView) mViewWeek[2].findViewById(R.id.week_weather_state_pm);
        mTextWeekState[6] = (TextView) mViewWeek[3].findViewById(R.id.week_weather_state_am);
        mTextWeekState[7] = (TextView) mViewWeek[3].findViewById(R.id.week_weather_state_pm);
        mTextWeekState[8] = (TextView) mViewWeek[4].findViewById(R.id.week_weather_state_am);
        mTextWeekState[9] = (TextView) mViewWeek[4].findViewById(R.id.week_weather_state_pm);
        mTextWeekState[10] = (TextView) mViewWeek[5].findViewById(R.id.week_weather_state_am);
        mTextWeekState[11] = (TextView) mViewWeek[5].findViewById(R.id.week_weather_state_pm);
        mTextWeekState[12] = (TextView) mViewWeek[6].findViewById(R.id.week_weather_state_am);
        mTextWeekState[13] = (TextView) mViewWeek[6].findViewById(R.id.week_weather_state_pm);
        mTextWeekState[14] = (TextView) mViewWeek[7].findViewById(R.id.week_weather_state_rear);
        mTextWeekState[15] = (TextView) mViewWeek[8].findViewById(R.id.week_weather_state_rear);
        mTextWeekState[16] = (TextView) mViewWeek[9].findViewById(R.id.week_weather_state_rear);

        // Dates use the front label for the seven paired days and the rear label for the last
        // three, matching the slot split above.
        for (int i = 0; i < 10; i++) {
            if (i < 7) {
                mTextWeekDate[i] = (TextView) mViewWeek[i].findViewById(R.id.week_weather_date_front);
            } else {
                mTextWeekDate[i] = (TextView) mViewWeek[i].findViewById(R.id.week_weather_date_rear);
            }
        }
    }

    /**
     * Returns the explanation TextView itself, not its enclosing layout mViewRootExplain.
     */
    public View getViewExplain() {
        return mTextWeekExplain;
    }

    public View getRootViewWeather() {
        return mViewRootWeather;
    }

    /**
     * Shows or hides the forecast layout and the explanation layout together.
     */
    public void setVisibility(int visibility) {
        wLog.d(TAG, "setVisibility() - " + visibility);

        mViewRootWeather.setVisibility(visibility);
        mViewRootExplain.setVisibility(visibility);
    }

    /**
     * favoriteId is only logged; everything shown comes from weekData, whose state, temperatureMax
     * and temperatureMin lists need at least 17 entries each.
     */
    public void selectFavorite(final @FavoriteId int favoriteId, final WeatherWeekData weekData) {
        wLog.d(TAG, "selectFavorite() - favoriteId: " + favoriteId);

        // From API 24 the flag-taking fromHtml is used with legacy mode, because older releases
        // only have the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTextWeekExplain.setText(Html.fromHtml(weekData.explain, Html.FROM_HTML_MODE_LEGACY));
        } else {
            mTextWeekExplain.setText(Html.fromHtml(weekData.explain));
        }

        // Each slot's state string picks its bitmap through WeatherIcon and is also shown as text
        // under it.
        for (int i = 0; i < 17; i++) {
            String state = weekData.state.get(i);
            mImageWeekIcon[i].setImageBitmap(WeatherIcon.getInstance(mActivity).getWeek(state));
            mTextWeekState[i].setText(state);
        }

        List<Entry> entriesMax = new ArrayList<>();
        List<Entry> entriesMin = new ArrayList<>();
        // Slot index of the day being charted, advanced once per day at the end of the loop.
        int index = 0;

        for (int i = 0; i < 10; i++) {
            // Date and weekday are computed from announceTime offset by i + 1, so day item 0 uses
            // offset 1.
            mTextWeekDate[i].setText(CommonUtils.getDateOfMonth(weekData.announceTime, i + 1) + " " + CommonUtils.getDayOfWeek(weekData.announceTime, i + 1));

            // A value that fails to parse is logged and skipped, so a list can end up with fewer
            // than ten entries; each entry carries its day index i rather than its list position.
            try {
                entriesMax.add(new Entry(Integer.parseInt(weekData.temperatureMax.get(index)), i));
            } catch (NumberFormatException e) {
                wLog.e(TAG, e.toString());
            }

            try {
                entriesMin.add(new Entry(Integer.parseInt(weekData.temperatureMin.get(index)), i));
            } catch (NumberFormatException e) {
                wLog.e(TAG, e.toString());
            }

            // the first seven days hold am/pm slots, the later days a single slot
            if (index >= 14) {
                // Worked trace: index runs 0, 2, 4, 6, 8, 10, 12 for days 0 to 6 and then 14, 15,
                // 16 for days 7 to 9, so each paired day charts its am slot's temperature.
                index += 1;
            } else {
                index += 2;
            }
        }

        // Shared horizontal extra offset passed to both charts.
        final float extraOffsetHorizontal = 45.5f;
        // Maximum temperatures are drawn in white on mChartMax. The minimum chart below differs
        // only in its view, its entries and its blue colors, and uses the same item-width
        // resources and offset.
        ChartUtils.ChartData dataMax = new ChartUtils.ChartData();
        dataMax.chartView = mChartMax;
        dataMax.entries = entriesMax;
        dataMax.lineColorResId = R.color.chart_line_white;
        dataMax.textColorResId = R.color.white;
        dataMax.floatDataFormat = false;
        dataMax.itemWidthResId = R.dimen.week_item_width;
        dataMax.itemWidthOffsetResId = R.dimen.week_chart_width_offset;
        dataMax.extraOffsetHorizontal = extraOffsetHorizontal;
        ChartUtils.draw(mActivity, dataMax);

        ChartUtils.ChartData dataMin = new ChartUtils.ChartData();
        dataMin.chartView = mChartMin;
        dataMin.entries = entriesMin;
        dataMin.lineColorResId = R.color.chart_line_blue;
        dataMin.textColorResId = R.color.blue;
        dataMin.floatDataFormat = false;
        dataMin.itemWidthResId = R.dimen.week_item_width;
        dataMin.itemWidthOffsetResId = R.dimen.week_chart_width_offset;
        dataMin.extraOffsetHorizontal = extraOffsetHorizontal;
        ChartUtils.draw(mActivity, dataMin);
    }
}
