/*
 * Scrapes the national weather service's pages, RSS and XML feeds and JSON endpoints, plus API hub
 * text lists, and turns them into the app's weather models: current observations, hourly and daily
 * forecasts, typhoon tracks, warnings, living indexes and radar, satellite or typhoon images. Most
 * functions fetch lines through HtmlParser and walk them in order. A few flags, column counters or
 * the most recently added model decide where each matched value goes. Empty results mostly log
 * through kLog and return null, while stale data or an unknown source selector throws. The
 * observation loaders pick a private fetcher by the debug source, and the hub branch caches into
 * ApiHubParser's shared arrays.
 */
package dradatra.weather.update.parser.kma

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.SparseArray
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.containsAll
import dradatra.library.tools.containsAny
import dradatra.library.tools.copy
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.getEmptyCalendar
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.kstDateFormat
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.library.tools.toDebug
import dradatra.library.tools.toFloatIfValid
import dradatra.weather.activity.main.tools.debug.DebugWeatherSource
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.LivingIndex
import dradatra.weather.database.weather.Now
import dradatra.weather.database.weather.Typhoon
import dradatra.weather.database.weather.Warning
import dradatra.weather.database.weather.Week
import dradatra.weather.database.weather.WholeCountry
import dradatra.weather.database.weather.pojo.Image
import dradatra.weather.update.temp.ApiHubParser
import dradatra.weather.update.temp.KeyLoader
import dradatra.weather.util.toWeatherConditions
import java.io.StringReader
import java.net.URL
import java.util.Calendar

sealed class RadarParser {

    object Url {
        /**
         * Maps a scope index to the radar page's scope query value; v3 looks the index up here,
         * and only 0 and 1 have entries.
         */
        @JvmField
        val SCOPE_VALUES = mapOf(
            0 to "SFC-HSR",
            1 to "LNG"
        )

        @JvmField
        val toV1ImageUrl: (String) -> String = { fileNo ->
            "https://data.kma.go.kr/cmmn/mapUtl/initMap9.do?fileNo=$fileNo"
        }

        @JvmField
        val v3: (Int) -> String = { scope ->
            "https://www.weather.go.kr/w/weather/radar.do?scope=${SCOPE_VALUES[scope]}"
        }
    }

