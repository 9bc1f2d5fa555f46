/*
 * Immutable pair of a favoriteId and a forecast int, with a field-wise equals, a matching hashCode
 * and item view type 1.
 */
package dradatra.weather.database.favorite.pojo;

import dradatra.library.base.ItemViewable;

public final class SnowRainForecast implements ItemViewable {

    public final int favoriteId;
    public final int forecast;

    public SnowRainForecast(int favoriteId, int forecast) {
        this.favoriteId = favoriteId;
        this.forecast = forecast;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SnowRainForecast)) {
            return false;
        }
        SnowRainForecast other = (SnowRainForecast) o;
        // favoriteId is compared first, and a mismatch there returns false without looking at
        // forecast.
        if (favoriteId != other.favoriteId) {
            return false;
        }
        return forecast == other.forecast;
    }

    @Override
    public final int getItemViewType() {
        return 1;
    }

    @Override
    public final int hashCode() {
        // favoriteId 2 and forecast 5 give 2 * 31 + 5 = 67, so equal instances always share a
        // hash.
        int result = Integer.hashCode(favoriteId) * 31;
        return Integer.hashCode(forecast) + result;
    }

    @Override
    public final String toString() {
        return "SnowRainForecast(favoriteId=" + favoriteId + ", forecast=" + forecast + ")";
    }
}
