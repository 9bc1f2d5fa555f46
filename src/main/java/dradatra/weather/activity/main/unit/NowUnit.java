/*
 * Drives the current-weather panel of the main screen. The constructor looks up the panel's views
 * from the activity, applies the HTML-page visibility rule and forwards taps on the update button
 * to the listener. selectFavorite fills the icon, temperature, state, precipitation line, optional
 * humidity/wind line and the parallax background from one WeatherNowData and update time. The
 * temperature first gets a font size chosen by its length, then a one-shot pre-draw listener
 * shrinks it if it still wraps. The background's tilt sensor is started and stopped only through
 * registerSensorManager and unregisterSensorManager.
 */
package dradatra.weather.activity.main.unit;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.nvanbenschoten.motion.ParallaxImageView;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.data.WeatherBackground;
import dradatra.weather.data.WeatherIcon;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.update.data.WeatherNowData;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.preference.SettingUtils;

public class NowUnit {
    private static final String TAG = NowUnit.class.getSimpleName();

    private final Activity mActivity;
    private final View mViewRoot;
    private final ImageView mImageNowIcon;
    private final TextView mTextNowTemperature;
    private final TextView mTextNowState;
    private final TextView mTextNowRainfall;
    private final TextView mTextNowHumidityWindDirectionSpeed;
    private final ParallaxImageView mViewMainBackground;

