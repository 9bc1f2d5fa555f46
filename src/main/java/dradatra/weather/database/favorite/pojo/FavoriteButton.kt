/*
 * Value holder for a favorite's id, optional name and enabled flag, with equality and hashing over
 * all three fields.
 */
package dradatra.weather.database.favorite.pojo

class FavoriteButton(
    val favoriteId: Int,
    val name: String?,
    val enabled: Boolean
) {
    override fun toString(): String {
        return "favoriteId: $favoriteId, enabled: $enabled, name: $name"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FavoriteButton) return false

        if (favoriteId != other.favoriteId) return false
        if (enabled != other.enabled) return false
        if (name != other.name) return false

        return true
    }

    /**
     * Hashes favoriteId, then enabled, then name (null counts as 0), the same fields that equals
     * compares, so equal buttons share a hash.
     */
    override fun hashCode(): Int {
        var result = favoriteId
        result = 31 * result + enabled.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }
}
