/*
 * Stores weekly forecast rows per favorite, and takes the newest infoTime as the announced time.
 */
package dradatra.weather.database.weather

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.Calendar

@Dao
interface WeekDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(weeks: MutableList<Week>)

    @Query("delete from weeks where favoriteId = :favoriteId")
    fun delete(favoriteId: Int)

    @Query("select * from weeks where favoriteId = :favoriteId")
    fun load(favoriteId: Int): LiveData<MutableList<Week>?>

    @Query("select * from weeks where favoriteId = :favoriteId")
    fun get(favoriteId: Int): MutableList<Week>

    /**
     * max gives NULL when the favorite has no rows.
     */
    @Query("select max(infoTime) from weeks where favoriteId = :favoriteId")
    fun getAnnouncedTime(favoriteId: Int): Calendar?

    fun replace(weeks: MutableList<Week>) {
        // Deletes each favorite's stored rows once before inserting, so no day from an older
        // forecast remains.
        weeks
            .distinctBy { it.favoriteId }
            .forEach { delete(it.favoriteId) }
        insert(weeks)
    }
}
