/*
 * Immutable value holding a favorite id, an int condition code and an update time, compared and
 * hashed over all three. Unlike the row models beside it, it has no view type.
 */
package dradatra.weather.database.weather.pojo;

import java.util.Calendar;

public final class WeatherBackgroundUi {
    public final int favoriteId, weatherConditions;
    public final Calendar updatedTime;

    public WeatherBackgroundUi(int favoriteId, int weatherConditions, Calendar updatedTime) {
        this.favoriteId = favoriteId;
        this.updatedTime = updatedTime;
        this.weatherConditions = weatherConditions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WeatherBackgroundUi)) {
            return false;
        }

        WeatherBackgroundUi that = (WeatherBackgroundUi) o;

        return favoriteId == that.favoriteId &&
               updatedTime.equals(that.updatedTime) &&
               weatherConditions == that.weatherConditions;
    }


    @Override
    public int hashCode() {
        // The field order differs from the constructor but matches equals. Any order works as long
        // as the same fields take part.
        int result = Integer.hashCode(favoriteId);
        result = 31 * result + updatedTime.hashCode();
        result = 31 * result + Integer.hashCode(weatherConditions);
        return result;
    }


    @Override
    public String toString() {
        return "WeatherBackgroundUi(" +
               "favoriteId=" + favoriteId +
               ", updatedTime=" + updatedTime +
               ", weatherConditions=" + weatherConditions +
               ')';
    }
}
