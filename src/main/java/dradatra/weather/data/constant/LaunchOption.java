/*
 * Integer codes choosing the launch screen, numbered zero to three.
 */
package dradatra.weather.data.constant;

public @interface LaunchOption
{
    int GENERALLY = 0;
    int DUST = 1;
    int WEEK_WEATHER = 2;
    int WARNING = 3;
}
