/*
 * Holds one favorite's id together with its address values (three location parts, current
 * temperature and state codes, town number and coordinates) as a single value, with string form,
 * equality and hashing over every field.
 */
package dradatra.weather.database.favorite.pojo

/**
 * 업데이트에서 사용하는 즐겨찾기 Address 데이터 모음.
 */
class UpdateInfo(
    val favoriteId: Int,
    val loc1: String,
    val loc2: String,
    val loc3: String,
    val nowTemperature: Int,
    val nowState: Int,
    val town: Long,
    val latitude: Float,
    val longitude: Float
) {
    override fun toString(): String {
        return "favoriteId: $favoriteId, $loc1 $loc2 $loc3, nowTemperature: $nowTemperature, nowState: $nowState, town: $town, latitude: $latitude, longitude: $longitude"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateInfo) return false

        if (favoriteId != other.favoriteId) return false
        if (loc1 != other.loc1) return false
        if (loc2 != other.loc2) return false
        if (loc3 != other.loc3) return false
        if (nowTemperature != other.nowTemperature) return false
        if (nowState != other.nowState) return false
        if (town != other.town) return false
        // Floats are compared with compareTo, so NaN equals NaN and 0.0f differs from -0.0f, which
        // keeps equals consistent with Float.hashCode.
        if (latitude.compareTo(other.latitude) != 0) return false
        if (longitude.compareTo(other.longitude) != 0) return false

        return true
    }

    /**
     * Folds all nine fields in equals order with multiplier 31; Int fields enter directly, town
     * goes in through Long.hashCode and the coordinates through Float.hashCode.
     */
    override fun hashCode(): Int {
        var result = favoriteId
        result = 31 * result + loc1.hashCode()
        result = 31 * result + loc2.hashCode()
        result = 31 * result + loc3.hashCode()
        result = 31 * result + nowTemperature
        result = 31 * result + nowState
        result = 31 * result + town.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        return result
    }
}
