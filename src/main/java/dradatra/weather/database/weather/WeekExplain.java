/*
 * Value holder pairing a favorite id with an explain text; equality and hash cover both fields,
 * and explain must be non-null because equals and hashCode call methods on it.
 */
package dradatra.weather.database.weather;

public final class WeekExplain {
    public int favoriteId;
    public String explain;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WeekExplain)) return false;
        WeekExplain that = (WeekExplain) o;
        return favoriteId == that.favoriteId &&
                explain.equals(that.explain);
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(0);
        result = 31 * result + Integer.hashCode(favoriteId);
        result = 31 * result + explain.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "favoriteId: " + favoriteId + ", explain: " + explain;
    }

}