    /**
     * Holds one Log per parser name as JVM static fields so Java callers can share them; kLog
     * below writes warnings through log.
     */
    companion object {

        @JvmField
        val kmaDustLog = Log("KmaDustParser")

        @JvmField
        val livingIndexLog = Log("LivingIndexParser")

        @JvmField
        val observationFillerLog = Log("ObservationDataFiller")

        @JvmField
        val observationParserLog = Log("ObservationDataParser")

        @JvmField
        val log = Log("RadarParser")

        // Records a parse that found nothing.
        private fun kLog(message: String) = log.w(message)

        @JvmField
        val satelliteLog = Log("SatelliteParser")

        @JvmField
        val shortTermLog = Log("ShortTermParser")

        @JvmField
        val typhoonLog = Log("TyphoonParser")

        @JvmField
        val warningLog = Log("WarningParser")

        @JvmField
        val forecastLog = Log("WeatherForecastParser")

        /**
         * Reads the observation table of the AWS page for one location and returns the filled Now
         * with the local weather sentence, which is null when no paragraph matched. Each line goes
         * to the first branch whose markers it contains, so a cell holding both ℃ and % counts as
         * temperature, and reading stops at the first </table>. Fields whose text fails
         * toFloatIfValid or toIntOrNull keep Now's defaults.
         */
        @JvmStatic
        fun aws(latitude: Float, longitude: Float, weatherTime: Long): Pair<Now, String?> {
            System.currentTimeMillis()
            val awsUrl = "https://www.weather.go.kr/w/wnuri-fct2021/main/current-aws.do?code=${weatherTime}&lat=${latitude}&lon=${longitude}&unit=m%2Fs"

            val now = Now()
            var localWeather: String? = null
            for (line in HtmlParser.parse(awsUrl, timeout = 1000)) {
                // 로컬날씨
                if (line.containsAll("<p>", "</p>") && !line.containsAny("※", ".</p>")) {
                    // A paragraph with no ※ note that does not end in '.</p>' is taken as the
                    // local weather text; a later matching line replaces an earlier one.
                    localWeather = line.removeHtmlTag().trim()
                }
                // 발표, 갱신시간
                else if (line.contains("현재</strong>")) {
                    val kstTime = getKstCalendar()
                    // The page stamp carries no year, so the current KST year is prepended to its
                    // digits before parsing.
                    val announcedTime = "${kstTime[Calendar.YEAR]}${line.numberOnly()}".toCalendar()
                    // A stamp that lands after today belongs to last year: read in early January,
                    // a late-December stamp would otherwise fall in the coming December, so one
                    // year is taken off.
                    if (kstTime.copyUntilDate() < announcedTime.copyUntilDate()) {
                        announcedTime.add(Calendar.YEAR, -1)
                    }
                    now.announcedTime = announcedTime
                    // updatedTime records when this parse ran, apart from the page's own
                    // announcement time.
                    now.updatedTime = kstTime
                }
                // 기온, 체감온도
                else if (line.containsAll(*arrayOf("℃", "<td>", "</td>"))) {
                    // Text before the first '(' is the temperature and text after the last '(' the
                    // wind chill, so '<td>12.3℃ (10.1℃)</td>' yields 12.3 and 10.1; without a
                    // parenthesis both reads use the same text.
                    line.split("(").let {
                        it.first().removeHtmlTag().replace("℃", "").toFloatIfValid()?.also { temperature ->
                            now.temperature = temperature
                        }
                        it.last().removeHtmlTag().replace("℃", "").replace("(", "").replace(")", "").toFloatIfValid()?.also { windChill ->
                            now.windChill = windChill
                        }
                    }
                }
                // 풍향, 풍속
                else if (line.containsAll(*arrayOf("m/s", "<td>", "</td>"))) {
                    // The cell is split on spaces: the first piece is the wind direction and the
                    // last, with m/s removed, the speed.
                    line.split(" ").let {
                        now.windDirection = it.first().removeHtmlTag()
                        it.last().removeHtmlTag().replace("m/s", "").toFloatIfValid()?.also { windSpeed ->
                            now.windSpeed = windSpeed
                        }
                    }
                }
                // 습도
                else if (line.containsAll(*arrayOf("%", "<td>", "</td>"))) {
                    // Only the digits of the line are kept, so a cell showing 65% gives humidity
                    // 65.
                    line.numberOnly().toIntOrNull()?.also { humidity ->
                        now.humidity = humidity
                    }
                }
                // 강수량
                else if (line.containsAll(*arrayOf("mm", "<td>", "</td>"))) {
                    line.removeHtmlTag().replace("mm", "").toFloatIfValid()?.also { rainfall ->
                        now.rainfall = rainfall
                    }
                }
                // 적설
                else if (line.containsAll(*arrayOf("cm", "<td>", "</td>"))) {
                    line.removeHtmlTag().replace("cm", "").toFloatIfValid()?.also { snowfall ->
                        now.snowfall = snowfall
                    }
                }
                else if (line.contains("</table>")) {
                    break
                }
            }
            return Pair(now, localWeather)
        }

        /**
         * Finds the first line containing both chartKey and data-data, parses the text between
         * '="[' and ']"><' as a JSON array and converts each element, read as a string, through
         * lambda. Returns null after a warning when no line matches; a malformed array or a
         * failing lambda throws to the caller.
         */
        @JvmStatic
        fun map(chartLines: ArrayList<String>, chartKey: String, lambda: (String) -> Any): ArrayList<Any>? {
            // The return inside apply leaves map with the built list, so the elvis branch runs
            // only when no line matched.
            chartLines.firstOrNull { it.containsAll(chartKey, "data-data") }?.apply {
                val datas = JSONArray(substring("=\"[", "]\"><"))
                return ArrayList<Any>().apply {
                    for (i in 0 until datas.length()) {
                        add(lambda.invoke(datas.getString(i)))
                    }
                }
            } ?: kLog("Fail to find chart data.")
            return null
        }

        /**
         * Copies the name and the current temperature, state and conditions of now into a
         * WholeCountry whose other constructor values are zero or empty.
         */
        @JvmStatic
        fun toWholeCountry(name: String, now: Now) = WholeCountry(0, "", 0f, "", 0).apply {
            this.name = name
            temperature = now.temperature
            state = now.state
            weatherConditions = now.weatherConditions
        }

        /**
         * Normalizes warning text gathered by v3_2: joins a split 없 음, drops raw newlines, turns
         * every o, ○ and O into a hyphen, turns the @ markers made by trimLine into newlines and
         * collapses runs of three or four newlines into one blank line. It then gives the special
         * sea area and notes headers lines of their own and puts a blank line before each advisory
         * or warning item.
         */
        @JvmStatic
        fun String.trimContent() = this
            .replace("없 음", "없음")
            .replace("\n", "")
            .replace("o", "-") // 소문자
            .replace("○", "-") // 특수문자
            .replace("O", "-") // 대문자
            .replace("@@@", "@@")
            .replace("@", "\n")
            .replace("\n(", "\n\n(")
            .replace("\n\n\n\n", "\n\n")
            .replace("\n\n\n", "\n\n")
            .let {
                var content = it

                // 특정관리해역 단독 라인으로
                if (content.contains("특정관리해역") && !content.contains("\n\n<특정관리해역")) {
                    // The sea area header is first pulled up onto the previous line and then given
                    // a blank line before it, so it ends with exactly one; text already in that
                    // form is left alone.
                    content = content
                        .replace("\n<특정관리해역", "<특정관리해역")
                        .replace("<특정관리해역", "\n\n<특정관리해역")
                }

                // 참고사항 단독 라인으로
                if (content.contains("<참고사항>")) {
                    // The same check runs twice because each pass adds one newline before every
                    // notes header: a header with no newline before it gains two, one already
                    // after a single newline gains one.
                    if (!content.contains("\n\n<참고사항>")) {
                        content = content.replace("<참고사항", "\n<참고사항")
                    }
                    if (!content.contains("\n\n<참고사항>")) {
                        content = content.replace("<참고사항", "\n<참고사항")
                    }
                    // A newline is forced after the notes header when none follows it.
                    if (!content.contains("<참고사항>\n")) {
                        content = content.replace("참고사항>", "참고사항>\n")
                    }
                    // The earlier '\n(' to '\n\n(' step would leave a blank line between the notes
                    // header and a following parenthesis; this removes it again.
                    content = content.replace("참고사항>\n\n(", "참고사항>\n(")
                }

                content
            }
            .let {
                // Splits the text as it stood before this step; each line after the first that
                // holds both '-' and ':' and names 주의보 or 경보 gives its text before ':' as an item
                // header.
                var content = it
                // 주의보, 경보 항목은 줄을 띄워서 구분
                it.split("\n").forEachIndexed { index, s ->
                    if (index > 0 && s.containsAll("-", ":") && s.containsAny("주의보", "경보")) {
                        val header = s.substring(end = ":")
                        // replace inserts a newline before every occurrence of that header in the
                        // whole text, not only in this line.
                        content = content.replace(header, "\n$header")
                    }
                }
                content
            }
            .trim()

        /**
         * Prepares one raw line for v3_2: <br /> becomes the @ marker that trimContent later turns
         * into a newline, and the angle brackets of the '<유의...사항>' label are escaped so
         * removeHtmlTag does not strip it as a tag.
         */
        @JvmStatic
        fun String.trimLine() = replace("<br />", "@")
            .replace("<유의", "&lt;유의")
            .replace("사항>", "사항&gt;")
            .removeHtmlTag()

        /**
         * Parses the short-term page into the current Now and the upcoming Hours. Lines before the
         * first weather-item div fill now, and lines after it fill the most recently added Hour,
         * as tracked by dataSubHourly. Each hour label adds an Hour with rainfallProbability -1
         * and records its displayed hour in hourArray at the same index. The update-info line then
         * dates only the Hours collected so far.
         */
        @JvmStatic
        fun v2NowHour(weatherTime: Long): Pair<Now, ArrayList<Hour>> {
            System.currentTimeMillis()
            val pageUrl = "https://www.weather.go.kr/w/wnuri-fct/main/vshort.do?caller=default&unit=m%2Fs&code=$weatherTime"

            val now = Now()
            val hours = ArrayList<Hour>()
            var hourArray = arrayListOf<Int>()

            // Set when an hourly weather cell arrives while now already has a state; it keeps the
            // lightning branch from copying hourly state into now.
            var containsWeatherConditionsInSubHourly = false
            var dataSubHourly = false
            HtmlParser.parse(pageUrl, timeout = 1000).forEach { line ->
                when {
                    // The digits of the update-info line are the announcement time, and
                    // updatedTime marks this parse.
                    line.contains("update-info") -> {
                        line.numberOnly().toCalendar().also { announcedTime ->
                            now.announcedTime = announcedTime
                            now.updatedTime = getKstCalendar()

                            // Each collected Hour takes the announcement date, its displayed hour
                            // and minute 0. A displayed 24 means 00:00 of the next day, and a
                            // displayed hour below the announcement hour also moves to the next
                            // day: announced at 22, label 1 becomes 01:00 the following day while
                            // label 23 stays on the same day.
                            hours.forEachIndexed { index, hour ->
                                val hourOfDay = hourArray[index]
                                val isMidnight = hourOfDay == 24
                                hour.time = announcedTime.copy().apply {
                                    set(Calendar.HOUR_OF_DAY, if (isMidnight) 0 else hourOfDay)
                                    set(Calendar.MINUTE, 0)
                                    if (isMidnight || announcedTime[Calendar.HOUR_OF_DAY] > hourOfDay) {
                                        add(Calendar.DATE, 1)
                                    }
                                }
                            }
                        }
                    }
                    line.contains("<div class=\"weather-item\">") -> {
                        dataSubHourly = true
                    }
                    // An hour label adds a new Hour, and its digits go to hourArray so the
                    // update-info branch can date it by index.
                    line.contains("시</span>") -> {
                        hours.add(
                            Hour().apply {
                                rainfallProbability = -1
                            }
                        )
                        hourArray.add(line.numberOnly().toInt())
                    }
                    line.contains("℃</span>") -> {
                        val state: String
                        // The state comes from the icon's alt text, with the space after 구름
                        // removed; without alt the state is empty.
                        if (line.contains("alt")) {
                            state = line.substring("alt=\"", "\">").replace("구름 ", "구름")
                        } else {
                            state = ""
                        }
                        // The temperature is the text between '">' and '<span>'; toFloat throws
                        // NumberFormatException on non-numeric text.
                        val temperature = line.substring("\">", "<span>").toFloat()

                        if (dataSubHourly) {
                            hours.last().apply {
                                this.state = state
                                weatherConditions = state.toWeatherConditions()
                                this.temperature = temperature
                            }
                            // The first hourly state also becomes now's state when the page gave
                            // none before the hourly section; later states only set the flag.
                            if (now.state.isNotEmpty()) {
                                containsWeatherConditionsInSubHourly = true
                            } else {
                                now.state = state
                                now.weatherConditions = state.toWeatherConditions()
                            }
                        } else {
                            now.apply {
                                this.state = state
                                this.weatherConditions = state.toWeatherConditions()
                                this.temperature = temperature
                            }
                        }
                    }
                    line.contains("체감온도") -> {
                        line.substring("(", "℃").toFloatIfValid()?.also {
                            now.windChill = it
                        }
                    }
                    // A lightning line appends ', 낙뢰' to the latest state and recomputes its
                    // conditions. When the only Hour so far also supplied now's state, now is
                    // updated to match; before the hourly section, now changes only if it already
                    // has a state.
                    line.contains("낙뢰") -> {
                        if (dataSubHourly) {
                            hours.last().apply {
                                state += ", 낙뢰"
                                weatherConditions = state.toWeatherConditions()
                            }
                            if (hours.size == 1 && !containsWeatherConditionsInSubHourly) {
                                now.state = hours.last().state
                                now.weatherConditions = hours.last().weatherConditions
                            }
                        } else if (now.state.isNotEmpty()) {
                            now.state += ", 낙뢰"
                            now.weatherConditions = now.state.toWeatherConditions()
                        }
                    }
                    // Cells are told apart by unit: % is humidity, m/s is wind, mm or cm is
                    // precipitation, and any other cell counts as zero rainfall inside the hourly
                    // section.
                    line.containsAll(*arrayOf("<td>", "</td>")) -> {
                        when {
                            line.contains("%") -> {
                                val humidity = line.numberOnly().toInt()
                                if (dataSubHourly) {
                                    hours.last().humidity = humidity
                                } else {
                                    now.humidity = humidity
                                }
                            }
                            line.contains("m/s") -> {
                                // The word 바람 is removed and the cell split on spaces; the first
                                // piece is the direction and the last, without m/s, the speed.
                                line.removeHtmlTag().replace("바람", "").split(" ").also {
                                    val windDirection = it.first()
                                    val windSpeed = it.last().replace("m/s", "").toFloat()
                                    if (dataSubHourly) {
                                        hours.last().apply {
                                            this.windDirection = windDirection
                                            this.windSpeed = windSpeed
                                        }
                                    } else {
                                        now.apply {
                                            this.windDirection = windDirection
                                            this.windSpeed = windSpeed
                                        }
                                    }
                                }
                            }
                            line.containsAny("mm", "cm") -> {
                                // Any <small> annotation is cut out before tags are removed, so
                                // its text never reaches the number parsing.
                                val text = (if (line.contains("small")) {
                                    line.replace(line.substring("<small>", "</small>"), "")
                                } else {
                                    line
                                }).removeHtmlTag().let {
                                    val isRainfall = it.contains("mm")
                                    // A range keeps its upper bound, text without a decimal point
                                    // keeps only its digits, and a decimal value is read up to its
                                    // unit: '1~4mm' gives 4, '3mm' gives 3 and '0.5cm' gives 0.5
                                    // of snowfall. Whether mm is present decides rainfall or
                                    // snowfall.
                                    val value = if (it.contains("~")) {
                                        it.substring("~", if (isRainfall) "mm" else "cm").toFloat()
                                    } else if (!it.contains(".")) {
                                        it.numberOnly().toFloat()
                                    } else { // rainfall & snowfall
                                        it.substring(end = if (isRainfall) "mm" else "cm").toFloat()
                                    }
                                    Pair(isRainfall, value)
                                }
                                if (dataSubHourly) {
                                    hours.last().apply {
                                        if (text.first) {
                                            rainfall = text.second
                                        } else {
                                            snowfall = text.second
                                        }
                                    }
                                } else {
                                    if (text.first) {
                                        now.rainfall = text.second
                                    } else {
                                        now.snowfall = text.second
                                    }
                                }
                            }
                            else -> {
                                // 강수량 0에 대해서 보정
                                if (dataSubHourly) {
                                    // Outside the hourly section such a cell is ignored.
                                    hours.last().rainfall = 0f
                                }
                            }
                        }
                    }
                }
            }
            return Pair(now, hours)
        }

        /**
         * Reads the hourly RSS feed for a zone with a pull parser and returns the Hours from now
         * on, or null after a warning when none remain. Each known start tag raises a flag, and
         * the next text event writes its value into the newest Hour and clears the flag. The text
         * event after <data> opens adds that Hour with the feed's announcement time.
         */
        @JvmStatic
        fun v2RssHour(weatherTime: Long): ArrayList<Hour>? {
            System.currentTimeMillis()
            val rssUrl = "https://www.weather.go.kr/w/rss/dfs/hr1-forecast.do?zone=$weatherTime"

            // Set by the tm element; every Hour and every day offset depends on it, so a data
            // element before tm throws UninitializedPropertyAccessException.
            lateinit var announcedTime: Calendar
            val hours = ArrayList<Hour>()
            // The lines are joined back into one string so the pull parser can read the feed from
            // a Reader.
            val xml = HtmlParser.parse(rssUrl).joinToString("\n")
            StringReader(xml).use { reader ->
                var hour = 0
                // Only one flag is normally raised at a time, and the when below acts on the first
                // raised one; hour keeps the last hour value for the following day element.
                var insideCategory = false
                var insideAnnouncedTime = false
                var insideData = false
                var insideDay = false
                var insideHour = false
                var insideTemperature = false
                var insideIcon = false
                var insideRainfallProbability = false
                var insideRainfall = false
                var insideSnowfall = false
                var insideHumidity = false
                var insideWindSpeed = false
                var insideWindDirection = false

                val parser: XmlPullParser = XmlPullParserFactory.newInstance().newPullParser()
                parser.setInput(reader)
                var eventType = parser.next()
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    when (eventType) {
                        XmlPullParser.START_TAG -> {
                            when (parser.name) {
                                "category" -> {
                                    insideCategory = true
                                }
                                "tm" -> {
                                    insideAnnouncedTime = true
                                }
                                "data" -> {
                                    insideData = true
                                }
                                "day" -> {
                                    insideDay = true
                                }
                                "hour" -> {
                                    insideHour = true
                                }
                                "temp" -> {
                                    insideTemperature = true
                                }
                                "wfKor" -> {
                                    insideIcon = true
                                }
                                "pop" -> {
                                    insideRainfallProbability = true
                                }
                                "pcp" -> {
                                    insideRainfall = true
                                }
                                "sno" -> {
                                    insideSnowfall = true
                                }
                                "reh" -> {
                                    insideHumidity = true
                                }
                                "ws" -> {
                                    insideWindSpeed = true
                                }
                                "wdKor" -> {
                                    insideWindDirection = true
                                }
                            }
                        }
                        XmlPullParser.TEXT -> {
                            val value = parser.text
                            when {
                                insideCategory -> {
                                    if (value.trim().isNotEmpty()) {
                                        value.any { it in 'A'..'z' }
                                    }
                                    insideCategory = false
                                }
                                insideAnnouncedTime -> {
                                    announcedTime = value.toCalendar().also {
                                        // An announcement more than 13 hours older than the
                                        // current KST time aborts the parse with
                                        // IllegalAccessException carrying its milliseconds.
                                        if ((getKstCalendar().apply {
                                                add(Calendar.HOUR_OF_DAY, -13)
                                            } > it)
                                        ) throw IllegalAccessException("${it.timeInMillis}")
                                    }
                                    insideAnnouncedTime = false
                                }
                                insideData -> {
                                    hours.add(Hour().apply {
                                        this.announcedTime = announcedTime
                                    })
                                    insideData = false
                                }
                                // day is an offset from the announcement date and uses the hour
                                // read before it, so hour must precede day in each data element.
                                // Hour 24 means 00:00 a day later: with day 0 it gives the next
                                // day at midnight, while hour 15 with day 1 gives the next day at
                                // 15.
                                insideDay -> {
                                    hours.last().apply {
                                        time = announcedTime.copy().apply {
                                            val isZero = hour == 24
                                            set(Calendar.HOUR_OF_DAY, if (isZero) 0 else hour)
                                            add(Calendar.DATE, value.toInt() + if (isZero) 1 else 0)
                                        }
                                    }
                                    insideDay = false
                                }
                                insideHour -> {
                                    hour = value.toInt()
                                    insideHour = false
                                }
                                insideIcon -> {
                                    // The space after 구름 is removed as in v2NowHour, so equal
                                    // states reach toWeatherConditions in one form.
                                    val state = value.replace("구름 ", "구름")
                                    hours.last().apply {
                                        this.state = state
                                        weatherConditions = state.toWeatherConditions()
                                    }
                                    insideIcon = false
                                }
                                insideTemperature -> {
                                    hours.last().temperature = value.toFloat()
                                    insideTemperature = false
                                }
                                insideRainfallProbability -> {
                                    hours.last().rainfallProbability = value.toInt()
                                    insideRainfallProbability = false
                                }
                                insideRainfall -> {
                                    hours.last().rainfall = value.toFloat()
                                    insideRainfall = false
                                }
                                insideSnowfall -> {
                                    hours.last().snowfall = value.toFloat()
                                    insideSnowfall = false
                                }
                                insideHumidity -> {
                                    hours.last().humidity = value.toInt()
                                    insideHumidity = false
                                }
                                insideWindSpeed -> {
                                    hours.last().windSpeed = value.toFloat()
                                    insideWindSpeed = false
                                }
                                insideWindDirection -> {
                                    hours.last().windDirection = value
                                    insideWindDirection = false
                                }
                            }
                        }
                    }
                    eventType = parser.next()
                }
            }
            val kstTime = getKstCalendar()
            // Past hours are dropped by exact instant, not by date.
            hours.removeAll { it.time.timeInMillis < kstTime.timeInMillis }
            return if (hours.isNotEmpty()) {
                hours
            } else {
                kLog("Empty RSS hours.")
                null
            }
        }

