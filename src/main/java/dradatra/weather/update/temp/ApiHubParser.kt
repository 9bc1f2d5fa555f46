package dradatra.weather.update.temp

import android.util.SparseArray
import java.util.Calendar
import org.json.JSONObject
import dradatra.library.tools.Log
import dradatra.library.tools.containsAny
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.emptyCalendar
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.kstDateFormat
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.weather.database.weather.Hour
import dradatra.weather.util.toWeatherConditions

/**
 * Builds the request URLs for these public weather services and parses their responses into Hour
 * values.
 */
@Suppress("SpellCheckingInspection")
object ApiHubParser {

    object Url {

        val dateFormat = kstDateFormat("yyyyMMdd")
        val timeFormat = kstDateFormat("HHmm")

        val shortTermNow = { lat: Float, lon: Float ->
            val grid = NvRegionCode.toGrid(lat, lon)
            baseUrl(SHORT_TERM_NOW) + Stamp.getStamp(".shortTermNowStamp") +
                    "&nx=" + grid.first +
                    "&ny=" + grid.second +
                    "base_date=" + dateFormat.format(baseDateAndTime.getCalendar(SHORT_TERM_NOW).time) +
                    "&base_time=" + timeFormat.format(baseDateAndTime.getCalendar(SHORT_TERM_NOW).time)
        }

        val shortTermHour = { lat: Float, lon: Float ->
            val grid = NvRegionCode.toGrid(lat, lon)
            baseUrl(SHORT_TERM_HOUR) + Stamp.getStamp(".shortTermHourStamp") +
                    "&nx=" + grid.first +
                    "&ny=" + grid.second +
                    "base_date=" + dateFormat.format(baseDateAndTime.getCalendar(SHORT_TERM_HOUR).time) +
                    "&base_time=" + timeFormat.format(baseDateAndTime.getCalendar(SHORT_TERM_HOUR).time) +
                    "&pageNo=1" +
                    "&numOfRows=897"
        }

        val hour = { regionCode: String ->
            baseUrl(HOUR) + Stamp.getStamp(".hourStamp") +
                    "&regId=" + regionCode +
                    "&tmfc1=" + baseDateAndTime.getCalendar(HOUR).let {
                // Before 06:00 this uses the previous day at 18:00, otherwise today at 06:00, even
                // late in the evening. A 03:00 call gives yesterday 18:00 and a 14:00 call gives
                // today 06:00.
                if (it.get(Calendar.HOUR_OF_DAY) < 6)
                    it.copyUntilDate().apply {
                        add(Calendar.DATE, -1)
                        set(Calendar.HOUR_OF_DAY, 18)
                    }
                else it.copyUntilDate().apply { set(Calendar.HOUR_OF_DAY, 6) }
            }.run { EEE_MMM_d_HH_mm_ss_zzzz_yyyy(time, "GMT+9:00") }
        }

        /**
         * Every URL built here shares the getUltraSrtNcst operation, a JSON response and numOfRows
         * 891. Only the path segment varies.
         */
        private fun baseUrl(api: String) =
                "http://apis.data.go.kr/1360000/$api/" +
                        "getUltraSrtNcst?" +
                        "serviceKey=" +
                        "ServiceKey.getUltraSrtNcst" +
                        "&dataType=" + "JSON" +
                        "&numOfRows=" + "891"

        val radarTime = {
            baseUrl(RADAR_TIME)
        }

        val radarImage = {
            baseUrl(RADAR_IMAGE)
        }

        /**
         * Returns two yyyyMMddHH stamps. Before 06:00 they are yesterday 18h and today 06h,
         * otherwise today 06h and today 18h. A 04:00 call gives (previous day + "18", same day +
         * "06").
         */
        fun getWeekRange(): Pair<String, String> {
            val calendar = kstCalendar
            // Both halves of the pair are the same formatter instance.
            return with(kstDateFormat("yyyyMMddHH").run { Pair(this, this) }) {
                val am: Calendar
                val pm: Calendar
                if (calendar.get(Calendar.HOUR_OF_DAY) < 6) {
                    am = calendar.copyUntilDate()
                    am.add(Calendar.DATE, -1)
                    am.set(Calendar.HOUR_OF_DAY, 18)
                    pm = calendar.copyUntilDate()
                    pm.set(Calendar.HOUR_OF_DAY, 6)
                } else {
                    am = calendar.copyUntilDate()
                    am.set(Calendar.HOUR_OF_DAY, 6)
                    pm = calendar.copyUntilDate()
                    pm.set(Calendar.HOUR_OF_DAY, 18)
                }
                Pair(first.format(am.time), second.format(pm.time))
            }
        }
    }

