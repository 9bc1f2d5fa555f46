/*
 * Alarm settings screen for one favorite, built on BaseSetAlarmActivity. The favorite id comes
 * from the FAVORITE_ID intent extra, defaulting to 1. getAlarmData loads that favorite's
 * AlarmData, and initView binds two radio groups to its weather and forecast codes.
 * saveAndRegisterAlarm writes the edited data back and registers the alarm again. The other
 * overrides supply layout, toast, help and padding resources and the radio ids returned by
 * getChangableViewIds.
 */
package dradatra.weather.activity;

import android.view.View;
import android.widget.RadioButton;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.alarm.AlarmData;
import dradatra.weather.alarm.AlarmRegister;
import dradatra.weather.base.alarm.BaseSetAlarmActivity;
import dradatra.weather.util.db.FavoriteUtils;

public class SetAlarmActivity extends BaseSetAlarmActivity<AlarmData> {
    private static final String TAG = SetAlarmActivity.class.getSimpleName();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_set_alarm;
    }

    @Override
    protected void initView() {
        // mAlarmData is read just below by both the listeners and the initial selection, so it
        // must be non-null by the time initView runs.
        super.initView();

        // weather: 0 = both, 1 = snow, 2 = rain
        View.OnClickListener onWeatherClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all three weather radios and chooses the code by the clicked
                // view's id; an unknown id leaves the stored code unchanged.
                switch (v.getId()) {
                    case R.id.set_alarm_radio_weather_both:
                        mAlarmData.weather = 0;
                        break;
                    case R.id.set_alarm_radio_weather_snow:
                        mAlarmData.weather = 1;
                        break;
                    case R.id.set_alarm_radio_weather_rain:
                        mAlarmData.weather = 2;
                        break;
                    default:
                        break;
                }
            }
        };
        final RadioButton radioRain = (RadioButton) findViewById(R.id.set_alarm_radio_weather_rain);
        final RadioButton radioSnow = (RadioButton) findViewById(R.id.set_alarm_radio_weather_snow);
        final RadioButton radioWeatherBoth = (RadioButton) findViewById(R.id.set_alarm_radio_weather_both);
        radioRain.setOnClickListener(onWeatherClickListener);
        radioSnow.setOnClickListener(onWeatherClickListener);
        radioWeatherBoth.setOnClickListener(onWeatherClickListener);

        // This restores the stored selection; for example, weather 1 checks the snow radio.
        // setChecked does not fire OnClickListener, so restoring does not write mAlarmData. A
        // value outside 0..2 leaves all three unchecked.
        switch (mAlarmData.weather) {
            case 0:
                radioWeatherBoth.setChecked(true);
                break;
            case 1:
                radioSnow.setChecked(true);
                break;
            case 2:
                radioRain.setChecked(true);
                break;
            default:
                break;
        }

        // forecast: 0 = both, 1 = week, 2 = hour
        View.OnClickListener onForecastClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the weather group; for example, tapping the week radio stores
                // forecast 1.
                switch (v.getId()) {
                    case R.id.set_alarm_radio_forecast_both:
                        mAlarmData.forecast = 0;
                        break;
                    case R.id.set_alarm_radio_forecast_week:
                        mAlarmData.forecast = 1;
                        break;
                    case R.id.set_alarm_radio_forecast_hour:
                        mAlarmData.forecast = 2;
                        break;
                    default:
                        break;
                }
            }
        };
        final RadioButton radioHour = (RadioButton) findViewById(R.id.set_alarm_radio_forecast_hour);
        final RadioButton radioWeek = (RadioButton) findViewById(R.id.set_alarm_radio_forecast_week);
        final RadioButton radioForecastBoth = (RadioButton) findViewById(R.id.set_alarm_radio_forecast_both);
        radioHour.setOnClickListener(onForecastClickListener);
        radioWeek.setOnClickListener(onForecastClickListener);
        radioForecastBoth.setOnClickListener(onForecastClickListener);

        // An unknown forecast value leaves all three forecast radios unchecked.
        switch (mAlarmData.forecast) {
            case 0:
                radioForecastBoth.setChecked(true);
                break;
            case 1:
                radioWeek.setChecked(true);
                break;
            case 2:
                radioHour.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getAlarmEnableMessage() {
        return R.string.toast_alarm_enable;
    }

    @Override
    protected int getAlarmDisableMessage() {
        return R.string.toast_alarm_disable;
    }

    @Override
    protected int getHelpMessage() {
        return R.string.dialog_message_alarm_help;
    }

    @Override
    protected AlarmData getAlarmData() {
        wLog.d(TAG, "getAlarmData()");
        // Without a FAVORITE_ID extra, this loads favorite 1.
        return FavoriteUtils.getAlarmData(this, getIntent().getIntExtra("FAVORITE_ID", 1));
    }

    @Override
    protected void saveAndRegisterAlarm() {
        wLog.d(TAG, "saveAndRegisterAlarm()");
        // This uses the same extra and default as getAlarmData, so the data is saved under the
        // favorite it was loaded from.
        int favoriteId = getIntent().getIntExtra("FAVORITE_ID", 1);
        // The save comes first; AlarmRegister.register is then given only the favorite id.
        FavoriteUtils.saveAlarm(this, favoriteId, mAlarmData);
        AlarmRegister.register(this, favoriteId);
    }

    @Override
    protected int[] getChangableViewIds() {
        // The list holds all six radios from both groups.
        return new int[]{R.id.set_alarm_radio_weather_rain, R.id.set_alarm_radio_weather_snow, R.id.set_alarm_radio_weather_both,
                R.id.set_alarm_radio_forecast_hour, R.id.set_alarm_radio_forecast_week, R.id.set_alarm_radio_forecast_both
        };
    }

    @Override
    protected int getTimeTextVerticalPadding() {
        return R.dimen.set_alarm_time_text_padding_vertical_large;
    }
}
