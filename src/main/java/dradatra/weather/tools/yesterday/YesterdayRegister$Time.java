package dradatra.weather.tools.yesterday;

/**
 * Id and hour as a value. Equality and hash both use the two fields.
 */
public final class YesterdayRegister$Time {
	public final int hourOfDay;
	public final int uniqueId;

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof YesterdayRegister$Time) {
			YesterdayRegister$Time time = (YesterdayRegister$Time) obj;
			if (this.uniqueId == time.uniqueId && this.hourOfDay == time.hourOfDay) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Uses a 31 multiplier. For example, id 2 and hour 5 give 2*31+5 = 67.
		return Integer.hashCode(this.hourOfDay) + (Integer.hashCode(this.uniqueId) * 31);
	}

	@Override
	public final String toString() {
		return "Time(uniqueId=" + this.uniqueId + ", hourOfDay=" + this.hourOfDay + ")";
	}

	public YesterdayRegister$Time(int uniqueId, int hourOfDay) {
		this.uniqueId = uniqueId;
		this.hourOfDay = hourOfDay;
	}
}
