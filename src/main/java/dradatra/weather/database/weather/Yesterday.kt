/*
 * Holds one immutable temperature reading per favorite and time; data class equality includes id,
 * although toString leaves it out.
 */
package dradatra.weather.database.weather

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar
import dradatra.library.tools.toDebug

@Entity(tableName = "yesterday")
data class Yesterday(
        @PrimaryKey(autoGenerate = true)
        val id: Int,
        val favoriteId: Int,
        val time: Calendar,
        val temperature: Float) {
    override fun toString(): String {
        return "favoriteId: $favoriteId, time: ${time.toDebug()}, temperature: $temperature"
    }
}
