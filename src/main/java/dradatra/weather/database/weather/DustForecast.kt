/*
 * Holds one forecast text for a pollutant and a date, along with the time it was announced and an
 * optional cause. equals and hashCode cover all six constructor values, so the id also decides
 * equality, and a null cause hashes as 0.
 */
package dradatra.weather.database.weather

import java.util.Calendar
import dradatra.library.tools.getEmptyCalendar
import dradatra.library.tools.toDebug

class DustForecast(val id: Int,
                   var airPollutionSubstance: Int,
                   var announcedTime: Calendar,
                   var date: Calendar,
                   var forecast: String,
                   var cause: String?) {

    /**
     * The default pollutant code is 1 rather than 0, and both calendars come from
     * getEmptyCalendar.
     */
    constructor(): this(0, 1, getEmptyCalendar(), getEmptyCalendar(), "", null)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DustForecast) return false

        if (id != other.id) return false
        if (airPollutionSubstance != other.airPollutionSubstance) return false
        if (announcedTime != other.announcedTime) return false
        if (date != other.date) return false
        if (forecast != other.forecast) return false
        if (cause != other.cause) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + airPollutionSubstance
        result = 31 * result + announcedTime.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + forecast.hashCode()
        // A null cause adds 0, so it matches the hash of any other forecast with a null cause.
        result = 31 * result + (cause?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // This prints a multi-line string and leaves out id.
        return "date: ${date.toDebug()}\nairPollutionSubstance: $airPollutionSubstance\nannouncedTime: ${announcedTime.toDebug()}\nforecast: $forecast\ncause: $cause"
    }
}
