/*
 * Collapses hourly forecast entries into one entry for every third hour of the day (0, 3, 6, ...).
 * to3h() builds three helper lists from the same hourly input, and each holds entries only at
 * those hours. It then assembles a new Hour for each such source hour by matching time against
 * each list. state() aggregates the hours leading up to each slot, windSpeed() looks ahead from
 * the slot, and onTimeValues() copies the slot's own readings unchanged.
 */
package dradatra.weather.update.parser

import java.util.Locale

import dradatra.library.tools.copy
import dradatra.library.tools.hourOfDay
import dradatra.library.tools.joinToNewLine
import dradatra.weather.activity.main.tools.debug.WeatherMergeLogger
import dradatra.weather.database.weather.Hour

object HourConverter {
    fun to3h(src1h: List<Hour>): List<Hour> {
        val stateSrcList = state(src1h)
        val windSrcList = windSpeed(src1h)
        val valuesSrcList = onTimeValues(src1h)

        // Other hours feed the output only through the state and wind aggregates.
        val srcList = src1h.filter { it.time.hourOfDay % 3 == 0 }

        return srcList.map { src ->
            Hour().apply {
                announcedTime = src.announcedTime.copy()
                time = src.time.copy()

                // Matched by time equality; a slot missing from a helper list keeps the fields
                // that a fresh Hour() starts with.
                stateSrcList.firstOrNull { it.time == src.time }?.also {
                    state = it.state
                    weatherConditions = it.weatherConditions
                    rainfallProbability = it.rainfallProbability
                    rainfall = it.rainfall
                    snowfall = it.snowfall
                }

                windSrcList.firstOrNull { it.time == src.time}?.also {
                    windSpeed = it.windSpeed
                }

                // 3시간 간격에서 정확히 있는 경우만
                valuesSrcList.firstOrNull { it.time == src.time }?.also {
                    temperature = it.temperature
                    humidity = it.humidity
                    windDirection = it.windDirection
                }
            }
        }.also {
            // The assembled list goes through SelfParser.correctRainfallProbability, and also
            // returns that same list.
            SelfParser.correctRainfallProbability(it)
        }
    }

    private fun state(list: List<Hour>): List<Hour> {
        val result = mutableListOf<Hour>()

        // Holds the hours since the last slot, so a group runs from the hour after the previous
        // multiple of 3 through the current one (hours 1, 2 and 3 form the 3 o'clock group). Hours
        // after the final multiple of 3 are dropped.
        val targetList = mutableListOf<Hour>()

        for (hour in list) {
            targetList += hour

            if (hour.time.hourOfDay % 3 == 0) {
                val representativeState = findRepresentativeState(targetList)
                // Only hours that share the representative's condition code are checked for
                // lightning text.
                val allConditions = targetList.filter { it.weatherConditions == representativeState.weatherConditions }

                result += Hour().apply {
                    time = hour.time.copy()

                    // Outside of thunder, lightning in any matching hour makes the greatest state text win.
                    state = if (representativeState.weatherConditions != 10 && allConditions.any { it.state.contains("낙뢰") }) {
                        allConditions.maxOf { it.state }
                    } else {
                        representativeState.state
                    }
                    weatherConditions = representativeState.weatherConditions
                    // Probability takes the group maximum, while rainfall and snowfall are summed
                    // through Double: 1.0, 0.5 and 0.0 mm give 1.5 mm.
                    rainfallProbability = targetList.maxOf { it.rainfallProbability }
                    rainfall = targetList.sumOf { it.rainfall.toDouble() }.toFloat()
                    snowfall = targetList.sumOf { it.snowfall.toDouble() }.toFloat()
                }

                targetList.clear()
            }
        }

        return result
    }

    private fun windSpeed(src1h: List<Hour>): List<Hour> {
        val result = mutableListOf<Hour>()
        val history = mutableListOf<String>()

        src1h.forEachIndexed { index, hour ->
            if (hour.time.hourOfDay % 3 == 0) {
                Hour().let { to3h ->
                    to3h.time = hour.time.copy()

                    // Smoothing applies only when at least three more entries follow this index
                    // and the direction isn't "-". The window is this entry plus the next two:
                    // speeds of 2.0, 4.0 and 6.0 m/s average 4.0.
                    to3h.windSpeed = if (index + 3 < src1h.size && hour.windDirection != "-") {
                        src1h.subList(index, index + 3).let { samples ->
                            val average = samples.sumOf { it.windSpeed.toDouble() }.toFloat() / samples.size
                            // max means the speed can only be raised, never lowered, and only
                            // raised values are added to history.
                            java.lang.Float.max(hour.windSpeed, average).also { output ->
                                if (hour.windSpeed != output) {
                                    history += debugFormat.format(hour.time.time) + String.format(Locale.KOREA, "%.1f", output) + " ← " + String.format(Locale.KOREA, "%.1f", hour.windSpeed) + "m/s [${samples.joinToString(" ") { String.format(Locale.KOREA, "%.1f", it.windSpeed) }}]"
                                }
                            }
                        }
                    } else {
                        hour.windSpeed
                    }

                    result += to3h
                }
            }
        }

        // Raised speeds are logged as one newline-joined batch, and nothing is logged when no
        // speed changed.
        if(history.isNotEmpty()) {
            WeatherMergeLogger.put { history.joinToNewLine() }
        }

        return result
    }

    /**
     * Temperature, humidity and direction come from the slot hour alone, without aggregation.
     */
    private fun onTimeValues(src1h: List<Hour>) = src1h.filter { it.time.hourOfDay % 3 == 0 }.map {
        Hour().apply {
            time = it.time.copy()
            temperature = it.temperature
            humidity = it.humidity
            windDirection = it.windDirection
        }
    }
}