    val log = Log("ApiHubParser")

    /**
     * Each cache has a matching UpdatedTime that starts as emptyCalendar. Nothing in this object
     * writes them.
     */
    val obsData = SparseArray<String?>()
    var obsDataUpdatedTime = emptyCalendar

    val obsDataSnowfall = SparseArray<Any?>()
    var obsDataSnowfallUpdatedTime = emptyCalendar

    val weekStates = HashMap<String, String?>()
    var weekStateUpdatedTime = emptyCalendar

    val weekTemperatures = HashMap<String, Temperature?>()
    var weekTemperatureUpdatedTime = emptyCalendar

    val weekExplains = HashMap<String, String?>()
    var weekExplainUpdatedTime = emptyCalendar

    /**
     * Each item carries one category for one forecast time. Items are merged into one Hour per
     * fcstDate+fcstTime, in order of first appearance, using a linear search.
     */
    fun shortTermHour(lat: Float, lon: Float): ArrayList<Hour> {
        val json = JSONObject(KeyLoader.parse(Url.shortTermHour(lat, lon)).joinToString("\n"))
        // org.json throws JSONException if any of these levels is missing, for example in an error
        // response without a body.
        val items = json.getJSONObject("response").getJSONObject("body").getJSONObject("items").getJSONArray("item")
        val hours = ArrayList<Hour>()
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            val time = toCalendar(item.getString("fcstDate") + item.getString("fcstTime"))
            val hour = hours.find { it.time == time } ?: Hour().also {
                it.time = time
                it.announcedTime = toCalendar(item.getString("baseDate") + item.getString("baseTime"))
                // -1 marks the probability as unset, since no category handled here fills it.
                it.rainfallProbability = -1
                hours.add(it)
            }
            when (item.getString("category")) {
                "PTY" -> toShortTermPtyState(item.getInt("fcstValue"))?.let { hour.state = it; hour.weatherConditions = it.toWeatherConditions() }
                "REH" -> hour.humidity = item.getInt("fcstValue")
                "RN1" -> hour.rainfall = toRainfall(item.getString("fcstValue"))
                "SKY" -> if (hour.state.isEmpty()) item.getInt("fcstValue").let {
                    // Any SKY code other than 1 or 3 becomes 흐림.
                    when (it) {
                        1 -> "맑음"
                        3 -> "구름많음"
                        else -> "흐림"
                    }
                }.let { hour.state = it; hour.weatherConditions = it.toWeatherConditions() }
                "T1H" -> hour.temperature = item.getInt("fcstValue")
                "VEC" -> hour.windDirection = toWindDirection(item.getInt("fcstValue"))
                "WSD" -> hour.windSpeed = item.getDouble("fcstValue").toFloat()
            }
        }
        return hours
    }

    /**
     * Codes without a mapping, including 0 and 4, return null and leave the state untouched.
     */
    fun toShortTermPtyState(code: Int) = when (code) {
        1 -> "비"
        2 -> "비/눈"
        3 -> "눈"
        5 -> "빗방울"
        6 -> "빗방울/눈날림"
        7 -> "눈날림"
        else -> null
    }

    /**
     * Examples: "강수없음" gives 0, "1mm 미만" gives 1.0 (the bound itself), "30~50mm" gives 40, and
     * "2.5mm" gives 2.5. Any other text throws NumberFormatException.
     */
    fun toRainfall(string: String) = when {
        string.contains("없음") -> 0.0f
        containsAny(string, "미만", "이상") -> {
            string
                    .replace("mm", "").replace("이상", "").replace("미만", "").trim().toFloat()
        }
        string.contains("~") -> {
            // average of the range "a~bmm"
            ((substring(string, second = "~").toFloat() + substring(string, "~", "m").toFloat()) / 2)
        }
        else -> {
            string.replace("mm", "").toFloat()
        }
    }

    fun toWindDirection(value: Int): String {
        // Sixteen 22.5° sectors, shifted by 11.25 so each one is centred on its direction. 11
        // gives 0 (북), 12 gives 1 (북북동), 348 gives 15, and 349 gives 16, which falls to 북.
        return when (((value + 11.25) / 22.5).toInt()) {
            1 -> "북북동"
            2 -> "북동"
            3 -> "동북동"
            4 -> "동"
            5 -> "동남동"
            6 -> "남동"
            7 -> "남남동"
            8 -> "남"
            9 -> "남남서"
            10 -> "남서"
            11 -> "서남서"
            12 -> "서"
            13 -> "서북서"
            14 -> "북서"
            15 -> "북북서"
            else -> "북"
        }
    }
}
