/*
 * Holds one air-quality reading of six substances and rates each one from 0 to 3, or -1 when its
 * reading is -1, against the threshold tables in the companion object. It then picks one substance
 * as the worst. The level fields, worstSubstance and worstLevel are plain vars that only
 * updateLevel sets, so it must be called again whenever a reading changes. The pm10 and pm25
 * thresholds depend on a table index passed in as air, while the gas thresholds are fixed.
 * Equality and hashing use only the constructor values, so levels and ui fields never affect them.
 */
package dradatra.weather.database.weather

import android.util.SparseIntArray
import java.util.Calendar
import dradatra.library.tools.getEmptyCalendar
import dradatra.library.tools.toDebug

data class Dust(val id: Int,
           var favoriteId: Int,
           var announcedTime: Calendar,
           var pm10: Int,
           var pm25: Int,
           var o3: Float,
           var no2: Float,
           var co: Float,
           var so2: Float) {

    /**
     * air picks the pm10/pm25 table and must be 0 or 1, since any other key makes the !! lookups
     * in standard throw. For example, pm10 = 50 gives level 2 with air 0 (above 20 and 45, not
     * above 75) but level 1 with air 1 (above 30, not above 80).
     */
    fun updateLevel(air: Int, strict: Boolean) {
        // Each bound is inclusive, so a value equal to a level's threshold stays at that level.
        // For example, o3 0.09 is level 1, while 0.1 is level 2.
        fun calculateLevel(item: Int, value: Float): Int {
            if (value == -1f) {
                return -1
            }
            if (value <= standard(item, 0)) {
                return 0
            }
            if (value <= standard(item, 1)) {
                return 1
            }
            if (value <= standard(item, 2)) {
                return 2
            }
            return 3
        }

        // Same inclusive rule as calculateLevel, but with whole-number pm readings and thresholds
        // that depend on air.
        pm10Level = if (pm10 == -1) -1
        else if (pm10 <= standard(0, 0, air)) 0
        else if (pm10 <= standard(0, 1, air)) 1
        else if (pm10 <= standard(0, 2, air)) 2 else 3
        pm25Level = if (pm25 == -1) -1
        else if (pm25 <= standard(1, 0, air)) 0
        else if (pm25 <= standard(1, 1, air)) 1
        else if (pm25 <= standard(1, 2, air)) 2 else 3
        o3Level = calculateLevel(2, o3)
        no2Level = calculateLevel(3, no2)
        coLevel = calculateLevel(4, co)
        so2Level = calculateLevel(5, so2)

        // Keys 0 to 5 follow the same substance numbering as standard, and every key is filled, so
        // no lookup below falls back to SparseIntArray's default of 0.
        val levels = SparseIntArray().apply {
            append(0, pm10Level)
            append(1, pm25Level)
            append(2, o3Level)
            append(3, no2Level)
            append(4, coLevel)
            append(5, so2Level)
        }
        // In strict mode the worse of pm10 and pm25 wins unless a gas reaches a high level or both are missing
        worstSubstance = if (strict) {
            // Example: with pm10Level 1, pm25Level 2 and o3Level 2, no gas condition holds, so
            // pm25 (1) wins even though o3 ties it. A pm tie picks pm10.
            if (levels[2] == 3 || levels[3] >= 2 || levels[4] >= 2 || levels[5] >= 2 || (levels[0] == -1 && levels[1] == -1)) getWorstSubstance(levels) else if (levels[0] >= levels[1]) 0 else 1
        } else {
            getWorstSubstance(levels)
        }
        // Reads the level of the chosen substance, so in strict mode worstLevel can be lower than
        // a gas's level.
        worstLevel = levels[worstSubstance]
    }

    companion object {
        /**
         * Each map gives the upper bound for levels 0, 1 and 2, and anything above the level 2
         * bound is level 3.
         */
        private val PM10_STANDARD_WHO = mapOf(0 to 20, 1 to 45, 2 to 75)
        private val PM10_STANDARD_KME = mapOf(0 to 30, 1 to 80, 2 to 150)
        private val PM25_STANDARD_WHO = mapOf(0 to 10, 1 to 15, 2 to 37)
        private val PM25_STANDARD_KME = mapOf(0 to 15, 1 to 35, 2 to 75)
        /**
         * The outer key is the air/site index passed to updateLevel and standard.
         */
        private val PM10_STANDARD = mapOf(0 to PM10_STANDARD_WHO, 1 to PM10_STANDARD_KME)
        private val PM25_STANDARD = mapOf(0 to PM25_STANDARD_WHO, 1 to PM25_STANDARD_KME)
        private val O3_STANDARD = mapOf(0 to 0.03f, 1 to 0.09f, 2 to 0.15f)
        private val NO2_STANDARD = mapOf(0 to 0.03f, 1 to 0.06f, 2 to 0.2f)
        private val CO_STANDARD = mapOf(0 to 2f, 1 to 9f, 2 to 15f)
        private val SO2_STANDARD = mapOf(0 to 0.02f, 1 to 0.05f, 2 to 0.15f)

        // item 0: pm10, 1: pm25
        fun standard(item: Int, level: Int, site: Int): Int {
            // A site outside 0 or 1, or a level outside 0 to 2, makes a !! lookup throw instead of
            // returning a value.
            return when (item) {
                0 -> PM10_STANDARD[site]!![level]!!
                1 -> PM25_STANDARD[site]!![level]!!
                else -> error("Substance is wrong: $item")
            }
        }

        /**
         * Gas thresholds for items 2 to 5. Any other item throws IllegalStateException with an
         * empty message.
         */
        fun standard(item: Int, level: Int): Float {
            return when (item) {
                2 -> O3_STANDARD[level]!!
                3 -> NO2_STANDARD[level]!!
                4 -> CO_STANDARD[level]!!
                5 -> SO2_STANDARD[level]!!
                else -> error("")
            }
        }

        /**
         * The when branches are checked in order, so a tie goes to the lowest index. For example,
         * levels 1, 3, 3, 0, 0, 0 give 1. A -1 can only win when all six are -1, which returns 0.
         */
        fun getWorstSubstance(levels: SparseIntArray): Int {
            val max = listOf(levels[0], levels[1], levels[2], levels[3], levels[4], levels[5]).maxOrNull()!!
            return when (max) {
                levels[0] -> 0
                levels[1] -> 1
                levels[2] -> 2
                levels[3] -> 3
                levels[4] -> 4
                levels[5] -> 5
                else -> error("Wrong substance.")
            }
        }
    }

    /**
     * These stay 0 until updateLevel runs, so they can look like a real level 0 before that.
     */
    var pm10Level: Int = 0
    var pm25Level: Int = 0
    var o3Level: Int = 0
    var no2Level: Int = 0
    var coLevel: Int = 0
    var so2Level: Int = 0
    var worstSubstance: Int = 0
    var worstLevel: Int = 0

    var uiState: Int = 0
    var uiStateBackground: Int = 0
    var uiStateGuide: Int = 0
    var uiAnnouncedTime: String? = null

    /**
     * Every reading is set to -1. After updateLevel, all levels are -1 and, in either mode,
     * worstSubstance is 0 with worstLevel -1.
     */
    constructor(): this(0, 0, getEmptyCalendar(), -1, -1, -1f, -1f, -1f, -1f)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Dust) return false

        if (id != other.id) return false
        if (favoriteId != other.favoriteId) return false
        if (announcedTime != other.announcedTime) return false
        if (pm10 != other.pm10) return false
        if (pm25 != other.pm25) return false
        if (o3.compareTo(other.o3) != 0) return false
        if (no2.compareTo(other.no2) != 0) return false
        if (co.compareTo(other.co) != 0) return false
        if (so2.compareTo(other.so2) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash follows the same field order and the same fields as equals, so equal objects
        // give equal hashes.
        var result = id.hashCode()
        result = 31 * result + favoriteId
        result = 31 * result + announcedTime.hashCode()
        result = 31 * result + pm10
        result = 31 * result + pm25
        result = 31 * result + o3.hashCode()
        result = 31 * result + no2.hashCode()
        result = 31 * result + co.hashCode()
        result = 31 * result + so2.hashCode()
        return result
    }

    override fun toString(): String {
        // The id and all computed or ui fields are left out.
        return "favoriteId: $favoriteId, announcedTime: ${announcedTime.toDebug()}, pm10: $pm10, pm25: $pm25, o3: $o3, no2: $no2, co: $co, so2: $so2"
    }
}
