/*
 * Stores dust readings per favorite, read either through LiveData or synchronously. replace swaps
 * in a fresh set of rows for each favorite present in its list.
 */
package dradatra.weather.database.weather

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.Calendar

@Dao
interface DustDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(dusts: MutableList<Dust>)

    @Query("delete from dusts where favoriteId = :favoriteId")
    fun delete(favoriteId: Int)

    @Query("select * from dusts where favoriteId = :favoriteId")
    fun load(favoriteId: Int): LiveData<Dust?>

    @Query("select * from dusts where favoriteId = :favoriteId")
    fun get(favoriteId: Int): Dust?

    @Query("select * from dusts where pm10 = -2 or pm25 = -2")
    fun getAllNoData(): MutableList<Dust>

    @Query("select max(time) from dusts where favoriteId = :favoriteId")
    fun getAnnouncedTime(favoriteId: Int): Calendar?

    @Query("select min(time) from dusts")
    fun getMinAnnouncedTime(): Calendar?

    @Query("select count(distinct favoriteId) from dusts")
    fun getFavoriteIdCount(): Int

    /**
     * Deletes every stored row of each favorite in the list before inserting, so rows missing from
     * the new data don't survive. With favorites 3, 3 and 5, it calls delete(3), then delete(5),
     * then inserts all three rows. An empty list changes nothing.
     */
    fun replace(dusts: MutableList<Dust>) {
        dusts
            .distinctBy { it.favoriteId }
            .forEach { delete(it.favoriteId) }
        insert(dusts)
    }
}
