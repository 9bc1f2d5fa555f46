/*
 * Three screen size classes, ordered small to large from zero.
 */
package dradatra.weather.data.constant;

public @interface ScreenSize
{
    int SMALL = 0;
    int MEDIUM = 1;
    int LARGE = 2;
}
