/*
 * Holds the weekly forecast: announce time, parallel lists of sky state and max/min temperature,
 * and explanatory text.
 */
package dradatra.weather.update.data;

import java.util.ArrayList;
import java.util.List;

public class WeatherWeekData {
	public String announceTime;     //발표 시간
	public final List<String> state = new ArrayList<>(17);
	public final List<String> temperatureMax = new ArrayList<>(17);
	public final List<String> temperatureMin = new ArrayList<>(17);
	public String explain;
	
}