        /**
         * Parses one typhoon report page into track images keyed by typhoon order and one Typhoon
         * per table row. A first pass over the column headers records where pressure, wind speed,
         * intensity and movement speed start. A second pass walks titles, rows, images and notes
         * in page order, filling the last added Typhoon, and returns early at the page footer.
         */
        @JvmStatic
        fun v3(lines: ArrayList<String>): Pair<HashMap<String, Bitmap>, ArrayList<Typhoon>> {
            val images = HashMap<String, Bitmap>()
            val typhoons = ArrayList<Typhoon>()

            // Column index at which each known header starts, found by summing earlier spans in
            // layer: with spans 1, 1 and 2 for time, pressure and wind speed, pressure starts at 1
            // and wind speed at 2.
            val header = HashMap<String, Int>()
            var layer = 0
            var col = 0
            // Reads the number after 'span col="' and adds it to layer, so the next header starts
            // after this one.
            fun span(line: String) = line.substring("span col=\"", "\"").toInt().also {
                layer += it
            }
            lines.filter { it.containsAll("scope=\"col\"", "span") }.forEach {
                when {
                    it.contains("중심기압") -> {
                        header["pressure"] = layer
                        span(it)
                    }
                    it.contains("최대풍속") -> {
                        header["windSpeed"] = layer
                        span(it)
                    }
                    it.contains("강도") -> {
                        header["intensity"] = layer
                        span(it)
                    }
                    it.containsAll("이동", "속도") -> {
                        header["movementSpeed"] = layer
                        span(it)
                    }
                    else -> span(it)
                }
            }

            var order = ""
            var name = ""
            lateinit var announcedTime: Calendar
            // insideTbody limits row parsing to table bodies, and col is the index of the current
            // cell within a row.
            var insideTbody = false
            for (line in lines) {
                when {
                    // A title names the typhoon and its announcement time. Titles containing 태풍
                    // take the name between 제 and '(', others drop 제 and the tags. order joins the
                    // announcement year with the name's number padded to two digits, plus TD for
                    // titles without 태풍, so number 5 gives the year digits followed by 05.
                    line.contains("<div class=\"title\">") -> {
                        val isPresent = line.contains("태풍")
                        line.split("</strong>").also {
                            name = if (isPresent) {
                                it.first().substring("제", "(").trim()
                            } else {
                                it.first().replace("제", "").removeHtmlTag().trim()
                            }
                            announcedTime = it.last().numberOnly().toCalendar()

                            order = "%d%02d${if (isPresent) "" else "TD"}".format(announcedTime[Calendar.YEAR], name.numberOnly().toInt())
                        }
                    }
                    line.contains("<tbody>") -> {
                        insideTbody = true
                    }
                    // When a table body closes, Typhoons of the current order still lacking an
                    // intensity get '-'.
                    insideTbody && line.contains("</tbody>") -> {
                        if (order.isNotEmpty()) {
                            typhoons.filter { it.order == order && it.intensity.isEmpty() }
                                .onEach { it.intensity = "-" }
                        }
                        insideTbody = false
                    }
                    // col restarts at 0 for each new row.
                    insideTbody && line.contains("</tr>") -> {
                        col = 0
                    }
                    // A time cell marked 현재 or 예상 starts a new Typhoon row; the time cell is
                    // column 0, so the next cell is column 1.
                    insideTbody && line.containsAll("일", "시") && line.containsAny("현재", "예상") -> {
                        typhoons.add(Typhoon(0, "", "", getEmptyCalendar(), "", "", 0, 0, 0, "").apply {
                            this.order = order
                            this.name = name
                            this.announcedTime = announcedTime.copy()
                            time = line.removeHtmlTag()
                        })
                        col = 1
                    }
                    // Header positions are tested before the generic cell branch, so the first
                    // line met at a matching column supplies the value and advances col; each
                    // value must therefore sit on one line. Pressure and wind speed keep digits
                    // only.
                    header["pressure"]?.let { insideTbody && it == col } == true -> {
                        typhoons.last().apply {
                            pressure = line.numberOnly().toInt()
                        }
                        col++
                    }
                    header["windSpeed"]?.let { insideTbody && it == col } == true -> {
                        typhoons.last().apply {
                            windSpeed = line.numberOnly().toInt()
                        }
                        col++
                    }
                    header["intensity"]?.let { insideTbody && it == col } == true -> {
                        typhoons.last().apply {
                            intensity = line.removeHtmlTag()
                        }
                        col++
                    }
                    header["movementSpeed"]?.let { insideTbody && it == col } == true -> {
                        typhoons.last().apply {
                            movementSpeed = line.removeHtmlTag().toInt()
                        }
                        col++
                    }
                    // Cell ends not matched above only advance col.
                    insideTbody && line.contains("</td>") -> {
                        col++
                    }
                    // The track image is downloaded and decoded under the current order, and the
                    // table counts as closed.
                    line.containsAll("<img", "발생 경로") -> {
                        images[order] = URL(line.substring("src=\"", "\" alt=")).openStream().use {
                            BitmapFactory.decodeStream(it)
                        }
                        insideTbody = false
                    }
                    // Each note item becomes a '- ' line and is given to every Typhoon of the
                    // current order; a later item replaces the text set by an earlier one.
                    line.containsAll("<li>", "</span></li>") -> {
                        line.replace("<li>", "@- ").removeHtmlTag().replace("@", "\n").trim().let {
                            typhoons.filter { typhoon -> typhoon.order == order }
                                .onEach { typhoon -> typhoon.information = it }
                        }
                    }
                    // The footer ends the page content, so the result returns at once.
                    line.contains("<footer class=\"footer\">") -> {
                        return Pair(images, typhoons)
                    }
                }
            }

            return Pair(images, typhoons)
        }

