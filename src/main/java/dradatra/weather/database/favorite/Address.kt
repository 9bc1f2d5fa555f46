package dradatra.weather.database.favorite

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * [Favorite]
 */
@Entity(tableName = "address")
data class Address(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val loc1: String,
    val loc2: String,
    val loc3: String,
    @ColumnInfo(name = "now_temperature")
    val nowTemperature: Int,
    @ColumnInfo(name = "now_state")
    val nowState: Int,
    val town: Long,
    val latitude: Float,
    val longitude: Float
) {
    /**
     * The value printed under the label favoriteId is this row's own address key, which is the
     * value Favorite.addressId holds.
     */
    override fun toString(): String {
        return "favoriteId: $id, $loc1 $loc2 $loc3, nowTemperature: $nowTemperature, nowState: $nowState, town: $town, latitude: $latitude, longitude: $longitude"
    }
}