    /**
     * Runs on the next draw after selectFavorite adds it, when the new text has been laid out, so
     * getLineCount reflects it. It removes itself, so the shrink happens at most once per
     * selectFavorite call, and it returns true so that frame is still drawn.
     */
    private final ViewTreeObserver.OnPreDrawListener mNowTemperaturePreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            wLog.d(TAG, "onPreDraw() of mTextNowTemperature");
            // Shrink the text once when the temperature wraps onto more than one line
            if (mTextNowTemperature.getLineCount() > 1) {
                wLog.i(TAG, "mTextNowTemperature will adjust size of text due to multiple line");
                // Example: a 120 px size becomes 78 px; the factor applies to the size
                // selectFavorite just set from the dimension resource.
                mTextNowTemperature.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextNowTemperature.getTextSize() * 0.65f);
            }
            mTextNowTemperature.getViewTreeObserver().removeOnPreDrawListener(mNowTemperaturePreDrawListener);
            return true;
        }
    };

    public interface OnNowUnitListener {
        void onClickUpdateWeatherData();
    }

    /**
     * Call only after the activity's content view is set, because every view is found by ID there
     * and the click listener and parallax setup below use the found views directly.
     */
    public NowUnit(Activity activity, OnNowUnitListener listener) {
        wLog.d(TAG, "NowUnit()");
        mActivity = activity;
        mViewRoot = activity.findViewById(R.id.main_now_weather_layout);
        mImageNowIcon = (ImageView) activity.findViewById(R.id.main_now_icon);
        mTextNowTemperature = (TextView) activity.findViewById(R.id.main_now_temperature);
        mTextNowState = (TextView) activity.findViewById(R.id.main_now_state);
        mTextNowRainfall = (TextView) activity.findViewById(R.id.main_now_rainfall);
        mTextNowHumidityWindDirectionSpeed = (TextView) activity.findViewById(R.id.main_now_humidity_wind_direction_speed);

        settHtmlNowViewVisibility();

        activity.findViewById(R.id.main_update_weather_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickUpdateWeatherData();
            }
        });

        mViewMainBackground = (ParallaxImageView) activity.findViewById(R.id.main_background);
        mViewMainBackground.setParallaxIntensity(1.5f);
        mViewMainBackground.setTiltSensitivity(0.8f);
    }

    /**
     * Shows the humidity/wind line only when the HTML now-page setting is on, and selectFavorite
     * fills that line only in the same case, so call this again after the setting changes to keep
     * the two in step.
     */
    public void settHtmlNowViewVisibility() {
        if (SettingUtils.isUseHtmlNowPage(mActivity)) {
            mTextNowHumidityWindDirectionSpeed.setVisibility(View.VISIBLE);
        } else {
            mTextNowHumidityWindDirectionSpeed.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the same TextView that selectFavorite sizes, fills and checks for wrapping.
     */
    public View getNowTemperatureView() {
        return mTextNowTemperature;
    }

    public void setVisibility(int visibility) {
        wLog.d(TAG, "setVisibility() - " + visibility);
        mViewRoot.setVisibility(visibility);
    }

    /**
     * Forwards to the parallax background so it starts following device tilt; pair it with
     * unregisterSensorManager so the sensor listening stops again.
     */
    public void registerSensorManager() {
        wLog.d(TAG, "registerSensorManager()");
        mViewMainBackground.registerSensorManager();
    }

    public void unregisterSensorManager() {
        wLog.d(TAG, "unregisterSensorManager()");
        mViewMainBackground.unregisterSensorManager();
    }

    /**
     * favoriteId is only logged here; everything shown comes from now and updateTime, which also
     * pick the icon and background bitmaps.
     */
    public void selectFavorite(@FavoriteId int favoriteId, WeatherNowData now, String updateTime) {
        wLog.d(TAG, "selectFavorite() - favoriteId: " + favoriteId);

        mImageNowIcon.setImageBitmap(WeatherIcon.getInstance(mActivity).getNow(now.state, updateTime));

        // The small-screen size is the fallback: it stays when getScreenSize returns 0, and when
        // the temperature string's length is outside 1 to 5. Example: "-12" has length 3 and takes
        // now_temperature_text_length_3; the celsius suffix is added later, so it never counts
        // toward the length.
        int nowTemperatureFontSize = R.dimen.now_temperature_text_small_screen;
        if (CommonUtils.getScreenSize(mActivity) != 0) {
            switch (now.temperature.length()) {
                case 1:
                    nowTemperatureFontSize = R.dimen.now_temperature_text_length_1;
                    break;
                case 2:
                    nowTemperatureFontSize = R.dimen.now_temperature_text_length_2;
                    break;
                case 3:
                    nowTemperatureFontSize = R.dimen.now_temperature_text_length_3;
                    break;
                case 4:
                    nowTemperatureFontSize = R.dimen.now_temperature_text_length_4;
                    break;
                case 5:
                    nowTemperatureFontSize = R.dimen.now_temperature_text_length_5;
                    break;
                default:
                    break;
            }
        }
        // getDimensionPixelSize already returns pixels, so the unit must be COMPLEX_UNIT_PX; this
        // also overwrites any shrink left from an earlier call.
        mTextNowTemperature.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mActivity.getResources().getDimensionPixelSize(nowTemperatureFontSize));

        mTextNowTemperature.setText(now.temperature + mActivity.getString(R.string.celsius));
        // Added on every call and removed after one run, so each new temperature gets its own wrap
        // check against the size just set.
        mTextNowTemperature.getViewTreeObserver().addOnPreDrawListener(mNowTemperaturePreDrawListener);

        mTextNowState.setText(now.state);

        String unitMillimeter = mActivity.getString(R.string.mm);
        String unitCentimeter = mActivity.getString(R.string.cm);
        String textRainfallUnit = mActivity.getString(R.string.rainfall);
        String textSnowfallUnit = mActivity.getString(R.string.snowfall);

        // With the HTML page, snowfall takes priority over rainfall. A "-" value shows the 0.0 mm
        // default. If both are null, the 0.0 mm default is shown as well.
        if (SettingUtils.isUseHtmlNowPage(mActivity)) {
            if (now.snowfall != null) {
                if ("-".equals(now.snowfall)) {
                    mTextNowRainfall.setText(getDefaultRainfallString());
                } else {
                    mTextNowRainfall.setText(textSnowfallUnit + " " + now.snowfall + " " + unitCentimeter);
                }
            } else if (now.rainfall != null) {
                if ("-".equals(now.rainfall)) {
                    mTextNowRainfall.setText(getDefaultRainfallString());
                } else {
                    mTextNowRainfall.setText(textRainfallUnit + " " + now.rainfall + " " + unitMillimeter);
                }
            } else {
                mTextNowRainfall.setText(getDefaultRainfallString());
            }

            // Built as humidity label, value, percent string, two spaces, wind direction, speed
            // and the metres-per-second string; a null field would appear as the text "null".
            mTextNowHumidityWindDirectionSpeed.setText(mActivity.getString(R.string.humidity) + " " + now.humidity + " " + mActivity.getString(R.string.percent)
                    + "  " + now.windDirection + " " + now.windSpeed + " " + mActivity.getString(R.string.meter_per_sec));
        } else {
            // Without the HTML page only null is checked: snowfall still wins when both are set,
            // and any non-null value, including "-", is printed with its unit.
            if (now.rainfall == null && now.snowfall == null) {
                mTextNowRainfall.setText(getDefaultRainfallString());
            } else if (now.snowfall != null) {
                mTextNowRainfall.setText(textSnowfallUnit + " " + now.snowfall + " " + unitCentimeter);
            } else {
                mTextNowRainfall.setText(textRainfallUnit + " " + now.rainfall + " " + unitMillimeter);
            }
        }

        // The background is picked from the same state and update time as the icon, so both change
        // together.
        mViewMainBackground.setImageBitmap(WeatherBackground.getInstance(mActivity).get(now.state, updateTime));
    }

    /**
     * Builds the zero-precipitation line, always in millimetres under the rainfall label, even
     * when the missing value was snowfall.
     */
    private String getDefaultRainfallString() {
        return mActivity.getString(R.string.rainfall) + " 0.0 " + mActivity.getString(R.string.mm);
    }
}