        /**
         * Builds a calendar from four space-separated parts: year digits, then month and day
         * padded to two digits, then the time digits. Parts reading 3월 and 5일 give 03 and 05;
         * fewer than four parts throw IndexOutOfBoundsException.
         */
        private fun parseWarningDate(text: String): Calendar {
            val split = text.split(" ")
            val date = "${split[0].numberOnly()}${"%02d".format(split[1].numberOnly().toInt())}${"%02d".format(split[2].numberOnly().toInt())}"
            return "$date${split[3].numberOnly()}".toCalendar()
        }

        /**
         * Parses the digital forecast page into hourly forecasts and half-day or all-day Week
         * entries. Until the 갱신시각 heading, lines feed the day list; after it they feed the Hours,
         * whose values are then filled by position from the page's chart data arrays. Returns null
         * for an unknown interval or a missing wind chart, and throws when the remaining data is
         * older than six hours.
         */
        @JvmStatic
        fun v3HourWeek(interval: Int, weatherTime: Long): Pair<ArrayList<Hour>, ArrayList<Week>>? {
            System.currentTimeMillis()
            // Interval 0 sends N and interval 2 sends Y as the hr1 query value; any other interval
            // logs and returns null.
            val hgt = when (interval) {
                0 -> "N"
                2 -> "Y"
                else -> null
            } ?: run {
                kLog("Wrong interval.")
                return null
            }
            val pageUrl = "https://www.weather.go.kr/w/wnuri-fct2021/main/digital-forecast.do?hr1=$hgt&unit=m%2Fs&code=$weatherTime"

            val hours = ArrayList<Hour>()
            val days = ArrayList<Week>()

            val kstTime = getKstCalendar()
            // Replaced when an hourly forecast heading is read; every Hour added afterwards holds
            // this same Calendar instance.
            var announcedTimeByForecast = getKstCalendar()
            val lines = HtmlParser.parse(pageUrl)
            var date = ""
            var hourDate = ""
            // 갱신시각 이전은 일별 예보, 이후는 시간별 예보
            var insideDays = true
            for (line in lines) {
                when {
                    insideDays && line.contains("data-date") -> {
                        date = line.numberOnly()
                    }
                    // A half-day cell adds a Week on the current date, at the parsed date for am
                    // and at 12 o'clock for pm.
                    insideDays && line.contains("daily-weather-") && line.containsAny("am", "pm") -> {
                        days.add(Week().apply {
                            time = date.toCalendar().apply {
                                if (line.contains("pm")) {
                                    set(Calendar.HOUR_OF_DAY, 12)
                                }
                            }
                        })
                    }
                    // An icon line outside the half-day cell itself gives the state of the Week
                    // just added.
                    insideDays && !line.contains("daily-weather-") && line.contains("class=\"wic") -> {
                        line.removeHtmlTag().let {
                            days.last().apply {
                                state = it.trim()
                                weatherConditions = it.toWeatherConditions()
                            }
                        }
                    }
                    // An all-day cell adds a single Week for the date, with 종일 removed from its
                    // state.
                    insideDays && line.contains("daily-weather-allday") -> {
                        days.add(Week().apply {
                            time = date.toCalendar()
                            line.removeHtmlTag().replace("종일", "").trim().let {
                                state = it
                                weatherConditions = it.toWeatherConditions()
                            }
                        })
                    }
                    // Minimum and maximum temperatures go to every Week of the current date, so
                    // both halves of a split day receive them; the number sits between ':' and ℃.
                    insideDays && line.containsAll("최저", "℃") -> {
                        val displayedTime = date.toCalendar()
                        val temperatureMin = line.removeHtmlTag().substring(":", "℃").trim().toInt()
                        days.filter { week ->
                            week.time.copyUntilDate() == displayedTime
                        }.forEach { week ->
                            week.temperatureMin = temperatureMin
                        }
                    }
                    insideDays && line.containsAll("최고", "℃") -> {
                        val displayedTime = date.toCalendar()
                        val temperatureMax = line.removeHtmlTag().substring(":", "℃").trim().toInt()
                        days.filter { week ->
                            week.time.copyUntilDate() == displayedTime
                        }.forEach { week ->
                            week.temperatureMax = temperatureMax
                        }
                    }
                    line.contains("갱신시각</h4>") -> {
                        insideDays = false
                    }
                    line.contains("<strong>시간별예보") || line.contains("<strong>3시간간격예보") -> {
                        // The heading shows no year, so the current one is prepended; a month
                        // later than the current month means last year, so a December heading read
                        // in January moves back one year.
                        announcedTimeByForecast = "${kstTime[Calendar.YEAR]}${line.substring("<span>", "</span>").numberOnly()}".toCalendar().also {
                            if (kstTime[Calendar.MONTH] < it[Calendar.MONTH]) {
                                it.add(Calendar.YEAR, -1)
                            }
                        }
                    }
                    // The mid-term heading's time, corrected the same way, is copied separately
                    // into every Week collected so far.
                    line.contains("<strong>중기예보") -> {
                        "${kstTime[Calendar.YEAR]}${line.substring("<span>", "</span>").numberOnly()}".toCalendar().let { announcedTimeByDays ->
                            if (kstTime[Calendar.MONTH] < announcedTimeByDays[Calendar.MONTH]) {
                                announcedTimeByDays.add(Calendar.YEAR, -1)
                            }
                            days.forEach { week ->
                                week.announcedTime = announcedTimeByDays.copy()
                            }
                        }
                    }
                    // In the hourly part, a line starting with data-date sets the date that
                    // following data-time lines combine with their hour digits.
                    !insideDays && line.startsWith("data-date") -> {
                        hourDate = line.numberOnly()
                    }
                    !insideDays && line.startsWith("data-time") -> {
                        hours.add(Hour().apply {
                            announcedTime = announcedTimeByForecast
                            time = "$hourDate${line.numberOnly()}".toCalendar()
                        })
                    }
                    // Hidden weather text becomes the last Hour's state; lightning is joined to it
                    // with ', ' as in v2NowHour.
                    !insideDays && line.containsAll("날씨:", "hid") -> {
                        line.removeHtmlTag().replace("날씨:", "").trim().replace("구름 ", "구름").let {
                            if (line.contains("낙뢰")) {
                                it.replace("놕뢰", "낙뢰").replace("낙뢰", ", 낙뢰")
                            } else {
                                it
                            }
                        }.let {
                            hours.last().apply {
                                state = it
                                weatherConditions = it.toWeatherConditions()
                            }
                        }
                    }
                    // The slider border ends the line walk; the chart data below is read from the
                    // full line list.
                    line.contains("dfs-slider-border") -> {
                        break
                    }
                }
            }

            // Each chart is matched to the Hours by position, so element i belongs to the i-th
            // Hour; ptychart fills rainfallProbability.
            val tChart = map(lines, "tchart") { it.toFloat() }
            val ptyChart = map(lines, "ptychart") { it.toInt() }
            val rainChart = map(lines, "rainchart") { it.toFloat() }
            val snowChart = map(lines, "snowchart") { it.toFloat() }
            val humidityChart = map(lines, "hmchart") { it.toInt() }
            // A wind direction entry may hold several lines; only its last line is kept.
            val windDirectionOf: (String) -> Any = { it.split("\n").last() }
            val windLine = lines.firstOrNull { it.containsAll("windchart", "data-data") } ?: run {
                kLog("Fail to find chart data.")
                return null
            }
            // The wind chart's attribute encodes quotes as &#034;, so they are restored before the
            // text after 'a="' is parsed; element 0 holds the speeds and element 1 the directions.
            val datas = JSONArray(windLine.replace("&#034;", "\"").substring("a=\"", "\"><"))
            val windSpeeds = ArrayList<Float>().apply {
                datas.getJSONArray(0).let { data ->
                    for (i in 0 until data.length()) {
                        add(data.getString(i).toFloat())
                    }
                }
            }
            val windDirections = ArrayList<Any>().apply {
                datas.getJSONArray(1).let { data ->
                    for (i in 0 until data.length()) {
                        add(windDirectionOf(data.getString(i)))
                    }
                }
            }
            // A chart shorter than the hour list, or a missing one through !!, makes this loop
            // throw.
            hours.forEachIndexed { index, hour ->
                hour.temperature = (tChart!![index] as Number).toFloat()
                hour.rainfallProbability = (ptyChart!![index] as Number).toInt()
                hour.rainfall = (rainChart!![index] as Number).toFloat()
                hour.snowfall = (snowChart!![index] as Number).toFloat()
                hour.humidity = (humidityChart!![index] as Number).toInt()
                hour.windSpeed = windSpeeds[index]
                hour.windDirection = windDirections[index] as String
            }

            // 과거 시간 지우고 남은 데이터의 announcedTime 최신 비교
            val today = getKstCalendar().copyUntilDate()
            // Only hours on earlier dates are dropped, so hours already past today remain. The
            // first remaining Hour's announcement decides freshness: more than 6 × 60 × 60 × 1000
            // = 21,600,000 ms before now throws IllegalStateException, and an empty list makes
            // first() throw NoSuchElementException.
            hours.removeAll { it.time.copyUntilDate() < today }
            val announcedTime = hours.first().announcedTime
            if ((getKstCalendar().timeInMillis - announcedTime.timeInMillis) > 6 * 60 * 60 * 1000L) {
                throw IllegalStateException("This data is out of date so should make sure it's a valid address. announcedTime: ${announcedTime.toDebug()}")
            }

            return Pair(hours, days)
        }

