package dradatra.weather.update.data;

import java.util.ArrayList;
import java.util.List;

public class WeatherHourData {
	/**
	 * All lists start empty and are filled by WeatherPageParser.
	 */
	public final List<String> time = new ArrayList<>();             //시간
	public final List<String> day = new ArrayList<>();              //요일(월, 화, 수, 목, 금, 토, 일)
	public final List<String> temperature = new ArrayList<>();        //온도
	/**
	 * The update thread reads this as yyyyMMddHHmmss and uses the HH part to decide on saving
	 * yesterday's data.
	 */
	public String announceTime;     //발표 시간
	public final List<String> state = new ArrayList<>();
	public final List<String> rainfall = new ArrayList<>();         //강수량
	public final List<String> snowfall = new ArrayList<>();          //신적설
	public final List<String> probability = new ArrayList<>();      //강수확률
	public final List<String> humidity = new ArrayList<>();         //습도
	public final List<String> windSpeed = new ArrayList<>();         //풍속
	public final List<String> windDirection = new ArrayList<>();         //풍향
	
}
