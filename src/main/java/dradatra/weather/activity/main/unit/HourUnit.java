/*
 * Fills up to 22 hourly weather items and a temperature line chart for one favorite. The
 * constructor looks up the 22 item views and their child fields once. selectFavorite shows as many
 * items as WeatherUtils reports saved for that favorite and hides the rest. It writes each item
 * from the index-aligned lists in WeatherHourData and puts a date and weekday only on the first
 * item of each day index. It also collects the temperatures as chart entries and hands them to
 * ChartUtils.draw.
 */
package dradatra.weather.activity.main.unit;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.data.WeatherIcon;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.data.constant.WeatherString;
import dradatra.weather.update.data.WeatherHourData;
import dradatra.weather.util.ChartUtils;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.preference.WeatherUtils;

public class HourUnit {
    private static final String TAG = HourUnit.class.getSimpleName();

    private final Activity mActivity;

    private final View mViewRoot;
    private final LineChart mChart;

    /**
     * Every per-item array has the same fixed length of 22. It must match the 22 item ids and the
     * loop bounds of 22 in the constructor and selectFavorite.
     */
    private final View[] mViewHourItem = new View[22];
    private final TextView[] mTextHourDay = new TextView[22],
            mTextHourDate = new TextView[22],
            mTextHourTime = new TextView[22],
            mTextHourState = new TextView[22],
            mTextHourProbability = new TextView[22],
            mTextHourRainfall = new TextView[22],
            mTextHourWindSpeed = new TextView[22],
            mTextHourWindDirection = new TextView[22],
            mTextHourHumidity = new TextView[22];

    private final ImageView[] mImageHourIcon = new ImageView[22];

    public HourUnit(final Activity activity) {
        wLog.d(TAG, "HourUnit()");
        mActivity = activity;

        mViewRoot = mActivity.findViewById(R.id.main_hour_weather_layout);

        mChart = (LineChart) activity.findViewById(R.id.main_hour_chart);
        mChart.setNoDataText(null);

        mViewHourItem[0] = activity.findViewById(R.id.main_hour_weather_item1);
        mViewHourItem[1] = activity.findViewById(R.id.main_hour_weather_item2);
        mViewHourItem[2] = activity.findViewById(R.id.main_hour_weather_item3);
        mViewHourItem[3] = activity.findViewById(R.id.main_hour_weather_item4);
        mViewHourItem[4] = activity.findViewById(R.id.main_hour_weather_item5);
        mViewHourItem[5] = activity.findViewById(R.id.main_hour_weather_item6);
        mViewHourItem[6] = activity.findViewById(R.id.main_hour_weather_item7);
        mViewHourItem[7] = activity.findViewById(R.id.main_hour_weather_item8);
        mViewHourItem[8] = activity.findViewById(R.id.main_hour_weather_item9);
        mViewHourItem[9] = activity.findViewById(R.id.main_hour_weather_item10);
        mViewHourItem[10] = activity.findViewById(R.id.main_hour_weather_item11);
        mViewHourItem[11] = activity.findViewById(R.id.main_hour_weather_item12);
        mViewHourItem[12] = activity.findViewById(R.id.main_hour_weather_item13);
        mViewHourItem[13] = activity.findViewById(R.id.main_hour_weather_item14);
        mViewHourItem[14] = activity.findViewById(R.id.main_hour_weather_item15);
        mViewHourItem[15] = activity.findViewById(R.id.main_hour_weather_item16);
        mViewHourItem[16] = activity.findViewById(R.id.main_hour_weather_item17);
        mViewHourItem[17] = activity.findViewById(R.id.main_hour_weather_item18);
        mViewHourItem[18] = activity.findViewById(R.id.main_hour_weather_item19);
        mViewHourItem[19] = activity.findViewById(R.id.main_hour_weather_item20);
        mViewHourItem[20] = activity.findViewById(R.id.main_hour_weather_item21);
        mViewHourItem[21] = activity.findViewById(R.id.main_hour_weather_item22);

        // Each item view reuses the same child ids, so lookups are scoped to that item view and
        // not to the activity.
        for (int i = 0; i < 22; i++) {
            mTextHourDay[i] = (TextView) mViewHourItem[i].findViewById(R.id.hour_weather_day);
            mTextHourDate[i] = (TextView) mViewHourItem[i].findViewById(R.id.hour_weather_date);
            mTextHourTime[i] = (TextView) mViewHourItem[i].findViewById(R.id.hour_weather_time);
            mImageHourIcon[i] = (ImageView) mViewHourItem[i].findViewById(R.id.hour_weather_icon);
            mTextHourState[i] = (TextView) mViewHourItem[i].findViewById(R.id.hour_weather_state);
            mTextHourProbability[i] = (TextView) mViewHourItem[i].findViewById(R.id.hour_weather_probability);
            mTextHourRainfall[i] = (TextView) mViewHourItem[i].findViewById(R.id.hour_weather_rainfall);
            mTextHourWindSpeed[i] = (TextView) mViewHourItem[i].findViewById(R.id.hour_weather_wind_speed);
            mTextHourWindDirection[i] = (TextView) mViewHourItem[i].findViewById(R.id.hour_weather_wind_direction);
            mTextHourHumidity[i] = (TextView) mViewHourItem[i].findViewById(R.id.hour_weather_humidity);
        }
    }

