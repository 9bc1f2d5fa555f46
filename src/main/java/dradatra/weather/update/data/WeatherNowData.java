package dradatra.weather.update.data;

public class WeatherNowData {
	/**
	 * Fields are null until a now-page parser fills them.
	 */
	public String temperature;
	public String state;
	public String rainfall;         //1시간 강수량
	public String snowfall;         //신적설
	public String humidity;         //습도
	public String windSpeed;                //풍속
	public String windDirection;         //풍향
	
}
