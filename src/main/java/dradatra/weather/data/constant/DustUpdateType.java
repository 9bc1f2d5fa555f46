/*
 * Integer codes for the four dust update modes, numbered zero to three.
 */
package dradatra.weather.data.constant;

public @interface DustUpdateType
{
    int ALWAYS = 0;
    int AUTOMATICALLY_IF_ADDED_WIDGET_OR_NOTIFICATION = 1;
    int DEPENDING_ON_SETTING = 2;
    int NONE = 3;
}
