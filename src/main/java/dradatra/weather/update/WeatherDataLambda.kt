package dradatra.weather.update

import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.toCalendar
import dradatra.weather.database.weather.Week
import dradatra.weather.update.parser.airkorea.DustImageParser
import dradatra.weather.update.temp.ApiHubParser
import dradatra.weather.update.temp.KeyLoader
import dradatra.weather.util.toWeatherConditions

/**
 * 300,000 ms is five minutes. A cached week list older than that is fetched again.
 */
private const val REFRESH_INTERVAL = 300_000L

/**
 * classId picks the branch. Ids 0, 4 to 7 and any unknown id return the lazy value unchanged.
 */
class WeatherDataLambda(private val lazyValue: Lazy<*>, private val classId: Int) : Function0<Any?> {
    override operator fun invoke(): Any? {
        when (classId) {
            0 -> return lazyValue.value
            1 -> {
                val pair = DustImageParser.openApi(0)
                val pair2 = DustImageParser.openApi(1)
                // The lazy value must be a Pair of collections, or this cast throws.
                val value = lazyValue.value as Pair<Collection<*>, Collection<*>>
                // openApi(1) items come before the lazy value's items. Second components join in
                // the order openApi(0), openApi(1), lazy value.
                val items = pair2.first + value.first
                val yak = pair.second + pair2.second + value.second
                return items to yak
            }
            2 -> {
                val pair = DustImageParser.mobile(0)
                val pair2 = DustImageParser.mobile(1)
                val value = lazyValue.value as Pair<Collection<*>, Collection<*>>
                val items = pair2.first + value.first
                val yak = pair.second + pair2.second + value.second
                return items to yak
            }
            // The lazy value is the favorite id, used below as the region key into both week maps.
            3 -> return (lazyValue.value as Int).let { favoriteId ->
                val temperatures = ApiHubParser.weekTemperatures
                val temporaryInfos = mutableListOf<Week>()

                System.currentTimeMillis()
                System.currentTimeMillis()

                val states = ApiHubParser.weekStates

                // Refetch when nothing is cached or the last update is at least five minutes old.
                // Updated at 12:00:00, a call at 12:04:59 reuses the cache and one at 12:05:00
                // refetches.
                if (states.isEmpty() || kstCalendar.timeInMillis - ApiHubParser.weekStateUpdatedTime.timeInMillis >= REFRESH_INTERVAL) {
                    val (first, second) = ApiHubParser.Url.weekRange
                    val parser = KeyLoader.parse(
                        1500,
                        "https://apihub.kma.go.kr/api/typ01/url/fct_afs_wl.php?tmfc1=$first&tmfc2=$second&disp=1&help=0&authKey=",
                        "euc-kr"
                    )
                    parser.forEach {
                        // Lines containing "#" are skipped. Every other line must have at least
                        // ten comma fields, or indexing throws.
                        if (!it.contains("#")) {
                            val parsed = it.split(",")
                            val time = parsed[2].toCalendar()
                            val regionId = parsed[4].toInt()

                            // An entry with the same region and time is updated in place, so
                            // repeated fetches do not add duplicates.
                            val forecast = states.getOrPut(regionId) { ArrayList() }
                            val info = forecast.find { it.time == time }
                                ?: Week().apply { forecast.add(this) }
                            info.apply {
                                this.announcedTime = parsed[1].toCalendar()
                                this.time = time
                                this.state = parsed[9]
                                this.weatherConditions = toWeatherConditions(this.state)
                            }
                        }
                    }
                    val values = states.values
                    values.forEach { forecast ->
                        // Keep only the entries of the latest announcement.
                        val lastReported = forecast.distinctBy { it.announcedTime }.maxOf { it.announcedTime }
                        forecast.removeIf { it.announcedTime != lastReported }
                    }
                    // The timestamp is set only after a full parse. If parsing throws, the next
                    // call fetches again.
                    ApiHubParser.weekStateUpdatedTime = kstCalendar
                }

                System.currentTimeMillis()

                // States is complete.
                if (temperatures.isEmpty() || kstCalendar.timeInMillis - ApiHubParser.weekTemperatureUpdatedTime.timeInMillis >= REFRESH_INTERVAL) {
                    val (first, second) = ApiHubParser.Url.weekRange
                    val parser = KeyLoader.parse(
                        1500,
                        "https://apihub.kma.go.kr/api/typ01/url/fct_afs_wc.php?tmfc1=$first&tmfc2=$second&disp=1&help=0&authKey=",
                        "euc-kr"
                    )
                    parser.forEach {
                        if (!it.contains("#")) {
                            val parsed = it.split(",")
                            val time = parsed[2].toCalendar()
                            val regionId = parsed[4].toInt()

                            // Same merge as the states, but it fills only the min and max
                            // temperatures.
                            val forecast = temperatures.getOrPut(regionId) { ArrayList() }
                            val info = forecast.find { it.time == time }
                                ?: Week().apply { forecast.add(this) }
                            info.apply {
                                this.announcedTime = parsed[1].toCalendar()
                                this.time = time
                                this.temperatureMin = parsed[6].toInt()
                                this.temperatureMax = parsed[7].toInt()
                            }
                        }
                    }
                    val values = temperatures.values
                    values.forEach { forecast ->
                        // Keep only the entries of the latest announcement.
                        val lastReported = forecast.distinctBy { it.announcedTime }.maxOf { it.announcedTime }
                        forecast.removeIf { it.announcedTime != lastReported }
                    }
                    ApiHubParser.weekTemperatureUpdatedTime = kstCalendar
                }

                // A favorite missing from either map fails the whole call instead of returning a
                // partial week.
                val state = states[favoriteId] ?: error("Empty week states.")
                val temperature = temperatures[favoriteId] ?: error("Empty week temperatures.")
                // States are paired with temperatures by comparing copyUntilDate of both times. A
                // state with no match is dropped, and the first matching temperature wins.
                temporaryInfos +=
                    state.mapNotNull { week ->
                        temperature.find {
                            week.time.copyUntilDate() == it.time.copyUntilDate()
                        }?.let { temperatureInfo ->
                            val weekInfo = Week(week.id, week.favoriteId, week.announcedTime, week.time, week.state, week.weatherConditions, week.temperatureMin, week.temperatureMax)
                            weekInfo.temperatureMin = temperatureInfo.temperatureMin
                            weekInfo.temperatureMax = temperatureInfo.temperatureMax
                            weekInfo
                        }
                    }

                temporaryInfos
            }
            4 -> return lazyValue.value
            5 -> return lazyValue.value
            6 -> return lazyValue.value
            7 -> return lazyValue.value
            else -> return lazyValue.value
        }
    }
}
