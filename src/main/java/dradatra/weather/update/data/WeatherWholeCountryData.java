/*
 * Holds nationwide current weather as two parallel lists of sky states and temperatures.
 */
package dradatra.weather.update.data;

import java.util.LinkedList;
import java.util.List;

public class WeatherWholeCountryData {
	public final List<String> state = new LinkedList<>();
	public final List<String> temperature = new LinkedList<>();

}
