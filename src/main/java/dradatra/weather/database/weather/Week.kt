/*
 * Stores one daily forecast per favorite in the week table, with state, condition code and minimum
 * and maximum temperature, and doubles as a list item of view type 1. A secondary constructor with
 * defaults builds a row from the forecast fields alone. It leaves id and favoriteId at 0, so an
 * insert lets autoGenerate pick the key. Equality, hashing and text output cover the stored
 * columns and leave out uiDate.
 */
package dradatra.weather.database.weather

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.Calendar
import dradatra.library.base.ItemViewable
import dradatra.library.tools.getEmptyCalendar
import dradatra.library.tools.toDebug

@Entity(tableName = "week")
class Week(
        @PrimaryKey(autoGenerate = true)
        val id: Int,
        var favoriteId: Int,
        var announcedTime: Calendar,
        var time: Calendar,
        var state: String,
        var weatherConditions: Int,
        var temperatureMin: Int,
        var temperatureMax: Int):
        ItemViewable {
    /**
     * Display text only; Room does not store it, and equals, hashCode and toString do not read it.
     */
    @Ignore
    var uiDate: String? = null

    override fun getItemViewType(): Int = 1

    /**
     * Room ignores this constructor and maps rows through the primary one; favoriteId stays 0
     * until the caller sets it.
     */
    @Ignore
    @JvmOverloads
    constructor(
            announcedTime: Calendar = getEmptyCalendar(),
            time: Calendar = getEmptyCalendar(),
            state: String = "",
            weatherConditions: Int = 0,
            temperatureMin: Int = 0,
            temperatureMax: Int = 0):
            this(0, 0, announcedTime, time, state, weatherConditions, temperatureMin, temperatureMax)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Week) return false

        if (id != other.id) return false
        if (favoriteId != other.favoriteId) return false
        // Calendar equality also compares settings such as the time zone, so two calendars for the
        // same instant can still differ.
        if (announcedTime != other.announcedTime) return false
        if (time != other.time) return false
        if (state != other.state) return false
        if (weatherConditions != other.weatherConditions) return false
        if (temperatureMin != other.temperatureMin) return false
        if (temperatureMax != other.temperatureMax) return false

        return true
    }

    override fun hashCode(): Int {
        // The usual multiply-by-31 chain over the same eight fields as equals; Int overflow simply
        // wraps around.
        var result = id
        result = 31 * result + favoriteId
        result = 31 * result + announcedTime.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + weatherConditions
        result = 31 * result + temperatureMin
        result = 31 * result + temperatureMax
        return result
    }

    override fun toString(): String {
        return "favoriteId: $favoriteId" +
                ", announcedTime: ${announcedTime.toDebug()}" +
                ", time: ${time.toDebug()}" +
                ", state: $state" +
                ", weatherConditions: $weatherConditions" +
                ", temperatureMin: $temperatureMin" +
                ", temperatureMax: $temperatureMax"
    }
}
