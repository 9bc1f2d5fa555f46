/*
 * Stores living index rows per favorite. The LiveData queries return either the full list or only
 * the rows flagged isAlertRequired, and replace renews all rows of each favorite it is given.
 */
package dradatra.weather.database.weather

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.Calendar

@Dao
interface LivingIndexDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(indexes: MutableList<LivingIndex>)

    @Query("delete from livingIndexes where favoriteId = :favoriteId")
    fun delete(favoriteId: Int)

    @Query("select * from livingIndexes where favoriteId = :favoriteId and isAlertRequired = 1")
    fun loadAlertLivingIndexes(favoriteId: Int): LiveData<MutableList<LivingIndex>>

    @Query("select * from livingIndexes where favoriteId = :favoriteId")
    fun loadLivingIndexes(favoriteId: Int): LiveData<MutableList<LivingIndex>>

    /**
     * DISTINCT * merges only rows that are equal in every column.
     */
    @Query("select distinct * from livingIndexes where type = :code")
    fun getAllDistinctByType(code: Int): MutableList<LivingIndex>?

    @Query("select * from livingIndexes where favoriteId = :favoriteId")
    fun loadPollens(favoriteId: Int): LiveData<MutableList<LivingIndex>>

    @Query("select count(distinct favoriteId) from livingIndexes")
    fun getDistinctFavoriteIdCount(): Int

    /**
     * min over no rows gives NULL, which is why the Calendar is nullable.
     */
    @Query("select min(announcedTime) from livingIndexes where favoriteId = :favoriteId")
    fun getMinAnnouncedTime(favoriteId: Int): Calendar?

    fun replace(indexes: MutableList<LivingIndex>) {
        // Each favorite in the list is cleared once before the insert, so its old rows don't mix
        // with the new ones.
        indexes
            .distinctBy { it.favoriteId }
            .forEach { delete(it.favoriteId) }
        insert(indexes)
    }
}
