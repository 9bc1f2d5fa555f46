/*
 * Carries the current observation for one favorite: timestamps, a state string, a condition code
 * and measured values, plus display strings and an icon that are filled in separately. Only the
 * constructor fields take part in equals, hashCode and copy; the ui fields are left out of all
 * three, so they never affect comparison.
 */
package dradatra.weather.database.weather

import android.graphics.Bitmap

import java.util.Calendar

import dradatra.library.tools.getEmptyCalendar
import dradatra.library.tools.toDebug

class Now(
    val id: Int,
    var favoriteId: Int,
    var announcedTime: Calendar,
    var updatedTime: Calendar,
    var state: String,
    var weatherConditions: Int,
    var temperature: Float,
    var windChill: Float,
    var rainfall: Float,
    var snowfall: Float,
    var humidity: Int,
    var windSpeed: Float,
    var windDirection: String?
) {
    /**
     * These start null and are assigned from outside; nothing in this class derives them from the
     * measurements.
     */
    var uiTemperature: String? = null
    var uiWindChill: String? = null
    var uiRainfall: String? = null
    var uiHumidity: String? = null
    var uiWind: String? = null
    var uiIcon: Bitmap? = null

    /**
     * Builds a placeholder with empty calendars, an empty state, Float.MIN_VALUE for temperature
     * and wind chill, -1 for rainfall, snowfall, humidity and wind speed, and no wind direction.
     */
    constructor() : this(0, 0, getEmptyCalendar(), getEmptyCalendar(), "", 0, Float.MIN_VALUE, Float.MIN_VALUE, -1f, -1f, -1, -1f, null)

    /**
     * Passes the same Calendar objects instead of clones, so changing a calendar in place shows in
     * both instances; the ui fields start null in the copy.
     */
    fun copy() = Now(id, favoriteId, announcedTime, updatedTime, state, weatherConditions, temperature, windChill, rainfall, snowfall, humidity, windSpeed, windDirection)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Now) return false

        if (id != other.id) return false
        if (favoriteId != other.favoriteId) return false
        if (announcedTime != other.announcedTime) return false
        if (updatedTime != other.updatedTime) return false
        if (state != other.state) return false
        if (weatherConditions != other.weatherConditions) return false
        // Float.compareTo treats NaN as equal to itself and 0.0 as different from -0.0, which
        // keeps equals consistent with Float.hashCode below.
        if (temperature.compareTo(other.temperature) != 0) return false
        if (windChill.compareTo(other.windChill) != 0) return false
        if (rainfall.compareTo(other.rainfall) != 0) return false
        if (snowfall.compareTo(other.snowfall) != 0) return false
        if (humidity != other.humidity) return false
        if (windSpeed.compareTo(other.windSpeed) != 0) return false
        if (windDirection != other.windDirection) return false

        return true
    }
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + favoriteId.hashCode()
        result = 31 * result + announcedTime.hashCode()
        result = 31 * result + updatedTime.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + weatherConditions.hashCode()
        result = 31 * result + temperature.hashCode()
        result = 31 * result + windChill.hashCode()
        result = 31 * result + rainfall.hashCode()
        result = 31 * result + snowfall.hashCode()
        result = 31 * result + humidity.hashCode()
        result = 31 * result + windSpeed.hashCode()
        // A null windDirection contributes 0 through the nullable hashCode extension.
        result = 31 * result + windDirection.hashCode()
        return result
    }
    override fun toString(): String = "favoriteId: $favoriteId, announcedTime: ${announcedTime.toDebug()}, updatedTime: ${updatedTime.toDebug()}, state: $state, weatherConditions: $weatherConditions, temperature: $temperature, windChill: $windChill\nrainfall: $rainfall, snowfall: $snowfall, humidity: $humidity, windSpeed: $windSpeed, windDirection: $windDirection"
}
