/*
 * Reads the addresses table, which holds each place as three levels: loc1, loc2 and loc3. The
 * LiveData queries let a picker step down the levels (loc1, then loc2 for it, then loc3 for the
 * pair) or search all levels at once, while the other queries run synchronously.
 */
package dradatra.weather.database.favorite

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

@Dao
interface AddressDao {
    /**
     * UNION drops duplicates across the branches. A loc1 containing a space appears only when its
     * row's loc2 sorts at or above a space, which an empty loc2 does not. The last branch adds a
     * single empty string if any row has an empty loc2.
     */
    @Query(
        "select distinct loc1 from addresses " +
                "where loc1 not like '% %' " +
                "union select loc1 from addresses where loc2 >= ' '" +
                "union select distinct loc2 from addresses where loc2=''"
    )
    fun loadLoc1s(): LiveData<MutableList<String>>

    /**
     * For rows with an empty loc2, the last branch lifts loc3 up one level: a row (A, '', X) puts
     * both '' and X in the list for loadLoc2s("A").
     */
    @Query(
        "select distinct loc2 from addresses where loc1=:loc1 " +
                "union select loc2 from addresses where loc1=:loc1 and loc2 >= ' '" +
                "union select distinct loc3 from addresses where loc1=:loc1 and loc2=''"
    )
    fun loadLoc2s(loc1: String): LiveData<MutableList<String>>

    @Query("select loc3 from addresses where loc1=:loc1 and loc2=:loc2")
    fun loadLoc3s(loc1: String, loc2: String): LiveData<MutableList<String>>

    /**
     * The pattern is bound as given, so callers add any % wildcards themselves.
     */
    @Query(
        "select distinct loc1 from addresses where loc1 like :pattern " +
                "union select distinct loc2 from addresses where loc2 like :pattern " +
                "union select distinct loc3 from addresses where loc3 like :pattern"
    )
    fun search(pattern: String): LiveData<MutableList<String>>

    @Query("select * from addresses")
    fun getAll(): MutableList<Address>

    @Query("select * from addresses where loc1 not like '% %' and loc2 >= ' '")
    fun getTwoWordLoc2s(): MutableList<Address>

    @Query("select id from addresses where loc1 = :loc1 and loc2 = :loc2 and loc3 = :loc3")
    fun getId(loc1: String, loc2: String, loc3: String): Int

    @Query("select count(id) from addresses")
    fun getCount(): Int
}
