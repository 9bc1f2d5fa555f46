/*
 * Stores time-stamped rows per favorite and reads them by time range. replace trims old days and
 * overwrites rows at matching times before inserting.
 */
package dradatra.weather.database.weather

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.Calendar
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.getKstCalendar

@Dao
interface YesterdayDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(yesterdays: MutableList<Yesterday>)

    @Query("delete from yesterday where favoriteId = :favoriteId")
    fun delete(favoriteId: Int)

    @Query("delete from yesterday where favoriteId = :favoriteId and time like :date")
    fun deleteAt(favoriteId: Int, date: Calendar)

    /**
     * The comparison is a strict <, so rows exactly at the cutoff stay.
     */
    @Query("delete from yesterday where favoriteId = :favoriteId and time < :date")
    fun deleteUnder(favoriteId: Int, date: Calendar)

    /**
     * BETWEEN includes both start and end.
     */
    @Query("select * from yesterday where favoriteId = :favoriteId and time between :start and :end")
    fun get(favoriteId: Int, start: Calendar, end: Calendar): MutableList<Yesterday>

    fun replace(yesterdays: MutableList<Yesterday>) {
        // For each favorite, the cutoff comes from its earliest incoming time, cut to its date by
        // copyUntilDate. With today as the 10th, an earliest time on the 10th gives the 9th. An
        // earliest time on the 11th also gives the 9th, because dates after today go back two
        // days.
        yesterdays.distinctBy { it.favoriteId }.map { it.favoriteId }.forEach { id ->
            yesterdays.filter { it.favoriteId == id }
                .minOf { it.time }
                .copyUntilDate()
                .apply {
                    add(
                        Calendar.DATE, if (this > getKstCalendar().copyUntilDate())
                            -2 else -1
                    )
                }
                .apply { deleteUnder(id, this) }
        } //가장 이른 날짜의 하루 전(오늘 이후면 이틀 전)보다 오래된 자료를 삭제
        yesterdays.forEach { deleteAt(it.favoriteId, it.time) } //같은 시각의 기존 자료를 미리 삭제
        insert(yesterdays)
    }
}
