/*
 * Holds one favorite location's current, hourly and weekly weather, tagged with its favorite id.
 */
package dradatra.weather.update.data;

public class WeatherFavoriteData {
    public int id = 1;   //즐겨찾기 id
    public WeatherNowData now = new WeatherNowData();
    public WeatherHourData hour = new WeatherHourData();
    public WeatherWeekData week = new WeatherWeekData();
    
}
