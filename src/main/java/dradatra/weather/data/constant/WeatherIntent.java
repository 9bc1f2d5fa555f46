/*
 * Intent action names: ACTION_ strings ask for work, RESULT_ strings report an update's progress
 * and outcome, and SHOW_TOAST_ strings are separate names for fail or partial outcomes. Each value
 * repeats its constant name after the package prefix.
 */
package dradatra.weather.data.constant;

public @interface WeatherIntent
{
    /**
     * Every value begins with "dradatra.weather.", which keeps these names apart from other apps'
     * intent actions; each string must stay unique here.
     */
    String ACTION_UPDATE_WEATHER_DATA   = "dradatra.weather.ACTION_UPDATE_WEATHER_DATA";
    String ACTION_CHANGE_UPDATE_INTERVAL = "dradatra.weather.ACTION_CHANGE_UPDATE_INTERVAL";
    String ACTION_UPDATE_APPWIDGET_STYLE = "dradatra.weather.ACTION_UPDATE_APPWIDGET_STYLE";
    String ACTION_UPDATE_CLOCK_APPWIDGET = "dradatra.weather.ACTION_UPDATE_CLOCK_APPWIDGET";
    String ACTION_FINISH_WIDGET_CLOCK_SERVICE = "dradatra.weather.ACTION_FINISH_WIDGET_CLOCK_SERVICE";

    /**
     * Weather data outcomes have only start, success and fail; there is no partial state, unlike
     * dust and satellite.
     */
    String RESULT_WEATHER_DATA_UPDATE_START = "dradatra.weather.RESULT_WEATHER_DATA_UPDATE_START";
    String RESULT_WEATHER_DATA_UPDATE_SUCCESS = "dradatra.weather.RESULT_WEATHER_DATA_UPDATE_SUCCESS";
    String RESULT_WEATHER_DATA_UPDATE_FAIL = "dradatra.weather.RESULT_WEATHER_DATA_UPDATE_FAIL";

    String RESULT_DUST_UPDATE_START = "dradatra.weather.RESULT_DUST_UPDATE_START";
    String RESULT_DUST_UPDATE_SUCCESS = "dradatra.weather.RESULT_DUST_UPDATE_SUCCESS";
    String RESULT_DUST_UPDATE_FAIL = "dradatra.weather.RESULT_DUST_UPDATE_FAIL";
    /**
     * Dust adds a partial-success result between success and fail.
     */
    String RESULT_DUST_UPDATE_PART_SUCCESS = "dradatra.weather.RESULT_DUST_UPDATE_PART_SUCCESS";
    /**
     * Toast names exist only for the fail and partial dust outcomes, not for start or success.
     */
    String SHOW_TOAST_DUST_UPDATE_FAIL = "dradatra.weather.SHOW_TOAST_DUST_UPDATE_FAIL";
    String SHOW_TOAST_DUST_UPDATE_PART_SUCCESS = "dradatra.weather.SHOW_TOAST_DUST_UPDATE_PART_SUCCESS";

    String RESULT_SATELLITE_UPDATE_START = "dradatra.weather.RESULT_SATELLITE_UPDATE_START";
    String RESULT_SATELLITE_UPDATE_SUCCESS = "dradatra.weather.RESULT_SATELLITE_UPDATE_SUCCESS";
    String RESULT_SATELLITE_UPDATE_FAIL = "dradatra.weather.RESULT_SATELLITE_UPDATE_FAIL";
    /**
     * Satellite partial results name which of the two image kinds succeeded, satellite or radar.
     */
    String RESULT_SATELLITE_UPDATE_ONLY_SATELLITE_SUCCESS = "dradatra.weather.RESULT_SATELLITE_UPDATE_ONLY_SATELLITE_SUCCESS";
    String RESULT_SATELLITE_UPDATE_ONLY_RADAR_SUCCESS = "dradatra.weather.RESULT_SATELLITE_UPDATE_ONLY_RADAR_SUCCESS";
    /**
     * Satellite toast names mirror the fail and two partial results one to one.
     */
    String SHOW_TOAST_SATELLITE_UPDATE_FAIL = "dradatra.weather.SHOW_TOAST_SATELLITE_UPDATE_FAIL";
    String SHOW_TOAST_SATELLITE_UPDATE_ONLY_SATELLITE_SUCCESS = "dradatra.weather.SHOW_TOAST_SATELLITE_UPDATE_ONLY_SATELLITE_SUCCESS";
    String SHOW_TOAST_SATELLITE_UPDATE_ONLY_RADAR_SUCCESS = "dradatra.weather.SHOW_TOAST_SATELLITE_UPDATE_ONLY_RADAR_SUCCESS";

    /**
     * Warning updates report only start, success and fail.
     */
    String RESULT_WARNING_UPDATE_START = "dradatra.weather.RESULT_WARNING_UPDATE_START";
    String RESULT_WARNING_UPDATE_SUCCESS = "dradatra.weather.RESULT_WARNING_UPDATE_SUCCESS";
    String RESULT_WARNING_UPDATE_FAIL = "dradatra.weather.RESULT_WARNING_UPDATE_FAIL";
    String SHOW_TOAST_WARNING_UPDATE_FAIL = "dradatra.weather.SHOW_TOAST_WARNING_UPDATE_FAIL";
    /**
     * The weather data fail toast sits here, apart from its RESULT_ group.
     */
    String SHOW_TOAST_WEATHER_UPDATE_FAIL = "dradatra.weather.SHOW_TOAST_WEATHER_UPDATE_FAIL";

}
