/*
 * Stores hourly weather rows per favorite, read back sorted by time. replace renews all of a
 * favorite's rows in one call.
 */
package dradatra.weather.database.weather

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.Calendar

@Dao
interface HourDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(hours: MutableList<Hour>)

    @Query("delete from hours where favoriteId = :favoriteId")
    fun delete(favoriteId: Int)

    @Query("select * from hours where favoriteId = :favoriteId order by time")
    fun load(favoriteId: Int): LiveData<MutableList<Hour>?>

    @Query("select * from hours where favoriteId = :favoriteId order by time")
    fun get(favoriteId: Int): MutableList<Hour>

    @Query("select max(announcedTime) from hours where favoriteId = :favoriteId")
    fun getAnnouncedTime(favoriteId: Int): Calendar?

    fun replace(hours: MutableList<Hour>) {
        // Clears each distinct favorite in the list before inserting, so hours absent from the new
        // list are gone. Favorites not in the list keep their rows.
        hours
            .distinctBy { it.favoriteId }
            .forEach { delete(it.favoriteId) }
        insert(hours)
    }
}