        /**
         * Reads living index data for an area and returns LivingIndex rows, each with a valid
         * time, or null after a warning when none are kept. Items flagged TF F are skipped, and
         * only five codes map to type numbers. Within an item, the filetime key gives the
         * announcement time and each key containing value gives one forecast slot.
         */
        @JvmStatic
        fun parseLivingIndexes(weatherTime: Long): ArrayList<LivingIndex>? {
            System.currentTimeMillis()
            val pageUrl = "https://www.weather.go.kr/w/resources/jsp/life/area_life_new.json.jsp?area=$weatherTime"

            val indexes = arrayListOf<LivingIndex>()
            val dataJson = JSONObject(HtmlParser.parse(pageUrl).joinToString("\n")).getJSONArray("data_json")
            for (i in 0 until dataJson.length()) {
                val data = dataJson.getJSONObject(i)
                // 오류일 예보 불가의 경우 제외
                if (data.getString("TF") == "F") {
                    continue
                }
                // Codes other than these five skip the whole item, since this continue belongs to
                // the item loop.
                val type = when (data.getString("code")) {
                    "A09" -> 0
                    "A07_2" -> 100
                    "D06" -> 200
                    "D07" -> 201
                    "D08" -> 202
                    else -> continue
                }
                // filetime must come before any value key in key iteration order, or reading
                // announcedTime throws.
                lateinit var announcedTime: Calendar
                for (key in data.keys()) {
                    if (key == "filetime") {
                        announcedTime = data.getString(key).toCalendar()
                    } else if (key.contains("value")) {
                        when (type) {
                            0 -> {
                                val value = data.getString(key)
                                // For type 0 the values 1 and = are not stored. A slot whose key
                                // digits are n lies (n + 1) × 3 hours after the announcement, so
                                // digits 2 mean 9 hours later.
                                if (value != "1" && value != "=") {
                                    val hoursAfter = (key.numberOnly().toInt() + 1) * 3
                                    val validTime = announcedTime.copy().apply {
                                        add(Calendar.HOUR_OF_DAY, hoursAfter)
                                    }
                                    indexes.add(LivingIndex(0, type, 0, announcedTime, validTime, value))
                                }
                            }
                            100 -> {
                                // For type 100 the slot lies n × 3 hours after the announcement
                                // and is kept only while the calendar-day gap stays below maxDays
                                // days. Announced at 06 with n = 24, the slot is 72 hours and
                                // three dates later, a gap of 3 × 86,400,000 ms that fails the
                                // limit of 3; announced at 18, the limit is 4 and the slot is
                                // kept.
                                val hoursAfter = key.numberOnly().toInt() * 3
                                val validTime = announcedTime.copy().apply {
                                    add(Calendar.HOUR_OF_DAY, hoursAfter)
                                }
                                val gap = validTime.copyUntilDate().timeInMillis - announcedTime.copyUntilDate().timeInMillis
                                // 18시 이전의 결과는 최대 3일치, 18시 이후는 최대 4일치
                                val maxDays = if (announcedTime[Calendar.HOUR_OF_DAY] >= 18) 4 else 3
                                if (gap < maxDays * 86400000L) {
                                    indexes.add(LivingIndex(0, type, 0, announcedTime, validTime, data.getString(key)))
                                }
                            }
                            200, 201, 202 -> {
                                // Types 200 to 202 store only integer ratings, and a non-integer
                                // value skips just this key. The valid time is the announcement
                                // date moved forward by the key's digits in days.
                                val rating = data.getString(key).toIntOrNull() ?: continue
                                val day = key.numberOnly().toInt()
                                val validTime = announcedTime.copyUntilDate().apply {
                                    add(Calendar.DATE, day)
                                }
                                indexes.add(LivingIndex(0, type, 0, announcedTime, validTime, rating.toString()))
                            }
                        }
                    }
                }
            }
            return if (indexes.isNotEmpty()) {
                indexes
            } else {
                kLog("Empty living indexes.")
                null
            }
        }

