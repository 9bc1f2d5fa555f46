package dradatra.weather.update

import org.json.JSONObject
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.toCalendar
import dradatra.weather.activity.main.tools.debug.DebugWeatherSource
import dradatra.weather.database.favorite.pojo.UpdateInfo
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.Now
import dradatra.weather.update.temp.ApiHubParser
import dradatra.weather.update.temp.KeyLoader
import dradatra.weather.util.toWeatherConditions

/**
 * classId 0 builds the current Now. Any other id returns the hourly data.
 */
class ShortTermLambda(private val worker: WeatherUpdateWorker, private val info: UpdateInfo, private val source: DebugWeatherSource, private val shortTermLazy: Lazy<*>, private val classId: Int) : Function0<Any?> {
    override operator fun invoke(): Any? {
        when (classId) {
            0 -> {
                val shortTermNow = source.shortTermNow
                // Both are lazy, so only the source chosen below is computed. The fallback never
                // runs when the primary succeeds.
                val nowLazy = lazy(UpdateInfoLambda(info, 2))
                val fallbackNowLazy = lazy(UpdateInfoLambda(info, 3))
                val now: Now = when (shortTermNow) {
                    // Source 0 tries the primary and falls back on any Exception. Sources 1 and 2
                    // use only one of them and let failures propagate.
                    0 -> try {
                        nowLazy.value as Now
                    } catch (e: Exception) {
                        fallbackNowLazy.value as Now
                    }
                    1 -> nowLazy.value as Now
                    2 -> fallbackNowLazy.value as Now
                    3 -> {
                        val latitude = info.latitude
                        val longitude = info.longitude
                        System.currentTimeMillis()
                        val json = KeyLoader.parse(url = ApiHubParser.Url.shortTermNow(latitude, longitude)).joinToString("\n")
                        // A missing response, body, items or item key throws.
                        val items = JSONObject(json).getJSONObject("response")
                            .getJSONObject("body").getJSONObject("items").getJSONArray("item")
                        val result = Now()
                        for (index in 0 until items.length()) {
                            val item = items.getJSONObject(index)
                            // Unknown categories are ignored. A PTY value that maps to null leaves
                            // the state empty.
                            when (item.getString("category")) {
                                "PTY" -> ApiHubParser.toShortTermPtyState(item.getInt("obsrValue"))?.let { state ->
                                    result.state = state
                                    result.weatherConditions = toWeatherConditions(state)
                                }
                                "REH" -> result.humidity = item.getInt("obsrValue")
                                "T1H" -> {
                                    result.temperature = item.getDouble("obsrValue").toFloat()
                                    // baseDate and baseTime are joined into one string before
                                    // being parsed as the announced time.
                                    result.announcedTime = (item.getString("baseDate") + item.getString("baseTime")).toCalendar()
                                    result.updatedTime = kstCalendar
                                }
                                "VEC" -> result.windDirection = ApiHubParser.toWindDirection(item.getInt("obsrValue"))
                                "WSD" -> result.windSpeed = item.getDouble("obsrValue").toFloat()
                            }
                        }
                        result
                    }
                    else -> error("Wrong source for short term now.")
                }
                val hourLambda = ShortTermLambda(worker, info, source, shortTermLazy, 1)
                // Without a current state, the first hourly forecast supplies it.
                if (now.state.isEmpty()) {
                    // This throws if the hourly list is empty.
                    val hour = (hourLambda.invoke() as List<*>).first() as Hour
                    now.state = hour.state
                    now.weatherConditions = hour.weatherConditions
                }
                return now
            }
            else -> {
                val shortTermHour = source.shortTermHour
                val hourLazy = lazy(UpdateInfoLambda(info, 4))
                return when (shortTermHour) {
                    // The first value of shortTermLazy is used when present. A null pair or a null
                    // first value falls back to hourLazy.
                    0 -> (shortTermLazy.value as Pair<*, *>?)?.first ?: hourLazy.value
                    1 -> hourLazy.value
                    2 -> ApiHubParser.shortTermHour(info.latitude, info.longitude)
                    else -> error("Wrong source for short term hour.")
                }
            }
        }
    }
}
