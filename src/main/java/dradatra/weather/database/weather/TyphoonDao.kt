/*
 * Holds the current typhoon rows, which replace swaps out as a whole.
 */
package dradatra.weather.database.weather

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface TyphoonDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(typhoons: MutableList<Typhoon>)

    @Query("delete from typhoons")
    fun deleteAll()

    @Query("select * from typhoons")
    fun loadAll(): LiveData<MutableList<Typhoon>?>

    /**
     * SQLite fills the columns of each `order` group from one of its rows, then sorts the groups
     * by time.
     */
    @Query("select * from typhoons group by `order` order by time")
    fun getAllDistinctByOrder(): MutableList<Typhoon>

    /**
     * Runs as one transaction, so readers never see the table empty between the delete and the
     * insert.
     */
    @Transaction
    fun replace(typhoons: MutableList<Typhoon>) {
        deleteAll()
        insert(typhoons)
    }
}
