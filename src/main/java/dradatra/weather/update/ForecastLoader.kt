package dradatra.weather.update

import android.content.Context
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.toCalendar
import dradatra.weather.database.favorite.pojo.UpdateInfo
import dradatra.weather.update.parser.SelfParser
import dradatra.weather.update.parser.kma.RadarParser

class ForecastLoader(
    private val info: UpdateInfo,
    context: Context,
    index: Int,
    worker: WeatherUpdateWorker,
    private val classId: Int,
) : () -> Any? {
    /**
     * This constructor defaults to the weekly page, with index 0.
     */
    constructor(info: UpdateInfo, context: Context, worker: WeatherUpdateWorker):
            this(info, context, 0, worker, ForecastLoaderResultKey.ID_WEEK)
    /**
     * The 1h, 3h and fallback branches turn any failure or empty result into null.
     */
    override fun invoke(): Any? = when (classId) {
        ForecastLoaderResultKey.ID_HOUR_1H ->
            try {
                RadarParser.v3HourWeek(2, info.town).also { weekPair ->
                    if (weekPair.first.isEmpty() || weekPair.second.isEmpty()) throw IllegalStateException("Empty v3Hour1hWeek.")
                }
            } catch (e: Exception) {
                null
            }
        ForecastLoaderResultKey.ID_HOUR_3H ->
            try {
                RadarParser.v3HourWeek(0, info.town).also { weekPair ->
                    if (weekPair.first.isEmpty() || weekPair.second.isEmpty()) throw IllegalStateException("Empty v3Hour3hWeek.")
                    // The rainfall correction applies only to the 3h pair, and only after both
                    // lists pass the emptiness check.
                    SelfParser.correctRainfallProbability(weekPair.first)
                }
            } catch (e: Exception) {
                null
            }
        ForecastLoaderResultKey.ID_WEEK -> {
            val locationCode1 = info.loc1.toCode()
            // The station is chosen by the code for loc1.
            val parseURL = "https://www.weather.go.kr/w/forecast/overall/mid-term.do?stnId1=$locationCode1"
            HtmlParser.parse(parseURL)
        }
        else ->
            try {
                RadarParser.v2RssHour(info.town).also { if (it.isEmpty()) throw IllegalStateException("Empty v2Hour1h.") }
            } catch (e: IllegalAccessException) {
                e.message?.toLong()?.toCalendar()
                null
            } catch (e: Exception) {
                null
            }
    }
}

/**
 * Any classId other than these three selects the v2 hourly path.
 */
object ForecastLoaderResultKey {
    const val ID_HOUR_1H = 0
    const val ID_HOUR_3H = 1
    const val ID_WEEK = 2
}