    public View getRootView() {
        return mViewRoot;
    }

    public void setVisibility(int visibility) {
        wLog.d(TAG, "setVisibility() - " + visibility);
        mViewRoot.setVisibility(visibility);
    }

    /**
     * Precondition: announceTime starts with eight digits in the form yyyyMMdd. Every list in
     * hourWeatherData must also hold at least as many elements as the saved count from
     * WeatherUtils, because items are indexed up to that count, not up to the list sizes.
     */
    public void selectFavorite(@FavoriteId int favoriteId, WeatherHourData hourWeatherData) {
        wLog.d(TAG, "selectFavorite() - favoriteId: " + favoriteId);
        final String MM = mActivity.getString(R.string.mm);
        final String CM = mActivity.getString(R.string.cm);
        final String PERCENT = mActivity.getString(R.string.percent);
        final String METER_PER_SEC = mActivity.getString(R.string.meter_per_sec);

        // Announce time starts with the date in "yyyyMMdd" format
        final int YEAR = Integer.parseInt(hourWeatherData.announceTime.substring(0, 4));
        final int MONTH = Integer.parseInt(hourWeatherData.announceTime.substring(4, 6));
        final int DATE = Integer.parseInt(hourWeatherData.announceTime.substring(6, 8));

        final Calendar TODAY = Calendar.getInstance();
        // getInstance() keeps the current time of day, and only year, month and day are replaced.
        // Calendar is lenient by default, so DATE + 1 or DATE + 2 past month end rolls over; for
        // example, day 31 + 1 in a 31-day month gives the 1st of the next month.
        TODAY.set(YEAR, MONTH - 1, DATE); // The announce date is used as today

        final Calendar TOMORROW = Calendar.getInstance();
        TOMORROW.set(YEAR, MONTH - 1, DATE + 1);

        final Calendar DAY_AFTER_TOMORROW = Calendar.getInstance();
        DAY_AFTER_TOMORROW.set(YEAR, MONTH - 1, DATE + 2);

        List<Entry> entries = new ArrayList<>();

        final boolean IS_AFTER_MIDNIGHT = CommonUtils.isAfterMidnight(hourWeatherData.announceTime);
        final boolean IS_OLD_DATA = CommonUtils.isOldHourWeatherData(hourWeatherData.announceTime);

        // Each flag makes only the first item of a day index get the date and weekday. Later items
        // of that day get BAR_LONG instead.
        boolean isTodaySet = false, isTomorrowSet = false, isDayAfterTomorrowSet = false;

        final String BAR_LONG = mActivity.getString(R.string.bar_long);

        for (int i = 0, savedHourDataSize = WeatherUtils.getSavedHourDataCount(mActivity, favoriteId);
             i < 22; i++) {
            // Items past the saved count are hidden, and continue also skips their chart entry.
            if (i >= savedHourDataSize) {
                mViewHourItem[i].setVisibility(View.GONE);
                continue;
            }
            mViewHourItem[i].setVisibility(View.VISIBLE);

            // Update contents
            mTextHourTime[i].setText(hourWeatherData.time.get(i));
            mImageHourIcon[i].setImageBitmap(WeatherIcon.getInstance(mActivity).getHour(
                    hourWeatherData.state.get(i), hourWeatherData.time.get(i)));
            mTextHourState[i].setText(hourWeatherData.state.get(i));
            mTextHourProbability[i].setText(hourWeatherData.probability.get(i) + PERCENT);

            final String UNIT;
            // Snowfall chooses the unit: a rounded snowfall of "0.0" means millimetres, and
            // anything else means centimetres.
            if ("0.0".equals(CommonUtils.getRoundOffValue(hourWeatherData.snowfall.get(i)))) {
                UNIT = MM;
            } else {
                UNIT = CM;
            }
            mTextHourRainfall[i].setText(CommonUtils.getConvertedRainSnowfall(
                    hourWeatherData.rainfall.get(i), hourWeatherData.snowfall.get(i)) + UNIT);
            mTextHourHumidity[i].setText(hourWeatherData.humidity.get(i) + PERCENT);
            mTextHourWindSpeed[i].setText(CommonUtils.getRoundOffValue(hourWeatherData.windSpeed.get(i)) + METER_PER_SEC);
            mTextHourWindDirection[i].setText(hourWeatherData.windDirection.get(i));

            // Update day and date
            mTextHourDay[i].setText("");

            if ("0".equals(hourWeatherData.day.get(i))) {
                if (isTodaySet) {
                    mTextHourDate[i].setText(BAR_LONG);
                } else {
                    final String DAY = (TODAY.get(Calendar.MONTH) + 1) + "/" + TODAY.get(Calendar.DAY_OF_MONTH);
                    mTextHourDate[i].setText(DAY);
                    // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so DAY_OF_WEEK is
                    // indexed directly with those values.
                    mTextHourDay[i].setText("(" + WeatherString.DAY_OF_WEEK[TODAY.get(Calendar.DAY_OF_WEEK)] + ")");
                    if (!IS_OLD_DATA) {
                        mTextHourDay[i].append(" " + mActivity.getString(R.string.today));
                    }
                    isTodaySet = true;
                }
            } else if ("1".equals(hourWeatherData.day.get(i))) {
                if (isTomorrowSet) {
                    mTextHourDate[i].setText(BAR_LONG);
                } else {
                    final String DAY = (TOMORROW.get(Calendar.MONTH) + 1) + "/" + TOMORROW.get(Calendar.DAY_OF_MONTH);
                    mTextHourDate[i].setText(DAY);
                    mTextHourDay[i].setText("(" + WeatherString.DAY_OF_WEEK[TOMORROW.get(Calendar.DAY_OF_WEEK)] + ")");
                    if (!IS_OLD_DATA) {
                        // After midnight, relative labels shift back by one: day index 1 reads
                        // today and index 2 reads tomorrow. Old data gets only the date and
                        // weekday, with no relative label.
                        if (IS_AFTER_MIDNIGHT) {
                            mTextHourDay[i].append(" " + mActivity.getString(R.string.today));
                        } else {
                            mTextHourDay[i].append(" " + mActivity.getString(R.string.tomorrow));
                        }
                    }
                    isTomorrowSet = true;
                }
            } else if ("2".equals(hourWeatherData.day.get(i))) {
                if (isDayAfterTomorrowSet) {
                    mTextHourDate[i].setText(BAR_LONG);
                } else {
                    final String DAY = (DAY_AFTER_TOMORROW.get(Calendar.MONTH) + 1) + "/" + DAY_AFTER_TOMORROW.get(Calendar.DAY_OF_MONTH);
                    mTextHourDate[i].setText(DAY);
                    mTextHourDay[i].setText("(" + WeatherString.DAY_OF_WEEK[DAY_AFTER_TOMORROW.get(Calendar.DAY_OF_WEEK)] + ")");
                    if (!IS_OLD_DATA) {
                        if (IS_AFTER_MIDNIGHT) {
                            mTextHourDay[i].append(" " + mActivity.getString(R.string.tomorrow));
                        } else {
                            mTextHourDay[i].append(" " + mActivity.getString(R.string.day_after_tomorrow));
                        }
                    }
                    isDayAfterTomorrowSet = true;
                }
            }

            // Weather chart
            try {
                // The x value is the item index i. A temperature that does not parse is skipped,
                // which leaves a gap at that index rather than shifting later points.
                entries.add(new Entry(Float.parseFloat(hourWeatherData.temperature.get(i)), i));
            } catch (NumberFormatException e) {
                wLog.e(TAG, e.toString());
            }
        }

        ChartUtils.ChartData chartData = new ChartUtils.ChartData();
        chartData.chartView = mChart;
        chartData.entries = entries;
        chartData.lineColorResId = R.color.chart_line_white;
        chartData.textColorResId = R.color.blue;
        chartData.floatDataFormat = true;
        chartData.itemWidthResId = R.dimen.hour_item_width;
        chartData.extraOffsetHorizontal = 29.75f;
        ChartUtils.draw(mActivity, chartData);

        // If the first item is still not visible after the loop, the first savedHourDataSize items
        // are made visible again.
        if (mViewHourItem[0].getVisibility() != View.VISIBLE) {
            wLog.i(TAG, "Hour weather layout has disappeared so reset visibility of views");
            for (int i = 0, savedHourDataSize = WeatherUtils.getSavedHourDataCount(mActivity, favoriteId);
                 i < savedHourDataSize; i++) {
                if (i < savedHourDataSize) {
                    mViewHourItem[i].setVisibility(View.VISIBLE);
                } else {
                    mViewHourItem[i].setVisibility(View.GONE);
                }
            }
        }
    }
}
