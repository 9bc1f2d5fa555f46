/*
 * Stores one named place's temperature, state and condition code in the whole_country table for a
 * nationwide overview.
 */
package dradatra.weather.database.weather

import android.graphics.Bitmap
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "whole_country")
data class WholeCountry(
        @PrimaryKey(autoGenerate = true)
        val id: Int,
        var name: String,
        var temperature: Float,
        var state: String,
        var weatherConditions: Int) {
    /**
     * Being outside the constructor, these display fields are neither stored nor part of data
     * class equality or copy.
     */
    @Ignore var uiTemperature:String? = null
    @Ignore var uiIcon:Bitmap? = null

    override fun toString(): String {
        return "name: $name" +
                ", temperature: $temperature" +
                ", state: $state" +
                ", weatherConditions: $weatherConditions"
    }
}
