/*
 * Keeps the nationwide rows as one set, which replace clears and refills.
 */
package dradatra.weather.database.weather

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WholeCountryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(wholeCountries: MutableList<WholeCountry>)

    @Query("delete from wholeCountries")
    fun deleteAll()

    @Query("select * from wholeCountries")
    fun loadAll(): LiveData<MutableList<WholeCountry>?>

    fun replace(wholeCountries: MutableList<WholeCountry>) {
        // Clearing first drops rows that are absent from the new list; a REPLACE insert alone
        // would keep them.
        deleteAll()
        insert(wholeCountries)
    }
}
