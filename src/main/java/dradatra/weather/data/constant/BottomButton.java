/*
 * Integer codes for the four bottom buttons, numbered from one.
 */
package dradatra.weather.data.constant;

public @interface BottomButton
{
    int HOUR = 1;
    int WEEK = 2;
    int WHOLE_COUNTRY = 3;
    int APP_INFORMATION = 4;
}
