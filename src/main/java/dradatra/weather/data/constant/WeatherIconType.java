/*
 * Five weather icon style codes numbered zero to four.
 */
package dradatra.weather.data.constant;

public @interface WeatherIconType
{
    int ORIGIN = 0;
    int THIN = 1;
    int COLORFUL = 2;
    int BOLD = 3;
    int REAL = 4;
}
