/*
 * Request codes in activity, pending-intent and permission groups, each group numbering from zero.
 */
package dradatra.weather.data.constant;

public interface RequestCode
{
    public @interface Activity
    {
        int SET_FAVORITE = 0;
        int SETTING = 1;
        int SET_ICON = 2;
    }

    public @interface PendingIntent
    {
        int WEATHER_UPDATE = 0;
        /**
         * Three separate codes, one to three, which stay clear of the other pending-intent values.
         */
        int[] YESTERDAY = { 1, 2, 3 };
        int ALARM = 11;
        int DUST_ALARM = 100;
        int WIDGET_CLOCK = 200;
        int WARNING = 300;
    }

    public @interface Permission
    {
        int SATELLITE = 0;
        int FAVORITE_BACKUP = 1;
        int FAVORITE_RESOTRE = 2;
        int CURRENT_LOCATION = 3;
        int CUSTOM_ICON = 4;
    }
}
