/*
 * Keeps one warning record: replace empties the table before inserting. The reads return the first
 * row, or null when there is none.
 */
package dradatra.weather.database.weather

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.Calendar

@Dao
interface WarningDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(warning: Warning)

    @Query("delete from warning")
    fun deleteAll()

    @Query("select * from warning")
    fun loadAll(): LiveData<Warning?>

    @Query("select time from warning")
    fun getUpdatedTime(): Calendar?

    @Query("select infoTime from warning where id = 0")
    fun getAnnouncedTime(): Calendar?

    fun replace(warning: Warning) {
        // Clearing first means the REPLACE insert leaves exactly one row.
        deleteAll()
        insert(warning)
    }
}
