/*
 * Page indexes, zero to three, of the whole-country view.
 */
package dradatra.weather.data.constant;

public @interface WholeCountryPage
{
    int WEATHER = 0;
    int SATELLITE = 1;
    int RADAR = 2;
    int WARNING = 3;
}
