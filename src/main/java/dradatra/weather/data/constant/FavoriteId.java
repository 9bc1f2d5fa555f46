/*
 * Ids of the five favorite location slots, one through five.
 */
package dradatra.weather.data.constant;

public @interface FavoriteId
{
    int LOCATION1 = 1;
    int LOCATION2 = 2;
    int LOCATION3 = 3;
    int LOCATION4 = 4;
    int LOCATION5 = 5;
}
