/*
 * Holds the forecast state text for one pollutant, date and location. Its equality and hashing
 * compare every constructor value, including id.
 */
package dradatra.weather.database.weather

import java.util.Calendar
import dradatra.library.tools.getEmptyCalendar
import dradatra.library.tools.toDebug

class DustForecastLevel(val id: Int,
                        var airPollutionSubstance: Int,
                        var date: Calendar,
                        var location: String,
                        var state: String) {

    /**
     * The pollutant code defaults to 1 and the strings default to empty, mirroring DustForecast's
     * no-arg constructor.
     */
    constructor(): this(0, 1, getEmptyCalendar(), "", "")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DustForecastLevel) return false

        if (id != other.id) return false
        if (airPollutionSubstance != other.airPollutionSubstance) return false
        if (date != other.date) return false
        if (location != other.location) return false
        if (state != other.state) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + airPollutionSubstance
        // The fields are hashed in the same order as equals compares them, keeping the two
        // consistent.
        result = 31 * result + date.hashCode()
        result = 31 * result + location.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    override fun toString(): String {
        // The string spans several lines and leaves out id.
        return "date: ${date.toDebug()}\nairPollutionSubstance: $airPollutionSubstance\nlocation: $location\nstate: $state"
    }
}
