/*
 * Stores dust forecasts grouped by the value of date.getSecond(). Rows where that value is 1 are
 * read by getAnnouncedTimeWeekly, and the other readers exclude them.
 */
package dradatra.weather.database.weather

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.Calendar
import dradatra.library.tools.getSecond

@Dao
interface DustForecastDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(forecasts: MutableList<DustForecast>)

    @Query("delete from dustForecasts where id = :id")
    fun delete(id: Int)

    @Query("select * from dustForecasts")
    fun loadAll(): LiveData<MutableList<DustForecast>?>

    @Query("select * from dustForecasts")
    fun getAll(): MutableList<DustForecast>

    /**
     * run makes the incoming keys the receiver of contains. Every stored row whose
     * date.getSecond() matches one of them is deleted before the insert, so incoming keys {0, 1}
     * clear all stored rows in both groups.
     */
    fun replace(forecasts: MutableList<DustForecast>) {
        forecasts
            .distinctBy { it.date.getSecond() }
            .map { it.date.getSecond() }
            .run { getAll().filter { contains(it.date.getSecond()) } }
            .forEach { delete(it.id) }
        insert(forecasts)
    }

    fun getValidForecastCount(): Int {
        return getAll().count { it.date.getSecond() != 1 && !it.forecast.contains("17시") }
    }

    /**
     * getAll has no ORDER BY, so this takes the first matching row in whatever order SQLite
     * returns the rows.
     */
    fun getAnnouncedTime(): Calendar? {
        return getAll().firstOrNull { it.date.getSecond() != 1 }?.announcedTime
    }

    fun getAnnouncedTimeWeekly(): Calendar? {
        return getAll().firstOrNull { it.date.getSecond() == 1 }?.announcedTime
    }
}
