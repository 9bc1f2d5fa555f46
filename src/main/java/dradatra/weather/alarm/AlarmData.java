/*
 * Adds two settings to the base alarm data: forecast picks the lists to scan (0 hourly and weekly,
 * 1 weekly, 2 hourly), and weather picks what to alert on.
 */
package dradatra.weather.alarm;

import dradatra.weather.base.alarm.BaseAlarmData;
import dradatra.weather.data.constant.Alarm;

public class AlarmData
extends BaseAlarmData {

    //------------------------------------------------------------------------------------------|
    // Public Variables
    //------------------------------------------------------------------------------------------|
    @Alarm.ForecastType public int forecast;
    /**
     * 0 means rain or snow, 1 snow only, 2 rain only.
     */
    @Alarm.WeatherType public int weather;

}
