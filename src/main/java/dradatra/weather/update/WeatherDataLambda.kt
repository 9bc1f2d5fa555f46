/*
 * Returns a lazily computed value chosen by an integer selector. Selectors 1 and 2 force the lazy
 * value, which must be a Pair of collections, and merge it with two DustImageParser results
 * fetched for arguments 0 and 1. Every other selector just forces and returns the lazy value.
 */
package dradatra.weather.update

import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.toCalendar
import dradatra.weather.database.weather.Week
import dradatra.weather.update.parser.airkorea.DustImageParser
import dradatra.weather.update.temp.ApiHubParser
import dradatra.weather.update.temp.KeyLoader
import dradatra.weather.util.toWeatherConditions

private const val REFRESH_INTERVAL = 300_000L

class WeatherDataLambda(private val lazyValue: Lazy<*>, private val classId: Int) : Function0<Any?> {
    override operator fun invoke(): Any? {
        when (classId) {
            0 -> return lazyValue.value
            1 -> {
                val pair = DustImageParser.openApi(0)
                val pair2 = DustImageParser.openApi(1)
                // A lazy value that is not a Pair throws ClassCastException here.
                val value = lazyValue.value as Pair<Collection<*>, Collection<*>>
                // Only the second call's first collection is kept, so the first call contributes
                // only its second part; [a] + [b, c] gives the list [a, b, c].
                val items = pair2.first + value.first
                val yak = pair.second + pair2.second + value.second
                return items to yak
            }
            2 -> {
                // Same merge as selector 1, using mobile instead of openApi.
                val pair = DustImageParser.mobile(0)
                val pair2 = DustImageParser.mobile(1)
                val value = lazyValue.value as Pair<Collection<*>, Collection<*>>
                val items = pair2.first + value.first
                val yak = pair.second + pair2.second + value.second
                return items to yak
            }
            // Selectors 3 through 7 behave exactly like the else branch.
            4 -> return lazyValue.value
            5 -> return lazyValue.value
            6 -> return lazyValue.value
            7 -> return lazyValue.value
            else -> return lazyValue.value
        }
    }
}
