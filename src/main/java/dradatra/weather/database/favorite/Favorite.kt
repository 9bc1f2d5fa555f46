/*
 * Room entity for the favorite table: each favorite points to an address row through the indexed
 * address_id column, carries an enabled flag and an optional nickname, and compares by value over
 * all four fields.
 */
package dradatra.weather.database.favorite

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 즐겨찾기 항목
 */
@Entity(tableName = "favorite")
class Favorite {
    /**
     * index
     */
    @PrimaryKey(autoGenerate = true)
    var id = 0

    /**
     * [Address.id]
     */
    @ColumnInfo(name = "address_id", index = true)
    var addressId = 0

    /**
     * 정보 업데이트 여부
     */
    var enabled = false

    /**
     * 지역별칭
     */
    var nickname: String? = null

    override fun toString(): String {
        return "id: $id, addressId: $addressId, enabled: $enabled, nickname: $nickname"
    }

    /**
     * Two favorites are equal only when id, addressId, enabled and nickname all match; nickname
     * uses ==, so two null nicknames count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Favorite) return false

        if (id != other.id) return false
        if (addressId != other.addressId) return false
        if (enabled != other.enabled) return false
        if (nickname != other.nickname) return false

        return true
    }

    /**
     * Hashes the same four fields that equals checks, with multiplier 31 and a null nickname
     * adding 0, so equal favorites get equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + addressId.hashCode()
        result = 31 * result + enabled.hashCode()
        result = 31 * result + (nickname?.hashCode() ?: 0)
        return result
    }
}
