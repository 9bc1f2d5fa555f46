/*
 * Shows yesterday's weather for a favorite in a panel on the main screen that a toggle button
 * opens and closes. The constructor looks up every view once and wires the toggle, so it must run
 * after the activity's layout is set. The button's selected state is the single record of whether
 * the panel is open; the click handler and unselected() both read and update it. selectFavorite()
 * fills the rows from stored data for one favorite and can be called again whenever the favorite
 * changes.
 */
package dradatra.weather.activity.main.unit;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.preference.YesterdayUtils;
import dradatra.weather.yesterday.YesterdayData;

public class YesterdayUnit {

	private static final String TAG = YesterdayUnit.class.getSimpleName();

	/**
	 * Kept so selectFavorite() can load stored data and read unit strings after construction.
	 */
	private final Activity mActivity;

	private final View mViewRoot;
	private final View mViewYesterdayDate;
	private final View mViewYesterdayTemperature;
	private final View mViewYesterdayRainfall;
	private final View mViewYesterdayWindspeed;
	/**
	 * Shown in place of the four data rows when the loaded data has nothing to display.
	 */
	private final View mViewYesterdayGuide;

	/**
	 * Its selected flag mirrors the panel: selected means the panel is visible.
	 */
	private final View mButtonYesterday;

	private final TextView mTextYesterdayDate;
	private final TextView mTextYesterdayDay;
	private final TextView mTextYesterdayTemperatureMin;
	private final TextView mTextYesterdayTemperatureMax;
	private final TextView mTextYesterdayRainfall;
	private final TextView mTextYesterdayWindspeed;

	public YesterdayUnit(final Activity activity, final OnYesterdayUnitListener listener) {
		wLog.d(TAG, "YesterdayUnit()");

		mActivity = activity;

		mViewRoot = activity.findViewById(R.id.main_yesterday_weather_layout);
		mViewYesterdayDate = activity.findViewById(R.id.main_yesterday_weather_date_layout);
		mViewYesterdayTemperature = activity.findViewById(R.id.main_yesterday_weather_temperature_layout);
		mViewYesterdayRainfall = activity.findViewById(R.id.main_yesterday_weather_rainfall_layout);
		mViewYesterdayWindspeed = activity.findViewById(R.id.main_yesterday_weather_windspeed_layout);
		mViewYesterdayGuide = activity.findViewById(R.id.main_yesterday_weather_guide);

		mButtonYesterday = activity.findViewById(R.id.main_yesterday_toggle);
		mButtonYesterday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The state is read before it is flipped, so a selected button means the panel is
				// open and this click closes it.
				final boolean isSelected = mButtonYesterday.isSelected();
				if (isSelected) {
					mViewRoot.setVisibility(View.GONE);
				} else {
					mViewRoot.setVisibility(View.VISIBLE);
					// The panel is raised first and then the button, so the button stays above the
					// panel it opened and can still be tapped to close it.
					mViewRoot.bringToFront();
					mButtonYesterday.bringToFront();
					// The listener is told only when the panel opens, never when it closes.
					listener.onVisibleView();
				}
				mButtonYesterday.setSelected(!isSelected);
			}
		});

		mTextYesterdayDate = (TextView) activity.findViewById(R.id.main_yesterday_date);
		mTextYesterdayDay = (TextView) activity.findViewById(R.id.main_yesterday_day);

		mTextYesterdayTemperatureMin = (TextView) activity.findViewById(R.id.main_yesterday_temperature_min);
		mTextYesterdayTemperatureMax = (TextView) activity.findViewById(R.id.main_yesterday_temperature_max);

		mTextYesterdayRainfall = (TextView) activity.findViewById(R.id.main_yesterday_rainfall);

		mTextYesterdayWindspeed = (TextView) activity.findViewById(R.id.main_yesterday_windspeed);
	}

	/**
	 * Closes the panel from outside without notifying the listener; when the panel is already
	 * closed it changes nothing.
	 */
	public void unselected() {
		wLog.d(TAG, "unselected()");
		if (mButtonYesterday.isSelected()) {
			mButtonYesterday.setSelected(false);
			mViewRoot.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows either the data rows or the guide for the given favorite, never both, so views left
	 * over from a previous favorite are always reset.
	 */
	public void selectFavorite(@FavoriteId final int favoriteId) {
		wLog.d(TAG, "selectFavorite() - favoriteId: " + favoriteId);

		final YesterdayData yesterdayData = YesterdayUtils.load(mActivity, favoriteId);

		// A date of "-" is treated as having nothing to show: all four rows are hidden and the
		// guide appears, and the old texts are left in place but unseen.
		if ("-".equals(yesterdayData.date)) {
			mViewYesterdayDate.setVisibility(View.GONE);
			mViewYesterdayTemperature.setVisibility(View.GONE);
			mViewYesterdayRainfall.setVisibility(View.GONE);
			mViewYesterdayWindspeed.setVisibility(View.GONE);
			mViewYesterdayGuide.setVisibility(View.VISIBLE);

		} else {
			mViewYesterdayDate.setVisibility(View.VISIBLE);
			mViewYesterdayTemperature.setVisibility(View.VISIBLE);
			mViewYesterdayRainfall.setVisibility(View.VISIBLE);
			mViewYesterdayWindspeed.setVisibility(View.VISIBLE);
			mViewYesterdayGuide.setVisibility(View.GONE);

			mTextYesterdayDate.setText(yesterdayData.date);
			mTextYesterdayDay.setText(yesterdayData.day);

			final String celsius = mActivity.getString(R.string.celsius);
			// The unit string is appended directly with no space, so a minimum of 12 shows as "12"
			// followed by the R.string.celsius text.
			mTextYesterdayTemperatureMin.setText(yesterdayData.temperatureMin + celsius);
			mTextYesterdayTemperatureMax.setText(yesterdayData.temperatureMax + celsius);

			// Rainfall and wind speed go through getRoundOffValue and then a space and the unit
			// string, unlike the temperatures.
			mTextYesterdayRainfall.setText(CommonUtils.getRoundOffValue(yesterdayData.rainfall) + " " + mActivity.getString(R.string.mm));

			mTextYesterdayWindspeed.setText(CommonUtils.getRoundOffValue(yesterdayData.windSpeed) + " " + mActivity.getString(R.string.meter_per_sec));
		}
	}

	/**
	 * Callback the owner passes in so it can react each time the panel is opened.
	 */
	public interface OnYesterdayUnitListener {

		void onVisibleView();

	}
}
