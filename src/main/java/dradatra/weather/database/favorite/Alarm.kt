/*
 * Room entity for the alarm table: each alarm links to a favorite row through the indexed
 * favorite_id column and keeps a nullable Calendar time, stored through CalendarConverter.
 */
package dradatra.weather.database.favorite

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

import java.util.Calendar

import dradatra.library.base.ItemViewable
import dradatra.weather.database.CalendarConverter

@Entity(tableName = "alarm")
@TypeConverters(CalendarConverter::class)
data class Alarm(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @ColumnInfo(name = "favorite_id", index = true)
    var favoriteId: Int,
    @ColumnInfo(name = "alarm_type")
    var alarmType: Int,
    var option: Int,
    var enabled: Boolean,
    var time: Calendar?
) : ItemViewable {
    /**
     * Builds an unsaved, disabled alarm: id 0 lets Room generate the key on insert, option starts
     * at -1 and no time is set.
     */
    constructor() : this(0, 0, 0, -1, false, null)

    /**
     * Returns the fixed view type 4 for every alarm, whatever its fields hold.
     */
    override fun getItemViewType(): Int {
        return 4
    }
}
