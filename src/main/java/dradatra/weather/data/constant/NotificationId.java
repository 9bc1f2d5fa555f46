/*
 * Notification ids; alarm and dust arrays each hold five distinct, non-overlapping ids.
 */
package dradatra.weather.data.constant;

public @interface NotificationId
{
    int NOW_WEATHER  = -1;
    int WARNING = 1100;
    int[] ALARM = { 0, 1, 2, 3, 4 };
    int[] DUST_ALARM = { 1000, 1001, 1002, 1003, 1004 };
}
