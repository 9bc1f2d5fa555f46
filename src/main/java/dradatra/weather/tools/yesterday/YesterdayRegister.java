package dradatra.weather.tools.yesterday;

import dradatra.library.tools.Log;

public abstract class YesterdayRegister {
	public static final Log log = new Log("YesterdayRegister");
	/**
	 * Three distinct ids, for hours 23, 0 and 1.
	 */
	public static final YesterdayRegister$Time[] TIMES = {new YesterdayRegister$Time(-2147483646, 23), new YesterdayRegister$Time(-2147483645, 0), new YesterdayRegister$Time(-2147483644, 1)};
}
