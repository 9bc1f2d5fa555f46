/*
 * Builds request addresses for the weather service's short-term and mid-term endpoints and turns
 * their responses into Hour and Week rows. The week maps and the explanation map are object-level
 * caches keyed by mid-term region code. week() and weekExplain() refill them only when a map is
 * empty or when its update time is at least five minutes old, so all callers share one fetch.
 * week() fills the states before the temperatures and then joins the two by day. shortTermHour()
 * keeps no cache and merges the per-category items of one response into one Hour per forecast
 * time.
 */
package dradatra.weather.update.temp

import android.util.SparseArray
import java.util.Calendar
import java.util.regex.Pattern
import org.json.JSONObject
import dradatra.library.tools.Log
import dradatra.library.tools.containsAny
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.emptyCalendar
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.kstDateFormat
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.weather.database.AddressConverter
import dradatra.weather.database.favorite.pojo.UpdateInfo
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.Now
import dradatra.weather.database.weather.Week
import dradatra.weather.util.toWeatherConditions

/**
 * 300 000 ms, which is five minutes. week() refetches a map once its update time is at least this
 * old.
 */
private const val WEEK_REFRESH_INTERVAL = 300_000L

@Suppress("SpellCheckingInspection")
object ApiHubParser {

    /**
     * Turns a coordinate or the current KST clock into request parameters. Each calendar comes
     * from kstCalendar and is shifted inside apply before it is formatted.
     */
    object Url {

        /**
         * These give base_date and base_time. Both are KST formats, so one instant yields a KST
         * date and time.
         */
        val dateFormat = kstDateFormat("yyyyMMdd")
        val timeFormat = kstDateFormat("HHmm")

        // The URLs end at "authKey=", so whatever is appended to the result becomes that
        // parameter's value.
        private fun vilageFcstUrl(operation: String, calendar: Calendar, lat: Float, lon: Float): String {
            // Projects the coordinate to the service's nx/ny grid cell.
            val grid = NvRegionCode.toGrid(lat, lon)
            // Asks for up to 1000 items in a single page, so items beyond that are not requested.
            return "https://apihub.kma.go.kr/api/typ02/openApi/VilageFcstInfoService_2.0/$operation?pageNo=1&numOfRows=1000&dataType=json&base_date=" +
                    dateFormat.format(calendar.time) + "&base_time=" + timeFormat.format(calendar.time) +
                    "&nx=" + grid.first + "&ny=" + grid.second + "&authKey="
        }

        // Ultra short-term observation. Before minute 10 the previous hour is used, so 10:05
        // becomes 09:55.
        fun shortTermNow(lat: Float, lon: Float) = vilageFcstUrl("getUltraSrtNcst", kstCalendar.apply {
            if (get(Calendar.MINUTE) < 10) add(Calendar.MINUTE, -10)
        }, lat, lon)

        // Ultra short-term forecast. Before minute 25 the previous hour is used. For example 10:20
        // becomes 09:55, while 10:30 stays 10:30.
        fun shortTermHour(lat: Float, lon: Float) = vilageFcstUrl("getUltraSrtFcst", kstCalendar.apply {
            if (get(Calendar.MINUTE) < 25) add(Calendar.MINUTE, -25)
        }, lat, lon)

        // Short-term forecast; base time is the latest hour with hour % 3 == 2.
        fun hour(lat: Float, lon: Float) = vilageFcstUrl("getVilageFcst", kstCalendar.apply {
            // Steps back one hour at a time, at most two steps, and keeps the minutes. For example
            // 13:40 becomes 11:40, and hour 0 wraps to 23 of the previous day.
            while (get(Calendar.HOUR_OF_DAY) % 3 != 2) add(Calendar.HOUR_OF_DAY, -1)
            // Within the first three minutes of such an hour, the previous cycle is used. For
            // example 14:02 becomes 11:02.
            if (get(Calendar.MINUTE) < 3) add(Calendar.HOUR_OF_DAY, -3)
        }, lat, lon)

        // The radar file list of a day (yyyyMMdd) and the radar image of a file's time. Their
        // addresses (RADAR_TIME, RADAR_IMAGE) are defined in no file: no list is fetched.
        val radarTime: (String) -> String? = { null }
        val radarImage: (String) -> String? = { null }

        /**
         * Returns tmfc1 and tmfc2 as yyyyMMddHH strings. Before hour 6 KST the range runs from 18
         * on the previous day to 06 today. From hour 6 on it runs from 06 to 18 today. For
         * example, 04:30 on day 10 gives day 9 at 18 and day 10 at 06.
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

    val obsData = SparseArray<Now>()
    var obsDataUpdatedTime = emptyCalendar

    val obsDataSnowfall = SparseArray<Float>()
    var obsDataSnowfallUpdatedTime = emptyCalendar

    /**
     * Maps a mid-term region code to that region's day entries from its latest announcement.
     * week() fills it and all callers share it.
     */
    val weekStates = HashMap<Int, ArrayList<Week>>()
    var weekStateUpdatedTime = emptyCalendar

