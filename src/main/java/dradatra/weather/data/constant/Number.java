/*
 * Fixed counts and size limits, declared in one place.
 */
package dradatra.weather.data.constant;

public @interface Number
{
    int[] FAVORITE_IDS = { FavoriteId.LOCATION1, FavoriteId.LOCATION2, FavoriteId.LOCATION3, FavoriteId.LOCATION4, FavoriteId.LOCATION5 };
    /**
     * Derived from FAVORITE_IDS, so it is five now and grows if an id is added.
     */
    int FAVORITE_MAX = FAVORITE_IDS.length;
    int WIDGET_HOUR_ONE_ROW_MAX = 6;
    int WIDGET_HOUR_TWO_ROW_MAX = 12;
    int WEEK_AMPM_DAY_MAX = 7;
    int WEEK_DAY_MAX = 10;
    int ALARM_MAX = 5;
    int WHOLE_COUNTRY_MAX = 14;
    int WEATHER_ICON_MAX = 16;
    int HOUR_MAX = 22;
    int HOUR_MIN = 15;
    int WEEK_ITEM_MAX = 17;
}
