/*
 * Holds one index value of a given type for a favorite, with an announcement time and an optional
 * time, and gives it field-by-field value equality. equals and hashCode cover every constructor
 * field, including the mutable favoriteId, so it must not change while the object sits in a
 * hash-based set or map.
 */
package dradatra.weather.database.weather

import java.util.Calendar

import dradatra.library.tools.toDebug

class LivingIndex(val id: Int, val type: Int, var favoriteId: Int, val announcedTime: Calendar, val time: Calendar?, val value: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LivingIndex) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (favoriteId != other.favoriteId) return false
        if (announcedTime != other.announcedTime) return false
        if (time != other.time) return false
        if (value != other.value) return false

        return true
    }
    override fun hashCode(): Int {
        // Folds fields in declaration order as 31 * result + next, wrapping on Int overflow; id 1
        // and type 2 give 31 * 1 + 2 = 33, and a null time adds 0.
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + favoriteId.hashCode()
        result = 31 * result + announcedTime.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }
    override fun toString(): String = "type: $type, favoriteId: $favoriteId, announcedTime: ${announcedTime.toDebug()}, time: ${time.toDebug()}, value: $value"
}
