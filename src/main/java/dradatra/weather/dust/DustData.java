/*
 * Public mutable holder for a dust announcement time and four lists, each created empty so callers
 * can add without null checks.
 */
package dradatra.weather.dust;

import java.util.ArrayList;

public class DustData {

	public String announceTime;
	public ArrayList<String> targetLocation = new ArrayList<String>();
	public ArrayList<Integer> favoriteId = new ArrayList<Integer>();
	public ArrayList<Boolean> saved = new ArrayList<Boolean>();
	public ArrayList<String> figure = new ArrayList<String>();
}
