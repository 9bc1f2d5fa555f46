/*
 * Combines an alarm id, a favorite id and three location parts into one value that is compared,
 * hashed and printed by all five fields.
 */
package dradatra.weather.database.favorite.pojo

class WarningAlarmInfo(
    val alarmId: Int,
    val favoriteId: Int,
    val loc1: String,
    val loc2: String,
    val loc3: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WarningAlarmInfo) return false

        if (alarmId != other.alarmId) return false
        if (favoriteId != other.favoriteId) return false
        if (loc1 != other.loc1) return false
        if (loc2 != other.loc2) return false
        if (loc3 != other.loc3) return false

        return true
    }

    /**
     * Starts from alarmId, then adds favoriteId and the three location hashes, multiplying by 31
     * at each step and covering exactly the fields that equals checks.
     */
    override fun hashCode(): Int {
        var result = alarmId
        result = 31 * result + favoriteId
        result = 31 * result + loc1.hashCode()
        result = 31 * result + loc2.hashCode()
        result = 31 * result + loc3.hashCode()
        return result
    }

    override fun toString(): String {
        return "WarningAlarmInfo(alarmId=$alarmId, favoriteId=$favoriteId, loc1=$loc1, loc2=$loc2, loc3=$loc3)"
    }
}
