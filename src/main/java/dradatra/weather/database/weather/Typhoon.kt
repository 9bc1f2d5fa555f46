/*
 * Describes one typhoon report: its order, name, announcement time, a textual time, intensity,
 * pressure and speeds, and free-form information, shown as a list item through ItemViewable.
 * equals and hashCode compare every constructor field, while the ui strings are display copies set
 * separately and take no part in either.
 */
package dradatra.weather.database.weather

import java.util.Calendar

import dradatra.library.base.ItemViewable
import dradatra.library.tools.toDebug

class Typhoon(
    val id: Int,
    var order: String,
    var name: String,
    var announcedTime: Calendar?,
    var time: String,
    var intensity: String,
    var pressure: Int,
    var windSpeed: Int,
    var movementSpeed: Int,
    var information: String
) : ItemViewable {
    /**
     * These start null and are left out of equality, hashing and toString, so two typhoons that
     * differ only in ui text still compare equal.
     */
    var uiPressure: String? = null
    var uiWindSpeed: String? = null
    var uiMovementSpeed: String? = null

    /**
     * Every Typhoon reports the same view type, 3, which differs from the value 1 that Warning
     * returns.
     */
    override fun getItemViewType(): Int = 3

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Typhoon) return false

        if (id != other.id) return false
        if (order != other.order) return false
        if (name != other.name) return false
        if (announcedTime != other.announcedTime) return false
        if (time != other.time) return false
        if (intensity != other.intensity) return false
        if (pressure != other.pressure) return false
        if (windSpeed != other.windSpeed) return false
        if (movementSpeed != other.movementSpeed) return false
        if (information != other.information) return false

        return true
    }
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + order.hashCode()
        result = 31 * result + name.hashCode()
        // announcedTime may be null, in which case it adds 0 to the hash.
        result = 31 * result + announcedTime.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + intensity.hashCode()
        result = 31 * result + pressure.hashCode()
        result = 31 * result + windSpeed.hashCode()
        result = 31 * result + movementSpeed.hashCode()
        result = 31 * result + information.hashCode()
        return result
    }
    /**
     * id is not printed, so two reports that differ only in id give the same text.
     */
    override fun toString(): String = "order: $order, name: $name, time: $time, intensity: $intensity, pressure: $pressure, windSpeed: $windSpeed, movementSpeed: $movementSpeed, announcedTime: ${announcedTime.toDebug()}\n$information"
}
