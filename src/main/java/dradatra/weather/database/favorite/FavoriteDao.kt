/*
 * Room access to the favorites table, where each row is linked to a locations row through
 * address_id. A favorite whose address_id matches no location counts as invalid: getInvalidIds
 * lists those ids, and the enabled listings skip them. A LEFT JOIN filtered on locations.id is not
 * null keeps only the matched rows. Inserts use IGNORE, so a row that conflicts with an existing
 * key is dropped and the stored row is kept.
 */
package dradatra.weather.database.favorite

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import dradatra.weather.database.favorite.pojo.Coordinate
import dradatra.weather.database.favorite.pojo.UpdateInfo

@Dao
interface FavoriteDao {
    @Query("select * from favorites where enabled = 1 order by `order`")
    fun loadAllFavoriteButtons(): LiveData<MutableList<FavoriteButton>>

    /**
     * The return is nullable: it is null when no favorite has this id.
     */
    @Query("select name from favorites where id = :id")
    fun getName(id: Int): String?

    @Query("select nickname from favorites where id = :id")
    fun getLoc3Nickname(id: Int): String

    /**
     * This looks up by locations id, not by favorites id. In SQLite, || with any NULL part makes
     * the whole result NULL.
     */
    @Query("select loc1 || ' ' || loc2 || ' ' || nickname from locations where id = :id")
    fun getFullName(id: Int): String

    @Query(
        "select favorites.id from favorites " +
                "left join locations on locations.id = favorites.address_id " +
                "where locations.id is null"
    )
    fun getInvalidIds(): MutableList<Int>

    @Query(
        "select * from favorites " +
                "left join locations on locations.id = favorites.address_id " +
                "where favorites.enabled = 1 and updateEnabled = 1 and locations.id is not null"
    )
    fun getAllEnabledUpdateInfos(): MutableList<UpdateInfo>

    @Query(
        "select * from favorites " +
                "left join locations on locations.id = favorites.address_id " +
                "where favorites.enabled = 1 and locations.id is not null"
    )
    fun getAllEnabledNames(): MutableList<CoordinateAndName>

    /**
     * favorites.id is qualified because locations also has an id column. The fullName alias names
     * the column that Room maps into IdAndFullName.
     */
    @Query(
        "select favorites.id, loc3 || ' ' || nickname as fullName from favorites " +
                "left join locations on locations.id = favorites.address_id " +
                "where favorites.enabled = 1 and locations.id is not null"
    )
    fun getAllEnabledFullNames(): MutableList<IdAndFullName>

    @Query("select enabled from favorites where id = :favoriteId")
    fun isEnabled(favoriteId: Int): Boolean

    @Query("select * from favorites where id = :id")
    fun getCoordinate(id: Int): Coordinate

    @Query(
        "select * from favorites " +
                "left join locations on locations.id = favorites.address_id where favorites.id = :id"
    )
    fun getUpdateInfo(id: Int): UpdateInfo

    /**
     * The nickname argument is stored in the name column, which is the column getName reads back.
     */
    @Query("update favorites set name = :nickname where id = :id")
    fun setNickname(id: Int, nickname: String)

    @Query("select count(id) from favorites where enabled = 1")
    fun getEnabledCount(): Int

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(favorite: Favorite)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(favorites: MutableList<Favorite>)

    /**
     * A null address_id never equals locations.id, so the row drops out of the joins above.
     */
    @Query("update favorites set address_id = null where address_id = :oldId")
    fun resetAddressId(oldId: Int)
}
