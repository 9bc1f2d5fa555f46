/*
 * Room access to the alarms table. Single-alarm reads, updates and deletes are addressed by
 * favoriteId. The list queries pick enabled alarms that either have a set time (timeNotSet = 0) or
 * have the dust change alert on. Both inserts use REPLACE, so a row whose key already exists is
 * overwritten instead of failing. Methods returning LiveData emit again when the table changes;
 * the rest run synchronously on the calling thread.
 */
package dradatra.weather.database.favorite

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.Calendar

@Dao
interface AlarmDao {
    @Query("select * from alarms where favoriteId = :favoriteId")
    fun load(favoriteId: Int): LiveData<Alarm?>

    @Query("select enabled from alarms where favoriteId = :favoriteId")
    fun isEnabled(favoriteId: Int): Boolean

    /**
     * Returns the number of rows updated, so 0 means the favorite has no alarm row.
     */
    @Query("update alarms set enabled = :enabled where favoriteId = :favoriteId")
    fun setEnabled(favoriteId: Int, enabled: Boolean): Int

    /**
     * Binding a Calendar here relies on a Room type converter for Calendar.
     */
    @Query("update alarms set time = :time where favoriteId = :favoriteId")
    fun setTime(favoriteId: Int, time: Calendar)

    @Query("select time from alarms where favoriteId = :favoriteId")
    fun getTime(favoriteId: Int): Calendar

    @Query("update alarms set " +
            "sound = :sound, " +
            "vibration = :vibration " +
            "where favoriteId = :favoriteId")
    fun setOption(favoriteId: Int, sound: Int, vibration: Int): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(alarm: Alarm)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(alarms: List<Alarm>)

    @Query("delete from alarms where favoriteId = :favoriteId")
    fun delete(favoriteId: Int)

    @Query("select * from alarms where enabled = 1 and timeNotSet = 0")
    fun loadAllEnabledTimeAlarms(): LiveData<MutableList<Alarm>>

    @Query("select * from alarms where enabled = 1 and timeNotSet = 0")
    fun getAllEnabledTimeAlarms(): MutableList<Alarm>

    /**
     * Room fills AlarmInfoJustForContolWarnings from the matching column names of each selected
     * alarm row.
     */
    @Query("select * from alarms where enabled = 1 and isDustChangeAlarmEnabled = 1")
    fun getAllEnabledWarningAlarmInfos(): MutableList<AlarmInfoJustForContolWarnings>

    @Query("select id from alarms where favoriteId = :favoriteId and enabled = 1 and isDustChangeAlarmEnabled = 1")
    fun getDustChangeAlarmId(favoriteId: Int): Int

    @Query("select id from alarms where enabled = 1 and timeNotSet = 0")
    fun getAllTimeAlarmIds(): MutableList<Int>

    @Query("select id from alarms where favoriteId = :favoriteId and enabled = 1 and timeNotSet = 0")
    fun getAllTimeAlarmIds(favoriteId: Int): MutableList<Int>

    /**
     * EXISTS yields 1 or 0, read as true or false, and gives false when the table is empty.
     */
    @Query("select exists (select 1 from alarms where enabled = 1)")
    fun hasEnabledAlarm(): Boolean

    @Query("select count(favoriteId) from alarms where enabled = 1 and favoriteId = :favoriteId")
    fun getEnabledAlarmCount(favoriteId: Int): Int

    @Query("select isDustChangeAlarmEnabled from alarms where favoriteId = :favoriteId")
    fun isDustChangeAlarmEnabled(favoriteId: Int): Boolean

    @Query("delete from alarms")
    fun deleteAll()

    /**
     * Runs the same SQL as delete(favoriteId).
     */
    @Query("delete from alarms where favoriteId = :favoriteId")
    fun deleteAll(favoriteId: Int)
}
