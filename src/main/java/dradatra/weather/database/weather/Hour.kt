/*
 * Holds one hourly forecast entry for a favorite, as announced at a given time. It also has ui*
 * fields that are set separately and are left out of equals, hashCode and toString. Equality
 * compares all thirteen constructor values. Float fields are compared with compareTo rather than
 * ==, and each field is hashed in the same order as equals checks it.
 */
package dradatra.weather.database.weather

import android.graphics.Bitmap
import java.util.Calendar
import dradatra.library.tools.getEmptyCalendar
import dradatra.library.tools.toDebug

class Hour(val id: Int,
           var favoriteId: Int,
           var announcedTime: Calendar,
           var time: Calendar,
           var state: String,
           var weatherConditions: Int,
           var temperature: Float,
           var rainfallProbability: Int,
           var rainfall: Float,
           var snowfall: Float,
           var humidity: Int,
           var windSpeed: Float,
           var windDirection: String) {

    /**
     * Every number defaults to 0 and every string to empty, unlike Dust, whose no-arg constructor
     * uses -1 for missing readings.
     */
    constructor(): this(0, 0, getEmptyCalendar(), getEmptyCalendar(), "", 0, 0f, 0, 0f, 0f, 0, 0f, "")

    /**
     * These display fields start as null and are not set by anything in this class, so readers
     * must handle null.
     */
    var uiHourOfDay: String? = null
    var uiState: String? = null
    var uiRainfallProbability: String? = null
    var uiRainfall: String? = null
    var uiHumidity: String? = null
    var uiWindSpeed: String? = null
    var uiDate: String? = null
    var uiDay: String? = null
    /**
     * The Bitmap lives on the entry itself, so keeping Hour objects alive also keeps their icons
     * in memory.
     */
    var uiIcon: Bitmap? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Hour) return false

        if (id != other.id) return false
        if (favoriteId != other.favoriteId) return false
        if (announcedTime != other.announcedTime) return false
        if (time != other.time) return false
        if (state != other.state) return false
        if (weatherConditions != other.weatherConditions) return false
        // The floats use compareTo, which matches how the Float values are hashed below.
        if (temperature.compareTo(other.temperature) != 0) return false
        if (rainfallProbability != other.rainfallProbability) return false
        if (rainfall.compareTo(other.rainfall) != 0) return false
        if (snowfall.compareTo(other.snowfall) != 0) return false
        if (humidity != other.humidity) return false
        if (windSpeed.compareTo(other.windSpeed) != 0) return false
        if (windDirection != other.windDirection) return false

        return true
    }

    override fun hashCode(): Int {
        // id.hashCode() on an Int is the id itself, so this seeds the usual multiply-by-31 chain.
        var result = id.hashCode()
        result = 31 * result + favoriteId
        result = 31 * result + announcedTime.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + weatherConditions
        result = 31 * result + temperature.hashCode()
        result = 31 * result + rainfallProbability
        result = 31 * result + rainfall.hashCode()
        result = 31 * result + snowfall.hashCode()
        result = 31 * result + humidity
        result = 31 * result + windSpeed.hashCode()
        result = 31 * result + windDirection.hashCode()
        return result
    }

    override fun toString(): String {
        // The id and all ui fields are left out of this string.
        return "favoriteId: $favoriteId, announcedTime: ${announcedTime.toDebug()}, time: ${time.toDebug()}, state: $state, " +
                "weatherConditions: $weatherConditions, temperature: $temperature, " +
                "rainfallProbability: $rainfallProbability, rainfall: $rainfall, snowfall: $snowfall, humidity: $humidity, " +
                "windSpeed: $windSpeed, windDirection: $windDirection"
    }
}