        /**
         * Fetches the typhoon report page and merges the results of every typhoon tab it lists.
         * Tab numbers come from tIdx links: with none the result is empty, and with one only the
         * fetched page is parsed. With several, each tab is parsed once, reusing the fetched page
         * for the selected tab and downloading the others.
         */
        @JvmStatic
        fun v3(): Pair<Map<String, Bitmap>, List<Typhoon>> {
            System.currentTimeMillis()
            val pageUrl = "https://www.weather.go.kr/w/hazard/typhoon/report.do"

            val allLines = HtmlParser.parse(pageUrl)
            val navi = allLines.filter { it.contains("tIdx") }.map { it.substring("tIdx=").replace("\"", "").toInt() }
            // Parsing of the fetched page is deferred, so it runs at most once and not at all when
            // no tab exists.
            val yearPart by lazy {
                v3(allLines)
            }
            return when (navi.size) {
                0 -> {
                    Pair(emptyMap(), emptyList())
                }
                1 -> {
                    yearPart
                }
                else -> {
                    // 선택된 탭(class="on") 직전의 tIdx
                    var index = 0
                    var found = false
                    // index ends as the tIdx of the last link before the first line with
                    // class="on"; a tIdx line is skipped before that check, so its own class does
                    // not count. With tabs 3, 2 and 1 and the marker after the link for 2, tab 2
                    // reuses the fetched page while tabs 3 and 1 are downloaded.
                    for (line in allLines) {
                        if (line.contains("tIdx")) {
                            index = line.substring("tIdx=").replace("\"", "").toInt()
                            continue
                        }
                        if (line.contains("class=\"on\"")) {
                            found = true
                            break
                        }
                    }
                    // Without a selected marker, index falls back to 0, so every listed tab
                    // numbered other than 0 is downloaded.
                    if (!found) {
                        index = 0
                    }
                    val images = hashMapOf<String, Bitmap>()
                    val typhoons = arrayListOf<Typhoon>()
                    // Images are merged by order key, so a later tab with the same order replaces
                    // an earlier image.
                    navi.forEach {
                        if (it == index) {
                            images.putAll(yearPart.first)
                            typhoons.addAll(yearPart.second)
                        } else {
                            val pageUrlForIt = "${pageUrl}?tIdx=$it"
                            System.currentTimeMillis()
                            v3(HtmlParser.parse(pageUrlForIt)).let { pair ->
                                images.putAll(pair.first)
                                typhoons.addAll(pair.second)
                            }
                        }
                    }
                    Pair(images, typhoons)
                }
            }
        }

        /**
         * The radar images of the API hub, the radar worker's second source. The hub's radar file
         * list and image addresses (`ApiHubParser.Url.radarTime/radarImage`) are defined in no
         * file, so the file lists are empty and this source fails as when the hub lists nothing.
         */
        fun hub(): List<Image> {
            System.currentTimeMillis()
            // This local kstCalendar shadows the imported one, so moving it back a day below
            // affects only this call.
            val kstCalendar = getKstCalendar()
            val format = kstDateFormat("yyyyMMdd")
            val radarTime = ApiHubParser.Url.radarTime
            val files = ArrayList<String>()
            // radarTime gives the list address for a yyyyMMdd day, and a null address counts as an
            // empty list.
            files.addAll(radarTime(format.format(kstCalendar.time))?.let { KeyLoader.parse(it) }.orEmpty())
            // Keep the latest 24 radar files, taking the missing ones from the previous day
            if (files.size > 24) {
                // More than 24 files keeps the last 24 by dropping from the front, treating the
                // list as oldest first.
                while (files.size > 24) {
                    files.removeAt(0)
                }
            } else if (files.size < 24) {
                // Fewer than 24 takes the shortfall from the end of the previous day's list and
                // puts it in front: 20 files today add the last 4 of yesterday. The previous list
                // must hold at least the shortfall, or subList throws.
                kstCalendar.add(Calendar.DATE, -1)
                val previous = radarTime(format.format(kstCalendar.time))?.let { KeyLoader.parse(it) }.orEmpty()
                files.addAll(0, previous.subList(previous.size - (24 - files.size), previous.size))
            }
            val images = ArrayList<Image>()
            for (file in files) {
                // The text between EXT_ and .bin in each file name is the time used both for the
                // image address and for the Image's calendar.
                val time = file.substring("EXT_", ".bin")
                val bitmap = URL(ApiHubParser.Url.radarImage(time)).openStream().use { BitmapFactory.decodeStream(it) }
                images.add(Image(bitmap, time.toCalendar()))
            }
            return images
        }

        /**
         * Downloads every satellite image listed in the JSON array at the satellite page address
         * for satelliteType; each entry's url is a path on the weather site and its tm the image
         * time. Returns null after a warning when the array is empty.
         */
        @JvmStatic
        fun v3(satelliteType: Int): ArrayList<Image>? {
            System.currentTimeMillis()
            val pageUrl = SatelliteParser.Url.v3(satelliteType)

            val images = arrayListOf<Image>()
            val dataJson = JSONArray(HtmlParser.parse(pageUrl).joinToString("\n"))
            for (i in 0 until dataJson.length()) {
                dataJson.getJSONObject(i).let { data ->
                    val url = "https://www.weather.go.kr${data.getString("url")}"

                    val bitmap = URL(url).openStream().use {
                        BitmapFactory.decodeStream(it)
                    }
                    images.add(Image(bitmap, data.getString("tm").toCalendar()))
                }
            }

            return if (images.isNotEmpty()) {
                images
            } else {
                kLog("Empty images.")
                null
            }
        }

