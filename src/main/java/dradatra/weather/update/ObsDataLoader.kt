package dradatra.weather.update

import android.util.SparseArray
import com.kakao.adfit.ads.ba.`oy$$ExternalSyntheticLambda4`
import okio.`Buffer$$ExternalSyntheticBUOutline4`
import dradatra.library.tools.containsAny
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.toCalendar
import dradatra.weather.activity.main.tools.debug.DebugWeatherSource
import dradatra.weather.database.weather.Now
import dradatra.weather.update.temp.ApiHubParser
import dradatra.weather.update.temp.KeyLoader

class ObsDataLoader(
    private val worker: WeatherUpdateWorker,
    private val source: DebugWeatherSource,
    private val classId: Int,
) : () -> Any? {
    /**
     * classId 0 loads observations. Any other value loads the observation filler.
     */
    override fun invoke(): Any? {
        return when (classId) {
            0 -> {
                val obs = source.obs
                // These are lazy, so only the source a branch reads gets loaded.
                val obsXMLv3Lazy = lazy(`oy$$ExternalSyntheticLambda4`(21))
                val obsv3Lazy = lazy(`oy$$ExternalSyntheticLambda4`(22))
                val context = worker.applicationContext
                val sourceNames = listOf("xml", "v3")
                when (obs) {
                    // Source 0 tries xml first. It falls back to v3 on any exception or on an
                    // empty result.
                    0 ->
                        try {
                            (obsXMLv3Lazy.value as SparseArray<*>).also { if (it.size() == 0) throw IllegalStateException("Empty xml obs.") }
                        } catch (e: Exception) {
                            obsv3Lazy.value as SparseArray<*>
                        }
                    1 ->
                        obsXMLv3Lazy.value as SparseArray<*>
                    2 ->
                        obsv3Lazy.value as SparseArray<*>
                    3 -> {
                        // These are shared caches in ApiHubParser. They are updated in place and
                        // returned directly.
                        val obsDataSnowfall = ApiHubParser.obsDataSnowfall
                        val obsData = ApiHubParser.obsData
                        // Observations younger than five minutes are reused
                        if (obsData.size() == 0 || kstCalendar.timeInMillis - ApiHubParser.obsDataUpdatedTime.timeInMillis >= 300000L) {
                            val obsLines = KeyLoader.parse("https://apihub.kma.go.kr/api/typ01/cgi-bin/url/nph-aws2_min?stn=0&disp=1&help=2&authKey=")
                            // Snowfall runs on its own five-minute timer, but it is always
                            // refreshed when the observation cache is empty. It must be filled
                            // before the observation lines below read it.
                            if (obsData.size() == 0 || kstCalendar.timeInMillis - ApiHubParser.obsDataSnowfallUpdatedTime.timeInMillis >= 300000L) {
                                for (line in KeyLoader.parse("https://apihub.kma.go.kr/api/typ01/url/kma_snow1.php?sd=day&help=0&authKey=")) {
                                    // Lines containing "#" are not data rows.
                                    if ("#" !in line) {
                                        val values = line.split(",").map { it.trim() }
                                        val stationId = values[1].toInt()
                                        var snowfall = values[6].toFloat()
                                        // "!(x > 0)" also catches NaN. So 0, negative values and
                                        // NaN are all stored as -1.
                                        if (!(snowfall > 0f)) snowfall = -1f
                                        obsDataSnowfall.put(stationId, snowfall)
                                    }
                                }
                                ApiHubParser.obsDataSnowfallUpdatedTime = kstCalendar
                            }
                            for (line in obsLines) {
                                // Lines containing "===" or " = " are not data rows.
                                if (!line.containsAny("===", " = ")) {
                                    // Columns used: 0 time, 1 station, 2 wind direction, 3 wind
                                    // speed, 8 temperature, 13 rainfall, 14 humidity.
                                    val values = line.split(",")
                                    val stationId = values[1].toInt()
                                    val now = Now()
                                    now.announcedTime = toCalendar(values[0])
                                    now.updatedTime = kstCalendar
                                    now.temperature = values[8].toFloat()
                                    var rainfall = values[13].toFloat()
                                    if (!(rainfall > 0f)) rainfall = -1f
                                    now.rainfall = rainfall
                                    // Stations missing from the snowfall table get -1.
                                    now.snowfall = obsDataSnowfall.get(stationId) ?: -1f
                                    now.humidity = values[14].toFloat().toInt()
                                    now.windSpeed = values[3].toFloat()
                                    now.windDirection = ApiHubParser.toWindDirection(values[2].toFloat().toInt())
                                    obsData.put(stationId, now)
                                }
                            }
                            // The timestamp is written only after every line parses. If parsing
                            // throws, the next call fetches again.
                            ApiHubParser.obsDataUpdatedTime = kstCalendar
                        }
                        obsData
                    }
                    else -> {
                        `Buffer$$ExternalSyntheticBUOutline4`.m("Wrong source for obs data.")
                        null
                    }
                }
            }
            else -> {
                val obsFiller = source.obsFiller
                val obsFiller3Lazy = lazy(`oy$$ExternalSyntheticLambda4`(23))
                val obsFiller2Lazy = lazy(`oy$$ExternalSyntheticLambda4`(24))
                val context = worker.applicationContext
                val sourceNames = listOf("v3", "v2")
                when (obsFiller) {
                    // Source 0 tries v3 and falls back to v2 on an exception or an empty result.
                    // If v2 is also empty, the result is null.
                    0 ->
                        try {
                            (obsFiller3Lazy.value as SparseArray<*>).also { if (it.size() == 0) throw IllegalStateException("Empty v3 obs.") }
                        } catch (e: Exception) {
                            val fallback = obsFiller2Lazy.value as SparseArray<*>
                            if (fallback.size() == 0) {
                                `Buffer$$ExternalSyntheticBUOutline4`.m("Empty v2 obs.")
                                null
                            } else {
                                fallback
                            }
                        }
                    1 ->
                        obsFiller3Lazy.value as SparseArray<*>
                    2 ->
                        obsFiller2Lazy.value as SparseArray<*>
                    else -> {
                        `Buffer$$ExternalSyntheticBUOutline4`.m("Wrong source for obs data filler.")
                        null
                    }
                }
            }
        }
    }
}
