/*
 * Immutable value of seven int fields, set once by the constructor and then compared, hashed and
 * printed as one unit. equals and hashCode both read every field, so two instances with the same
 * seven numbers are interchangeable as map keys or set members.
 */
package dradatra.weather.activity.main.tools.debug;

public final class DebugWeatherSource {
    public final int obs;
    public final int hour;
    public final int week;
    public final int weekExplain;
    public final int shortTermNow;
    public final int shortTermHour;
    public final int obsFiller;
    public DebugWeatherSource(int obs, int hour, int week, int weekExplain, int shortTermNow, int shortTermHour, int obsFiller) {
        this.obs = obs;
        this.hour = hour;
        this.week = week;
        this.weekExplain = weekExplain;
        this.shortTermNow = shortTermNow;
        this.shortTermHour = shortTermHour;
        this.obsFiller = obsFiller;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof DebugWeatherSource)) return false;
        DebugWeatherSource other = (DebugWeatherSource) object;
        if (this.obs != other.obs) return false;
        if (this.hour != other.hour) return false;
        if (this.week != other.week) return false;
        if (this.weekExplain != other.weekExplain) return false;
        if (this.shortTermNow != other.shortTermNow) return false;
        if (this.shortTermHour != other.shortTermHour) return false;
        if (this.obsFiller != other.obsFiller) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, multiplying by 31 after each one and adding the
        // last without multiplying; with all seven fields 1 this gives 917087137, and larger
        // values wrap around int silently.
        int result = Integer.hashCode(this.obs) * 31;
        result = (result + Integer.hashCode(hour)) * 31;
        result = (result + Integer.hashCode(week)) * 31;
        result = (result + Integer.hashCode(weekExplain)) * 31;
        result = (result + Integer.hashCode(shortTermNow)) * 31;
        result = (result + Integer.hashCode(shortTermHour)) * 31;
        return Integer.hashCode(obsFiller) + result;
    }

    @Override
    public final String toString() {
        // Prints the fields comma-separated in declaration order with no names, so the values 1
        // through 7 give "1,2,3,4,5,6,7".
        return obs + "," + hour + "," + week + "," + weekExplain + "," + shortTermNow + "," + shortTermHour + "," + obsFiller;
    }
}
