/*
 * Links home screen widgets, keyed by appWidgetId, to favorites. Inserts use IGNORE, so a
 * conflicting insert is skipped and the stored row is kept, which leaves favoriteId changes to
 * updateFavoriteId. resetFavoriteId points every widget of a favorite at 0.
 */
package dradatra.weather.database.weather

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WidgetDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(widget: Widget)

    @Query("delete from widgets where appWidgetId = :appWidgetId")
    fun delete(appWidgetId: Int)

    @Query("select * from widgets where favoriteId = :favoriteId")
    fun getAll(favoriteId: Int): MutableList<Widget>?

    @Query("select * from widgets where appWidgetId = :appWidgetId")
    fun get(appWidgetId: Int): Widget?

    @Query("select * from widgets")
    fun getAll(): MutableList<Widget>?

    @Query("select count(appWidgetId) from widgets")
    fun getSize(): Int

    /**
     * Runs the same query as getSize.
     */
    @Query("select count(appWidgetId) from widgets")
    fun getCount(): Int

    /**
     * Returns how many widgets were reset, which is 0 if no widget used this favorite.
     */
    @Query("update widgets set favoriteId = 0 where favoriteId = :favoriteId")
    fun resetFavoriteId(favoriteId: Int): Int

    @Query("update widgets set favoriteId = :favoriteId where appWidgetId = :appWidgetId")
    fun updateFavoriteId(appWidgetId: Int, favoriteId: Int)
}