    val weekTemperatures = HashMap<Int, ArrayList<Week>>()
    var weekTemperatureUpdatedTime = emptyCalendar

    /**
     * Keyed by the stn_id values of the explanation response and looked up with midTerm().
     */
    val weekExplains = HashMap<Int, String>()
    var weekExplainUpdatedTime = emptyCalendar

    // The mid-term region code of the favorite's loc1, the key of the week maps.
    fun midTerm(info: UpdateInfo) = AddressConverter.Week.toCode(info.loc1)

    /**
     * Returns the joined days for a mid-term region code. It throws IllegalStateException when
     * either map has no entry for the code.
     */
    fun week(code: Int): List<Week> {
        val temperatures = weekTemperatures
        val temporaryInfos = mutableListOf<Week>()

        val states = weekStates

        // New lines are merged into the existing lists, which are never cleared. Older
        // announcements stay until the pruning below.
        if (states.isEmpty() || kstCalendar.timeInMillis - weekStateUpdatedTime.timeInMillis >= WEEK_REFRESH_INTERVAL) {
            val (first, second) = Url.getWeekRange()
            val parser = KeyLoader.parse(
                1500,
                "https://apihub.kma.go.kr/api/typ01/url/fct_afs_wl.php?tmfc1=$first&tmfc2=$second&disp=1&help=0&authKey=",
                "euc-kr"
            )
            parser.forEach {
                // Lines containing "#" are skipped. The rest are comma separated: field 1 is the
                // announcement time, field 2 the target time, field 4 the region code and field 9
                // the state text.
                if (!it.contains("#")) {
                    val parsed = it.split(",")
                    val time = parsed[2].toCalendar()
                    val regionId = parsed[4].toInt()

                    // Entries are matched by target time. A later line for the same time
                    // overwrites the earlier entry's fields instead of adding a row.
                    val forecast = states.getOrPut(regionId) { ArrayList() }
                    val info = forecast.find { it.time == time }
                        ?: Week().apply { forecast.add(this) }
                    info.apply {
                        this.announcedTime = parsed[1].toCalendar()
                        this.time = time
                        this.state = parsed[9]
                        this.weatherConditions = this.state.toWeatherConditions()
                    }
                }
            }
            val values = states.values
            values.forEach { forecast ->
                // Keep only the entries of the latest announcement.
                val lastReported = forecast.distinctBy { it.announcedTime }.maxOf { it.announcedTime }
                forecast.removeIf { it.announcedTime != lastReported }
            }
            // This is stamped only after the parse finishes. If parsing throws, the old time stays
            // and the next call retries.
            weekStateUpdatedTime = kstCalendar
        }

        // States is complete.
        if (temperatures.isEmpty() || kstCalendar.timeInMillis - weekTemperatureUpdatedTime.timeInMillis >= WEEK_REFRESH_INTERVAL) {
            val (first, second) = Url.getWeekRange()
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

                    val forecast = temperatures.getOrPut(regionId) { ArrayList() }
                    val info = forecast.find { it.time == time }
                        ?: Week().apply { forecast.add(this) }
                    info.apply {
                        this.announcedTime = parsed[1].toCalendar()
                        this.time = time
                        // Fields 6 and 7 are read as min and max. toInt throws on a value that is
                        // not an integer, which aborts the refresh and leaves
                        // weekTemperatureUpdatedTime unchanged.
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
            weekTemperatureUpdatedTime = kstCalendar
        }

        // A code missing from either map raises IllegalStateException instead of returning an
        // empty list.
        val state = states[code] ?: error("Empty week states.")
        val temperature = temperatures[code] ?: error("Empty week temperatures.")
        temporaryInfos +=
            state.mapNotNull { week ->
                temperature.find {
                    // A state and a temperature entry pair up when their copyUntilDate values are
                    // equal. A state with no match is left out by mapNotNull.
                    week.time.copyUntilDate() == it.time.copyUntilDate()
                }?.let { temperatureInfo ->
                    val weekInfo = Week(week.id, week.favoriteId, week.announcedTime, week.time, week.state, week.weatherConditions, week.temperatureMin, week.temperatureMax)
                    weekInfo.temperatureMin = temperatureInfo.temperatureMin
                    weekInfo.temperatureMax = temperatureInfo.temperatureMax
                    weekInfo
                }
            }

        return temporaryInfos
    }

    /**
     * Returns the forecast text for the favorite's mid-term code. It returns an empty string when
     * the data has no entry for that code.
     */
    fun weekExplain(info: UpdateInfo): String {
        var explain: String? = null

        val code = midTerm(info)

        // The labeled return lets a cache hit skip the fetch, while both paths reach the single
        // return below.
        kotlin.run {
            val cloneMap = weekExplains

            /** 5분 이내에 받은 주간예보 설명은 다시 받지 않는다. */
            if (cloneMap.isNotEmpty() && kstCalendar.timeInMillis - weekExplainUpdatedTime.timeInMillis < 1000 * 60 * 5) {
                explain = cloneMap[code]
                return@run
            }

            val (start, end) = Url.getWeekRange()
            val urlV = "https://apihub.kma.go.kr/api/typ01/url/fct_afs_ws.php?tmfc1=$start&tmfc2=$end&disp=1&help=0&authKey="
            // The loaded pieces are joined with newlines into one JSON text.
            val responseBody = KeyLoader.parse(1500, urlV, "euc-kr").joinToString("\n")

            JSONObject(responseBody).getJSONArray("fct_afs_ws").run {
                for (i in 0 until length()) {
                    getJSONObject(i).let { jobj ->
                        val stnId = jobj.getInt("stn_id")
                        val textRaw = jobj.getString("wf_sv")
                        // Hollow bullets become filled ones, and runs of two or more spaces or
                        // tabs are removed entirely. A comma at a line end joins the next line, so
                        // "a,\nb" becomes "a, b".
                        val text = textRaw.replace("○", "●").replace(Pattern.compile("[ \\t]{2,}").toRegex(), "").replace(",\n", ", ").replace(", \n", ", ")

                        // Each non-blank trimmed line becomes a paragraph, and paragraphs are
                        // separated by one blank line.
                        val list = text.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
                        // Entries are put without clearing the map, so a code missing from the new
                        // response keeps its older text.
                        cloneMap.put(stnId, list.joinToString("\n\n"))
                    }
                }
            }
            weekExplainUpdatedTime = kstCalendar
            explain = cloneMap[code]
        }

        return explain ?: ""
    }

    /**
     * Each item carries one category for one forecast time. Items are grouped into one Hour per
     * fcstDate plus fcstTime, found by a linear search of the list.
     */
    fun shortTermHour(lat: Float, lon: Float): ArrayList<Hour> {
        val json = JSONObject(KeyLoader.parse(Url.shortTermHour(lat, lon)).joinToString("\n"))
        val items = json.getJSONObject("response").getJSONObject("body").getJSONObject("items").getJSONArray("item")
        val hours = ArrayList<Hour>()
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            val time = toCalendar(item.getString("fcstDate") + item.getString("fcstTime"))
            val hour = hours.find { it.time == time } ?: Hour().also {
                it.time = time
                it.announcedTime = toCalendar(item.getString("baseDate") + item.getString("baseTime"))
                // -1 marks the probability as unset, because no category in this response writes
                // it.
                it.rainfallProbability = -1
                hours.add(it)
            }
            // PTY overwrites state whenever its code maps to a text, and SKY writes only while
            // state is empty. So precipitation wins whichever of the two comes first.
            when (item.getString("category")) {
                "PTY" -> toShortTermPtyState(item.getInt("fcstValue"))?.let { hour.state = it; hour.weatherConditions = it.toWeatherConditions() }
                "REH" -> hour.humidity = item.getInt("fcstValue")
                "RN1" -> hour.rainfall = toRainfall(item.getString("fcstValue"))
                "SKY" -> if (hour.state.isEmpty()) item.getInt("fcstValue").let {
                    // SKY code 1 and code 3 have their own texts, and every other code falls to
                    // 흐림.
                    when (it) {
                        1 -> "맑음"
                        3 -> "구름많음"
                        else -> "흐림"
                    }
                }.let { hour.state = it; hour.weatherConditions = it.toWeatherConditions() }
                "T1H" -> hour.temperature = item.getInt("fcstValue").toFloat()
                "VEC" -> hour.windDirection = toWindDirection(item.getInt("fcstValue"))
                "WSD" -> hour.windSpeed = item.getDouble("fcstValue").toFloat()
            }
        }
        return hours
    }

    /**
     * Returns null for 0, 4 and any other unlisted code, which leaves the hour's state for SKY to
     * fill.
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
     * Examples: "1.0mm 미만" gives 1.0, "30.0~50.0mm" gives 40.0 and "없음" gives 0. Any other text
     * that is not a number makes toFloat throw NumberFormatException.
     */
    fun toRainfall(string: String) = when {
        string.contains("없음") -> 0.0f
        string.containsAny("미만", "이상") -> {
            string
                    .replace("mm", "").replace("이상", "").replace("미만", "").trim().toFloat()
        }
        string.contains("~") -> {
            // average of the range "a~bmm"
            ((string.substring(end = "~").toFloat() + string.substring("~", "m").toFloat()) / 2)
        }
        else -> {
            string.replace("mm", "").toFloat()
        }
    }

    /**
     * Adds half a sector (11.25°) and divides by the 22.5° sector width. For example, 100 gives
     * 4.94, which truncates to 4 for 동. A value of 350 gives index 16, which falls to else like 0
     * does.
     */
    fun toWindDirection(value: Int): String {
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
