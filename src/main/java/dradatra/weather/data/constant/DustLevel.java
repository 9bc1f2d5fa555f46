/*
 * Ordered dust grades zero to three; minus one marks missing data.
 */
package dradatra.weather.data.constant;

public @interface DustLevel
{
    int NO_DATA = -1;
    int GOOD = 0;
    int NORMAL = 1;
    int BAD = 2;
    int VERY_BAD = 3;
}
