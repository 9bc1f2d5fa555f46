/*
 * Stores dust forecast levels and replaces them by group, keyed by date.getSecond(), in the same
 * way as DustForecastDao.
 */
package dradatra.weather.database.weather

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import dradatra.library.tools.getSecond

@Dao
interface DustForecastLevelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(levels: MutableList<DustForecastLevel>)

    @Query("delete from dustForecastLevels where id = :id")
    fun delete(id: Int)

    @Query("select * from dustForecastLevels")
    fun loadAll(): LiveData<MutableList<DustForecastLevel>?>

    @Query("select * from dustForecastLevels")
    fun getAll(): MutableList<DustForecastLevel>

    @Transaction
    fun replace(levels: MutableList<DustForecastLevel>) {
        levels
            .distinctBy { it.date.getSecond() }
            .map { it.date.getSecond() }
            .run { getAll().filter { contains(it.date.getSecond()) } }
            .forEach { delete(it.id) }
        insert(levels)
    }

    fun getForecastCount(): Int {
        return getAll().count { it.date.getSecond() != 1 }
    }
}