        /**
         * Parses the warning page into a Warning holding the first two warning images, the
         * announcement and effect times, and the text of the current and the preliminary warning.
         * Content lines are gathered raw through trimLine and cleaned once at the end by
         * trimContent.
         */
        @JvmStatic
        fun v3_2(): Warning {
            System.currentTimeMillis()
            // Starts with empty calendars and texts; fields the page lacks stay empty.
            val warning = Warning(0, getEmptyCalendar(), getEmptyCalendar(), getEmptyCalendar(), "", "")
            val pageUrl = "https://www.weather.go.kr/w/wnuri-fct2021/weather/warning.do"

            var isContent = false
            var isPreliminary = false
            for (line in HtmlParser.parse(pageUrl)) {
                when {
                    // The first image found is the current warning map and the second the
                    // preliminary one; further images are downloaded but not kept.
                    line.contains("/w/repositary/image/wrn/img") -> {
                        val url = "https://www.weather.go.kr${line.substring("src=\"").replace("\"", "")}"
                        URL(url).openStream().use {
                            BitmapFactory.decodeStream(it)
                        }.also { bitmap ->
                            if (warning.image == null) {
                                warning.image = bitmap
                            } else if (warning.imagePreliminary == null) {
                                warning.imagePreliminary = bitmap
                            }
                        }
                    }
                    // The effective-time line gives announcedTime through parseWarningDate on the
                    // text after ':', and updatedTime marks this parse.
                    line.contains("<strong>발효시각") -> {
                        warning.announcedTime = parseWarningDate(line.removeHtmlTag().substring(":").trim())
                        warning.updatedTime = getKstCalendar()
                    }
                    line.contains("이후</span>") -> {
                        warning.takeEffectTime = parseWarningDate(line.removeHtmlTag().substring(":").trim())
                    }
                    // The first 특보 내용 heading starts the current text, and a later one starts the
                    // preliminary text once the current text is non-empty; the heading line itself
                    // is not added.
                    line.contains("특보 내용") -> {
                        if (warning.content.isEmpty()) {
                            isContent = true
                        } else if (warning.contentPreliminary.isEmpty()) {
                            isPreliminary = true
                        }
                    }
                    (isContent || isPreliminary) && line.containsAll("cmp-weather-cmt", "</a>") -> {
                        // The closing link ends the current text, and for the preliminary text it
                        // ends the whole page walk.
                        if (isContent) {
                            isContent = false
                        } else if (isPreliminary) {
                            break
                        }
                    }
                    // Lines carrying bu-hyphen are left out of both texts.
                    isContent && !line.contains("bu-hyphen") -> {
                        warning.content += line.trimLine()
                    }
                    isPreliminary && !line.contains("bu-hyphen") -> {
                        warning.contentPreliminary += line.trimLine()
                    }
                }
            }
            return warning.also {
                it.content = it.content.trimContent()
                it.contentPreliminary = it.contentPreliminary.trimContent()
            }
        }

        /**
         * Source 0 of each loader tries the newer page and falls back to the older one.
         */
        @JvmStatic
        fun nowObservations(context: Context, source: DebugWeatherSource): SparseArray<Now> {
            // source.obs picks the fetcher: 1 uses the XML feed alone, 2 the JSON endpoint alone,
            // 3 the API hub, and any other value beyond 0 throws. The lazy wrappers make each
            // fetcher run at most once per call.
            val obs = source.obs
            val obsXMLv3Lazy = lazy { obsXml() }
            val obsv3Lazy = lazy { obsV3() }
            val sourceNames = listOf("xml", "v3")
            return when (obs) {
                0 ->
                    try {
                        (obsXMLv3Lazy.value).also { if (it.size() == 0) throw IllegalStateException("Empty xml obs.") }
                    } catch (e: Exception) {
                        obsv3Lazy.value
                    }
                1 ->
                    obsXMLv3Lazy.value
                2 ->
                    obsv3Lazy.value
                // The hub branch fills ApiHubParser's shared arrays and returns obsData itself, so
                // callers receive the cached array rather than a copy.
                3 -> {
                    val obsDataSnowfall = ApiHubParser.obsDataSnowfall
                    val obsData = ApiHubParser.obsData
                    // Observations younger than five minutes are reused
                    if (obsData.size() == 0 || kstCalendar.timeInMillis - ApiHubParser.obsDataUpdatedTime.timeInMillis >= 300000L) {
                        // The minute observation list is downloaded on every refresh; snowfall is
                        // refreshed under its own five-minute timestamp, or whenever obsData is
                        // empty.
                        val obsLines = KeyLoader.parse("https://apihub.kma.go.kr/api/typ01/cgi-bin/url/nph-aws2_min?stn=0&disp=1&help=2&authKey=")
                        if (obsData.size() == 0 || kstCalendar.timeInMillis - ApiHubParser.obsDataSnowfallUpdatedTime.timeInMillis >= 300000L) {
                            for (line in KeyLoader.parse("https://apihub.kma.go.kr/api/typ01/url/kma_snow1.php?sd=day&help=0&authKey=")) {
                                // Snowfall lines without # are comma-separated: field 1 is the
                                // station and field 6 the snowfall. Zero, negative and NaN values
                                // become -1, since !(x > 0) is true for all three.
                                if ("#" !in line) {
                                    val values = line.split(",").map { it.trim() }
                                    val stationId = values[1].toInt()
                                    var snowfall = values[6].toFloat()
                                    if (!(snowfall > 0f)) snowfall = -1f
                                    obsDataSnowfall.put(stationId, snowfall)
                                }
                            }
                            ApiHubParser.obsDataSnowfallUpdatedTime = kstCalendar
                        }
                        for (line in obsLines) {
                            // Lines containing === or ' = ' are skipped. Fields used are 0 time, 1
                            // station, 2 wind direction in degrees, 3 wind speed, 8 temperature,
                            // 13 rainfall and 14 humidity, the last read as a float and truncated.
                            if (!line.containsAny("===", " = ")) {
                                val values = line.split(",")
                                val stationId = values[1].toInt()
                                val now = Now()
                                now.announcedTime = toCalendar(values[0])
                                now.updatedTime = kstCalendar
                                now.temperature = values[8].toFloat()
                                var rainfall = values[13].toFloat()
                                // Rainfall of zero or less, or NaN, is stored as -1, matching the
                                // snowfall rule.
                                if (!(rainfall > 0f)) rainfall = -1f
                                now.rainfall = rainfall
                                // A station without a cached snowfall gets -1.
                                now.snowfall = obsDataSnowfall.get(stationId) ?: -1f
                                now.humidity = values[14].toFloat().toInt()
                                now.windSpeed = values[3].toFloat()
                                now.windDirection = ApiHubParser.toWindDirection(values[2].toFloat().toInt())
                                // Entries are put by station and never removed, so a station
                                // missing from a new download keeps its earlier Now.
                                obsData.put(stationId, now)
                            }
                        }
                        // Both timestamps feed the five-minute check on the next call.
                        ApiHubParser.obsDataUpdatedTime = kstCalendar
                    }
                    obsData
                }
                else -> error("Wrong source for obs data.")
            }
        }

        /**
         * Chooses the filler fetcher by source.obsFiller: 0 tries the city observation page and
         * falls back to the weather table page when it throws or returns nothing, throwing if that
         * is empty too. 1 and 2 use one page only, and any other value throws.
         */
        @JvmStatic
        fun fillerObservations(context: Context, source: DebugWeatherSource): SparseArray<Now> {
            val obsFiller = source.obsFiller
            val obsFiller3Lazy = lazy { fillerV3() }
            val obsFiller2Lazy = lazy { fillerV2() }
            val sourceNames = listOf("v3", "v2")
            return when (obsFiller) {
                0 ->
                    try {
                        (obsFiller3Lazy.value).also { if (it.size() == 0) throw IllegalStateException("Empty v3 obs.") }
                    } catch (e: Exception) {
                        val fallback = obsFiller2Lazy.value
                        if (fallback.size() == 0) error("Empty v2 obs.")
                        fallback
                    }
                1 ->
                    obsFiller3Lazy.value
                2 ->
                    obsFiller2Lazy.value
                else -> error("Wrong source for obs data filler.")
            }
        }

        /**
         * Reads the surface map XML: the weather element's year, month, day and hour attributes
         * form one announcement time, and each local element becomes a Now keyed by its stn_id.
         * The weather element must come before the first local, and every Now shares that Calendar
         * instance.
         */
        private fun obsXml(): SparseArray<Now> {
            System.currentTimeMillis()
            val weathers = SparseArray<Now>()
            lateinit var announcedTime: Calendar

            StringReader(
                HtmlParser.parse("https://www.weather.go.kr/repositary/xml/weather/sfc_web_map.xml")
                    .joinToString("\n")
            ).use { reader ->
                val parser = XmlPullParserFactory.newInstance().newPullParser()
                parser.setInput(reader)
                var eventType = parser.next()
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        when (parser.name) {
                            "weather" -> {
                                announcedTime = (
                                        parser.getAttributeValue(null, "year") +
                                                parser.getAttributeValue(null, "month") +
                                                parser.getAttributeValue(null, "day") +
                                                parser.getAttributeValue(null, "hour")
                                        ).toCalendar()
                            }
                            "local" -> {
                                val stationId = parser.getAttributeValue(null, "stn_id").toInt()
                                val now = Now().apply {
                                    this.announcedTime = announcedTime
                                    updatedTime = getKstCalendar()
                                    // desc becomes the state; ta, rn_hr1 and sd_tot set
                                    // temperature, rainfall and snowfall only when present and
                                    // valid, otherwise Now's defaults stay.
                                    state = parser.getAttributeValue(null, "desc").also { state ->
                                        weatherConditions = state.toWeatherConditions()
                                    }
                                    parser.getAttributeValue(null, "ta")?.toFloatIfValid()?.let {
                                        temperature = it
                                    }
                                    parser.getAttributeValue(null, "rn_hr1")?.toFloatIfValid()?.let {
                                        rainfall = it
                                    }
                                    parser.getAttributeValue(null, "sd_tot")?.toFloatIfValid()?.let {
                                        snowfall = it
                                    }
                                }
                                // A repeated station id replaces the earlier entry.
                                weathers.put(stationId, now)
                            }
                        }
                    }
                    eventType = parser.next()
                }
            }
            return weathers
        }

        /**
         * Reads the current-weather JSON: tm is the announcement time for all entries, and each
         * item of data becomes a Now keyed by stnId, with the state from wwKo and optional
         * temperature, rainfall and snowfall. A missing key makes getString or getInt throw
         * JSONException to the caller.
         */
        private fun obsV3(): SparseArray<Now> {
            System.currentTimeMillis()
            val json = HtmlParser.parse("https://www.weather.go.kr/w/renew2021/rest/main/current-weather-obs.do")
            val weathers = SparseArray<Now>()
            val data = JSONObject(json.joinToString("\n"))
            val observations = data.getJSONArray("data")
            val date = data.getString("tm").toCalendar()
            for (i in 0 until observations.length()) {
                val item = observations.getJSONObject(i)
                val stationId = item.getInt("stnId")
                val now = Now().apply {
                    announcedTime = date
                    updatedTime = getKstCalendar()
                    state = item.getString("wwKo").also { state ->
                        weatherConditions = state.toWeatherConditions()
                    }
                    item.getString("ta").toFloatIfValid()?.let {
                        temperature = it
                    }
                    item.getString("rnHr1").toFloatIfValid()?.let {
                        rainfall = it
                    }
                    item.getString("sdTot").toFloatIfValid()?.let {
                        snowfall = it
                    }
                }
                weathers.put(stationId, now)
            }
            return weathers
        }

        /**
         * Reads the city observation table line by line, expecting one cell per line. index counts
         * cells from 1 at each station link, and fixed positions pick state 1, temperature 5, wind
         * chill 7 and rainfall 8, then snowfall, humidity, wind direction and wind speed.
         */
        private fun fillerV3(): SparseArray<Now> {
            System.currentTimeMillis()
            val weathers = SparseArray<Now>()
            val rows = HtmlParser.parse("https://www.weather.go.kr/w/weather/land/city-obs.do", timeout = 1000)
            // The snowfall column shifts the later columns by one
            val isNewTable = rows.any { it.containsAll("적설", "cm") }
            var index = 0
            var stationId = 0
            lateinit var announcedTime: Calendar
            for (row in rows) {
                // The topinfo heading gives the announcement time; it must come before the first
                // station link, since each new Now takes it.
                if (row.containsAll("기상실황표", "topinfo")) {
                    announcedTime = row.numberOnly().toCalendar()
                    continue
                }
                // A station link starts a row: the number after stn= up to '">' is the station id,
                // and index 1 points at the state cell.
                if (row.contains("stn=")) {
                    stationId = row.substring("stn=").substring(end = "\">").toInt()
                    weathers.put(stationId, Now().apply {
                        this.announcedTime = announcedTime
                    })
                    index = 1
                    continue
                }
                if (index == 1) {
                    row.removeHtmlTag().trim().let { state ->
                        weathers[stationId]!!.state = state
                        weathers[stationId]!!.weatherConditions = state.toWeatherConditions()
                    }
                } else if (index == 5) {
                    row.removeHtmlTag().toFloatIfValid()?.let {
                        weathers[stationId]!!.temperature = it
                    }
                } else if (index == 7) {
                    row.removeHtmlTag().toFloatIfValid()?.let {
                        weathers[stationId]!!.windChill = it
                    }
                } else if (index == 8) {
                    row.removeHtmlTag().toFloatIfValid()?.let {
                        weathers[stationId]!!.rainfall = it
                    }
                } else if (index == (if (isNewTable) 9 else -1)) {
                    // Without a snowfall column this position is -1, which index never reaches.
                    row.removeHtmlTag().toFloatIfValid()?.let {
                        weathers[stationId]!!.snowfall = it
                    }
                } else if (index == (if (isNewTable) 10 else 9)) {
                    // The old table puts humidity at 9, wind direction at 10 and wind speed at 11;
                    // the table with snowfall uses 10, 11 and 12.
                    row.numberOnly().toIntOrNull()?.let {
                        weathers[stationId]!!.humidity = it
                    }
                } else if (index == (if (isNewTable) 11 else 10)) {
                    row.removeHtmlTag().let { windDirection ->
                        weathers[stationId]!!.windDirection = windDirection
                    }
                } else if (index == (if (isNewTable) 12 else 11)) {
                    // Wind speed is the first argument of the Speed(' call in the cell. Reading it
                    // ends the row, and index 0 sends the lines up to the next station link to the
                    // skip branch.
                    row.removeHtmlTag().substring("Speed('", "', ").toFloatIfValid()?.let {
                        weathers[stationId]!!.windSpeed = it
                    }
                    index = 0
                    continue
                } else if (index !in 1..(if (isNewTable) 12 else 11)) {
                    continue
                }
                index++
            }
            return weathers
        }

        /**
         * Reads the weather table page, first locating columns from the header and then reading
         * each station row by cell position, one cell per line. Defaults apply to columns the
         * header does not name; a row starts at a view-city link and ends after its wind speed
         * cell.
         */
        private fun fillerV2(): SparseArray<Now> {
            System.currentTimeMillis()
            val weathers = SparseArray<Now>()
            val rows = HtmlParser.parse(
                "https://www.weather.go.kr/w/wnuri-fct/weather/sfc-city-weather.do?stn=&type=t99&reg=100&tm=&unit=m%2Fs",
                timeout = 1000
            )
            lateinit var announcedTime: Calendar
            // Column positions, taken from the table header when present
            var stateColumn = 1
            var temperatureColumn = 5
            var windChillColumn = 7
            // Defaults put wind chill and rainfall both at 7; wind chill is tested first, so
            // rainfall is read only once the header moves one of them.
            var rainfallColumn = 7
            var snowfallColumn = -1
            var humidityColumn = -1
            var windDirectionColumn = -1
            var windSpeedColumn = -1
            // The 지점 line raises column to 1, so the first header line after it is column 1,
            // matching index 1 in station rows; column is not reset between header rows.
            var column = 0
            var isHeader = false
            var index = 0
            var number = 0
            for (line in rows) {
                if (line.contains("data-role=\"tm\"")) {
                    announcedTime = line.numberOnly().toCalendar()
                    continue
                }
                if (line.containsAll("지점", "top_line")) {
                    column++
                    isHeader = true
                    continue
                }
                // The header ends at its </tr>, and every line inside it, named or not, takes one
                // column number.
                if (isHeader && line.contains("</tr>")) {
                    isHeader = false
                    continue
                }
                if (isHeader) {
                    if (line.containsAll("현재", "일기")) {
                        stateColumn = column
                    } else if (line.containsAll("현재", "기온")) {
                        temperatureColumn = column
                    } else if (line.containsAll("체감", "온도")) {
                        windChillColumn = column
                    } else if (line.containsAll("일", "강수")) {
                        rainfallColumn = column
                    } else if (line.contains("적설")) {
                        snowfallColumn = column
                    } else if (line.contains("습도")) {
                        humidityColumn = column
                    } else if (line.contains("풍향")) {
                        windDirectionColumn = column
                    } else if (line.contains("풍속")) {
                        windSpeedColumn = column
                    }
                    column++
                    continue
                }
                // A view-city link starts a station row with the id from data-stn and points index
                // at column 1.
                if (line.contains("view-city")) {
                    number = line.substring("data-stn=\"", "\">").toInt()
                    weathers.put(
                        number,
                        Now().apply {
                            this.announcedTime = announcedTime
                        }
                    )
                    index = 1
                    continue
                }
                // Branches are tested in order, so when two positions coincide the earlier field
                // wins.
                if (index == stateColumn) {
                    line.removeHtmlTag().trim().let { state ->
                        weathers[number]!!.state = state
                        weathers[number]!!.weatherConditions = state.toWeatherConditions()
                    }
                } else if (index == temperatureColumn) {
                    line.removeHtmlTag().toFloatIfValid()?.let {
                        weathers[number]!!.temperature = it
                    }
                } else if (index == windChillColumn) {
                    line.removeHtmlTag().toFloatIfValid()?.let {
                        weathers[number]!!.windChill = it
                    }
                } else if (index == rainfallColumn) {
                    line.removeHtmlTag().toFloatIfValid()?.let {
                        weathers[number]!!.rainfall = it
                    }
                } else if (index == snowfallColumn) {
                    line.removeHtmlTag().toFloatIfValid()?.let {
                        weathers[number]!!.snowfall = it
                    }
                } else if (index == humidityColumn) {
                    line.numberOnly().toIntOrNull()?.let {
                        weathers[number]!!.humidity = it
                    }
                } else if (index == windDirectionColumn) {
                    weathers[number]!!.windDirection = line.removeHtmlTag()
                } else if (index !in 1 until (if (windSpeedColumn > 0) windSpeedColumn else Int.MAX_VALUE)) {
                    // Outside 1 up to the wind speed column, a row is either finished or not yet
                    // started: the wind speed cell is read and index reset to 0, and every other
                    // line, including those at index 0, is skipped. Without a wind speed column
                    // the range is open-ended, so index runs on until the next view-city link.
                    if (index == windSpeedColumn) {
                        line.removeHtmlTag().toFloatIfValid()?.let {
                            weathers[number]!!.windSpeed = it
                        }
                        index = 0
                    }
                    continue
                }
                index++
            }

            return weathers
        }
    }
}
