/*
 * Holds three fixed (uniqueId, hourOfDay) pairs, for hours 23, 0 and 1, with equality based on
 * both fields.
 */
package dradatra.weather.tools.yesterday;

import dradatra.library.tools.Log;

public abstract class YesterdayRegister {
	public static final Log log = new Log("YesterdayRegister");
	/**
	 * The uniqueIds are Integer.MIN_VALUE plus 2, 3 and 4, so all three are distinct.
	 */
	public static final Time[] TIMES = {new Time(-2147483646, 23), new Time(-2147483645, 0), new Time(-2147483644, 1)};

	public static final class Time {
		public final int hourOfDay;
		public final int uniqueId;

		@Override
		public final boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj instanceof Time) {
				Time time = (Time) obj;
				if (this.uniqueId == time.uniqueId && this.hourOfDay == time.hourOfDay) {
					return true;
				}
			}
			return false;
		}

		@Override
		public final int hashCode() {
			// Computes uniqueId * 31 + hourOfDay with int wraparound. For Time(-2147483646, 23),
			// the product wraps to -2147483586, which gives -2147483563.
			return Integer.hashCode(this.hourOfDay) + (Integer.hashCode(this.uniqueId) * 31);
		}

		@Override
		public final String toString() {
			return "Time(uniqueId=" + this.uniqueId + ", hourOfDay=" + this.hourOfDay + ")";
		}

		public Time(int uniqueId, int hourOfDay) {
			this.uniqueId = uniqueId;
			this.hourOfDay = hourOfDay;
		}
	}
}
