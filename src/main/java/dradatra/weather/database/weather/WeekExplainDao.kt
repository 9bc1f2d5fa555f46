/*
 * Stores weekly forecast explanations per favorite. load observes a single row, the first match.
 */
package dradatra.weather.database.weather

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WeekExplainDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(weekExplains: MutableList<WeekExplain>)

    @Query("delete from weekExplains where favoriteId = :favoriteId")
    fun delete(favoriteId: Int)

    @Query("select * from weekExplains where favoriteId = :favoriteId")
    fun load(favoriteId: Int): LiveData<WeekExplain?>

    fun replace(weekExplains: MutableList<WeekExplain>) {
        // Removes the stored rows of every favorite in the list before inserting the new ones. An
        // empty list does nothing.
        weekExplains
            .distinctBy { it.favoriteId }
            .forEach { delete(it.favoriteId) }
        insert(weekExplains)
    }
}
