/*
 * Integer alarm codes for weather kind and forecast kind; zero selects both in each group.
 */
package dradatra.weather.data.constant;

public interface Alarm
{
    public @interface WeatherType
    {
        int BOTH = 0;
        int SNOW = 1;
        int RAIN = 2;
    }

    public @interface ForecastType
    {
        int BOTH = 0;
        int WEEK = 1;
        int HOUR = 2;
    }
}
