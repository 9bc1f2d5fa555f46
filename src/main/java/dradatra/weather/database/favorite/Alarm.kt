package dradatra.weather.database.favorite

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Calendar

import dradatra.library.base.ItemViewable

@Entity(tableName = "alarm")
data class Alarm(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @ColumnInfo(index = true)
    var favoriteId: Int,
    var alarmType: Int,
    var option: Int,
    var enabled: Boolean,
    var time: Calendar?
) : ItemViewable {
    /**
     * Id 0 lets Room generate the key on insert; option starts at -1, disabled, with no time.
     */
    constructor() : this(0, 0, 0, -1, false, null)

    override fun getItemViewType(): Int {
        return 4
    }
}
