/*
 * Fetches forecast pages and turns them into Hour and Week records. v2RssHour streams an XML feed
 * through a pull parser: each start tag raises a flag, and the next text event consumes that flag
 * and writes into the newest Hour. v3HourWeek scans an HTML page line by line. It reads day-level
 * Week entries until an update-time heading, then hourly slots, and afterwards fills each Hour's
 * numbers from JSON chart arrays by position. v3WeekRawLines fetches the mid-term page once, and
 * v3Week and v3WeekExplain then read the same lines for per-city weeks and the forecast text.
 */
package dradatra.weather.update.parser.kma

import java.io.IOException
import java.io.StringReader
import java.util.Calendar
import org.json.JSONArray
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.containsAll
import dradatra.library.tools.containsAny
import dradatra.library.tools.copy
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.getDate
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.getMonth
import dradatra.library.tools.getYear
import dradatra.library.tools.joinToNewLine
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.library.tools.toDebug
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.Week
import dradatra.weather.util.toWeatherConditions

object WeatherForecastParser {
    private val log = Log(WeatherForecastParser::class.java.simpleName)

    /**
     * Throws IOException from the fetch. It also throws when the feed is older than the cut-off or
     * when no hour is left. Hours come back in feed order, with those before the current moment
     * removed.
     */
    @Throws(IOException::class)
    fun v2RssHour(locationCode: Long): List<Hour> {
        val startTimeMillis = System.currentTimeMillis()
        val url = "https://www.weather.go.kr/w/rss/dfs/hr1-forecast.do?zone=" + locationCode
        log.d { "v2RssHour() - url: $url" }
        val hours = mutableListOf<Hour>()

        // The fetched lines are joined back into one string so the pull parser reads them as a
        // single document.
        StringReader(HtmlParser.parse(url).joinToNewLine()).use { reader ->
            XmlPullParserFactory.newInstance().newPullParser().run {
                setInput(reader)
                var eventType = next()
                // Must be set by a tm element before any data or day text arrives, or reading it
                // throws UninitializedPropertyAccessException.
                lateinit var announcedTime: Calendar
                // The day branch uses whatever hour value was parsed last, so each data element
                // needs its hour text to come before its day text.
                var hour = 0
                // Each flag is set by its start tag and cleared by the first text event after it,
                // so exactly one text event is read per tag. If several flags were ever set
                // together, the order of the when branches below decides which one wins.
                var needForAddress = false
                var needForAnnouncedTime = false
                var needForData = false
                var needForDate = false
                var needForHour = false
                var needForState = false
                var needForTemperature = false
                var needForRainfallProbability = false
                var needForRainfall = false
                var needForSnowfall = false
                var needForHumidity = false
                var needForWindSpeed = false
                var needForWindDirection = false
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        when (name) {
                            "category" -> needForAddress = true
                            "tm" -> needForAnnouncedTime = true
                            "data" -> needForData = true
                            "day" -> needForDate = true
                            "hour" -> needForHour = true
                            "wfKor" -> needForState = true
                            "temp" -> needForTemperature = true
                            "pop" -> needForRainfallProbability = true
                            "pcp" -> needForRainfall = true
                            "sno" -> needForSnowfall = true
                            "reh" -> needForHumidity = true
                            "ws"  -> needForWindSpeed = true
                            "wdKor"  -> needForWindDirection = true
                        }
                    } else if (eventType == XmlPullParser.TEXT) {
                        val value = text
                        when {
                            needForAddress -> {
                                needForAddress = false
                                // A non-blank value with no character in the 'A'..'z' range is
                                // only logged. Any other value is logged as an error, and parsing
                                // carries on either way.
                                if (value.trim().isNotEmpty() && !value.any { it in 'A'..'z' }) {
                                    log.d { "v2RssHour() - address: $value" }
                                } else {
                                    val message = "v2RssHour() - This data is " +
                                            "invalid because it's a newly added address. value: $value"
                                    log.e { message }
                                }
                            }

                            needForAnnouncedTime -> {
                                needForAnnouncedTime = false
                                announcedTime = value.toCalendar()
                                // The cut-off is the current KST time minus 13 hours. For example,
                                // at 15:00 the limit is 02:00, so an announcement made at 01:00
                                // aborts the whole parse with the announcement millis as the
                                // message.
                                val limit = getKstCalendar().apply {
                                    add(Calendar.HOUR_OF_DAY, -13)
                                }
                                if (limit > announcedTime) {
                                    throw IllegalAccessException(announcedTime.timeInMillis.toString())
                                }
                            }

                            needForData -> {
                                needForData = false
                                // Every later branch writes into hours.last(). Any value text that
                                // comes before the first data element throws
                                // NoSuchElementException.
                                hours.add(Hour().apply { this.announcedTime = announcedTime })
                            }

                            needForDate -> {
                                needForDate = false
                                // Hour 24 is turned into hour 0 of the following day. For example,
                                // hour 24 with day 0 gives 00:00 one day after the announced date,
                                // and hour 21 with day 1 gives 21:00 one day after it.
                                val nextDay: Boolean = hour == 24
                                val hourTime = if (nextDay) 0 else hour
                                val dateTime = announcedTime.copy().apply {
                                    set(Calendar.HOUR_OF_DAY, hourTime)
                                    add(Calendar.DATE, value.toInt() + if (nextDay) 1 else 0)
                                }
                                hours.last().time = dateTime
                            }

                            needForHour -> {
                                needForHour = false
                                hour = value.toInt()
                            }

                            needForState -> {
                                needForState = false
                                // The space after "구름" is removed before the state is stored and
                                // mapped to conditions, the same way v3HourWeek normalises it.
                                val state = value.toNonSpace()
                                hours.last().let {
                                    it.state = state
                                    it.weatherConditions = state.toWeatherConditions()
                                }
                            }

                            needForTemperature -> {
                                needForTemperature = false
                                // Non-numeric text makes toFloat and toInt throw
                                // NumberFormatException, which leaves the method uncaught. This
                                // holds for every numeric field below.
                                hours.last().temperature = value.toFloat()
                            }

                            needForRainfallProbability -> {
                                needForRainfallProbability = false
                                val probability = value.toInt()
                                hours.last().rainfallProbability = probability
                            }

                            needForRainfall -> {
                                needForRainfall = false
                                hours.last().rainfall = value.toFloat()
                            }

                            needForSnowfall -> {
                                needForSnowfall = false
                                hours.last().snowfall = value.toFloat()
                            }

                            needForHumidity -> {
                                needForHumidity = false
                                hours.last().humidity = value.toInt()
                            }

                            needForWindSpeed -> {
                                needForWindSpeed = false
                                hours.last().windSpeed = value.toFloat()
                            }

                            needForWindDirection -> {
                                needForWindDirection = false
                                hours.last().windDirection = value
                            }
                        }
                    }
                    eventType = next()
                }
            }
        }

        val currentWeek = getKstCalendar()
        // Calendars are compared by instant, so an hour exactly equal to now is kept and anything
        // earlier is dropped.
        hours.removeAll { it.time < currentWeek }
        if (hours.isEmpty()) throw IllegalStateException("Empty RSS hours.")

        log.d {
            "v2RssHour() - hours: ${hours.size}, ${consumeTime(startTimeMillis)}"
        }
        return hours
    }

    /**
     * area is passed to Url.v3HourWeek, which accepts only 0 or 2. The returned pair holds hourly
     * slots first and day-level entries second.
     */
    fun v3HourWeek(code: Long, area: Int): Pair<List<Hour>, List<Week>> {
        val startTimeMillis = System.currentTimeMillis()
        val url = "${Url.v3HourWeek(area)}$code"
        log.d { "v3HourWeek() - url: $url" }
        val hours = mutableListOf<Hour>()
        val weeks = mutableListOf<Week>()
        val now = getKstCalendar()
        // If no hourly heading line is found, every Hour is stamped with the time the method
        // started.
        var announcedTimeHourly: Calendar = getKstCalendar()
        val lines = HtmlParser.parse(url)
        var date = ""
        var hourDate = ""
        // True until the update-time heading. Branches guarded by isDaily only run before that
        // line, and the data-date and data-time branches only run after it.
        var isDaily = true

        for (line in lines) {
            when {
                // Holds the digits of the latest data-date line. The am, pm, all-day and
                // temperature lines that follow use it as their day.
                isDaily && line.contains("data-date") -> date = line.numberOnly()

                isDaily && line.contains("daily-weather-") && line.containsAny("am", "pm") -> {
                    val calendar = date.toCalendar()
                    // A pm entry is stamped 12:00 and an am entry keeps the time from toCalendar,
                    // which gives two Week entries for a split day.
                    if (line.contains("pm")) calendar.apply { set(Calendar.HOUR_OF_DAY, 12) }
                    weeks.add(Week().apply { time = calendar })
                }

                // The icon line carries the state text for the Week that was added just before it.
                isDaily && !line.contains("daily-weather-") && line.contains("class=\"wic") -> {
                    val state = line.removeHtmlTag()
                    weeks.last().let {
                        it.state = state.trim()
                        it.weatherConditions = state.toWeatherConditions()
                    }
                }

                isDaily && line.contains("daily-weather-allday") -> {
                    weeks.add(Week().apply {
                        time = date.toCalendar()
                        // An all-day line produces a single Week for the date, with the word "종일"
                        // (all day) removed from its state.
                        state = line.removeHtmlTag().replace("종일", "").trim()
                        weatherConditions = state.toWeatherConditions()
                    })
                }

                isDaily && line.containsAll("최저", "℃") -> {
                    val calendar = date.toCalendar()
                    val temperature = line.removeHtmlTag().substring(":", "℃").trim().toInt()
                    // Both the am and pm entries of that day get the minimum, because the
                    // comparison is on the date-truncated time.
                    weeks.filter { it.time.copyUntilDate() == calendar }.forEach { it.temperatureMin = temperature }
                }

                isDaily && line.containsAll("최고", "℃") -> {
                    val calendar = date.toCalendar()
                    val temperature = line.removeHtmlTag().substring(":", "℃").trim().toInt()
                    weeks.filter { it.time.copyUntilDate() == calendar }.forEach { it.temperatureMax = temperature }
                }

                // The update-time heading ends the day-level section for the rest of the scan.
                line.contains("갱신시각</h4>") -> isDaily = false

                line.contains("<strong>시간별예보") || line.contains("<strong>3시간간격예보") -> {
                    val day = line.substring("<span>", "</span>").numberOnly()
                    // The heading only gives a month and day, so the current year is put in front.
                    // If the resulting month is later than the current month (for example, current
                    // month 1 and parsed month 12), the year is moved back by one.
                    announcedTimeHourly = "${now.getYear()}${day}".toCalendar()
                    if (now.getMonth() < announcedTimeHourly.getMonth()) announcedTimeHourly.add(Calendar.YEAR, -1)
                }

                line.contains("<strong>중기예보") -> {
                    val day = line.substring("<span>", "</span>").numberOnly()
                    val announcedTimeDaily = "${now.getYear()}${day}".toCalendar()
                    if (now.getMonth() < announcedTimeDaily.getMonth()) announcedTimeDaily.add(Calendar.YEAR, -1)
                    // Each Week gets its own copy of the mid-term announcement time. Only Week
                    // entries added before this heading get one.
                    weeks.forEach {
                        it.announcedTime = announcedTimeDaily.copy()
                    }
                }

                !isDaily && line.startsWith("data-date") -> {
                    hourDate = line.numberOnly()
                }

                !isDaily && line.startsWith("data-time") -> {
                    val time = line.numberOnly()
                    // Each time line combines the latest data-date digits with its own digits and
                    // starts a new Hour. The next weather line fills that Hour.
                    val calendar = "$hourDate$time".toCalendar()
                    hours.add(Hour().apply {
                        announcedTime = announcedTimeHourly
                        this.time = calendar
                    })
                }

                !isDaily && line.containsAll("날씨:", "hid") -> {
                    var state = line.removeHtmlTag().replace("날씨:", "").trim().toNonSpace()
                    // For lightning lines, "낙뢰" is given a leading ", " so it reads as a separate
                    // item in the state.
                    if (line.contains("낙뢰")) {
                        state = state.replace("놕뢰", "낙뢰").replace("낙뢰", ", 낙뢰")
                    }
                    hours.last().let {
                        it.state = state
                        it.weatherConditions = state.toWeatherConditions()
                    }
                }

                // The slider border ends the line scan. The chart arrays below are searched in the
                // full line list, not only in the part scanned here.
                line.contains("dfs-slider-border") -> break
            }
        }

        // Chart values are matched to hours by index, so the i-th value of every chart must belong
        // to the i-th Hour. A chart shorter than the hour list throws IndexOutOfBoundsException.
        val temperatures = lines.map("tchart") { it.toFloat() }
        // The value -999 is stored as -1, and every other value is kept as given.
        val rainfallProbabilities = lines.map("ptychart") { if (it.toInt() == -999) -1 else it.toInt() }
        val rainfalls = lines.map("rainchart") { it.toFloat() }
        val snowfalls = lines.map("snowchart") { it.toFloat() }
        val humidities = lines.map("hmchart") { it.toInt() }

        // Wind speeds and wind directions are listed together as two arrays.
        val windspeedsAndWindDirs = lines.map("windchart", {
            it.toFloat() // windspeed
        }, {
            // Each letter becomes a Korean compass character: S to 남, E to 동, W to 서, and any
            // other letter to 북. For example, "SW" becomes "남서", and any value containing "no"
            // becomes "-".
            if (it.contains("no")) "-" else it.map { c -> if (c == 'S') "남" else if (c == 'E') "동" else if (c == 'W') "서" else "북" }.joinToString("")
        })

        // add data to hours
        hours.forEachIndexed { i, hour ->
            hour.temperature =  temperatures[i]
            hour.rainfallProbability =  rainfallProbabilities[i]
            hour.rainfall =  rainfalls[i]
            hour.snowfall =  snowfalls[i]
            hour.humidity =  humidities[i]
            hour.windSpeed =  windspeedsAndWindDirs.first[i]
            hour.windDirection =  windspeedsAndWindDirs.second[i]
        }

        // Unlike v2RssHour, hours are cut at today's midnight, so earlier slots of the current day
        // stay in the list.
        val currentWeek = getKstCalendar().copyUntilDate()
        hours.removeAll { it.time.copyUntilDate() < currentWeek }

        // Throws NoSuchElementException if nothing survived the cut.
        val announcedTime = hours.first().announcedTime
        // The limit is 6 hours, which is 21,600,000 ms.
        if (getKstCalendar().timeInMillis - announcedTime.timeInMillis > 1000L * 3600 * 6) {
            throw IllegalStateException("This data is out of date so should make sure it's a valid address. announcedTime: ${announcedTime.toDebug()}")
        }

        log.d {
            "v3HourWeek() - hours: ${hours.size}, weeks: ${weeks.size}, ${consumeTime(startTimeMillis)}"
        }
        return Pair(hours, weeks)
    }

    /**
     * Uses the first line that contains both the chart name and "data-data". The text between the
     * two markers is parsed as a JSONArray, and each element is read with getString and passed to
     * transform. If no line matches or the slice is missing, it throws IllegalStateException.
     */
    private fun <T> List<String>.map(chart: String, transform: (String) -> T): List<T> =
        firstOrNull { it.containsAll(chart, "data-data") }
            ?.substring("=\"[", "]\"><")
            ?.let { data ->
                val array = JSONArray(data)
                val values = mutableListOf<T>()
                for (i in 0 until array.length()) {
                    values.add(transform(array.getString(i)))
                }
                values
            } ?: throw IllegalStateException("Fail to find chart data.")

    /**
     * Like the single-list map, but the data is an array of two arrays, for example wind speeds
     * and then wind directions. &#034; is turned back into a quote before the JSON is parsed.
     */
    private fun <T, R> List<String>.map(
        chart: String,
        firstTransform: (String) -> T,
        secondTransform: (String) -> R
    ): Pair<List<T>, List<R>> =
        firstOrNull { it.containsAll(chart, "data-data") }
            ?.replace("&#034;", "\"")
            ?.substring("a=\"", "\"><")
            ?.let { data ->
                val array = JSONArray(data)
                // Index 0 is read into the first list and index 1 into the second. The two lengths
                // are not checked against each other.
                val firstArray = array.getJSONArray(0)
                val firstValues = mutableListOf<T>()
                for (i in 0 until firstArray.length()) {
                    firstValues.add(firstTransform(firstArray.getString(i)))
                }
                val secondArray = array.getJSONArray(1)
                val secondValues = mutableListOf<R>()
                for (i in 0 until secondArray.length()) {
                    secondValues.add(secondTransform(secondArray.getString(i)))
                }
                Pair(firstValues, secondValues)
            } ?: throw IllegalStateException("Fail to find chart data.")

    /**
     * Only fetches the page. The caller passes the same lines to v3Week and v3WeekExplain, so the
     * page is downloaded once.
     */
    fun v3WeekRawLines(stationId: Int): List<String>  {
        val startTimeMillis = System.currentTimeMillis()
        val url = "https://www.weather.go.kr/w/weather/forecast/mid-term.do?stnId1=$stationId"
        log.d {"v3WeekRawLines() - url: $url"}
        val lines = HtmlParser.parse(url)
        log.d {"v3WeekRawLines() - ${consumeTime(startTimeMillis)}"}
        return lines
    }

    /**
     * Matches column-header cells that have a colspan and a parenthesised part, which is the shape
     * of the date headers.
     */
    private fun isDateLine(line: String) = line.containsAll("<th scope=\"col\" colspan=", "(", ")")

    fun v3Week(lines: List<String>, city: String): List<Week> {
        val startTimeMillis = System.currentTimeMillis()
        // The last three date columns hold one entry each, and the ones before them are split into
        // am and pm. For example, 7 headers give 4 split days, which is 8 slots plus 3 single
        // slots, 11 in total.
        val weekDetails = lines.count { line -> isDateLine(line) } -3

        val dates = mutableListOf<Calendar>()
        val weathers = mutableListOf<String>()
        val temperatures = mutableListOf<Pair<Int, Int>>()
        lateinit var announcedTime: Calendar

        val totalWeeks_ = hashMapOf<String, MutableList<Week>>()
        var city_ = ""

        for (line in lines) {
            when {
                line.containsAll("발표시각", "년", "월", "일") -> {
                    announcedTime = line.numberOnly().toCalendar()
                    val firstDate = lines.first { isDateLine(it) }.numberOnly().toInt()
                    // todayIndex is the offset from 1 to 10 at which the announcement date plus
                    // that many days has the first header's day of month. For example, an
                    // announcement on the 5th and a first header of 8 give 3. If nothing matches,
                    // it is 0.
                    val todayIndex = (1..10).firstOrNull { i ->
                        announcedTime.copyUntilDate().apply {
                            add(Calendar.DATE, i)
                        }.getDate() == firstDate
                    } ?: 0

                    // Builds 2 × weekDetails am/pm slots and then 3 midnight-only slots. This is
                    // the layout that the weathers and temperatures lists must follow.
                    for (iDate in todayIndex..(todayIndex + weekDetails - 1)) {
                        val dateAM = announcedTime.copyUntilDate().apply { add(Calendar.DATE, iDate) }
                        dates.add(dateAM)
                        val datePM = announcedTime.copyUntilDate().apply {
                            add(Calendar.DATE, iDate)
                            set(Calendar.HOUR_OF_DAY, 12)
                        }
                        dates.add(datePM)
                    }
                    for (iDate in (todayIndex + weekDetails)..(todayIndex + weekDetails + 2)) {
                        val date = announcedTime.copyUntilDate().apply { add(Calendar.DATE, iDate) }
                        dates.add(date)
                    }
                }

                line.contains("wic large N") -> {
                    // Icon titles are added in page order and are paired with dates purely by
                    // index.
                    weathers.add(line.substring("title=\"", "\">"))
                }

                line.contains("midterm-city") -> {
                    // A city heading starts a new row. Clearing the lists keeps values from the
                    // previous city out of this one.
                    city_ = line.removeHtmlTag()
                    // Weathers and temperatures restart for each city.
                    weathers.clear()
                    temperatures.clear()
                }

                line.containsAll("tmn", "tmx") -> {
                    // The text is split at "/", with the first part as the minimum and the last
                    // part as the maximum.
                    val (min, max) = line.removeHtmlTag().split("/").let {
                        Pair(it.first().trim().toInt(), it.last().trim().toInt())
                    }

                    val temperature = Pair(min, max)
                    // While fewer than 2 × weekDetails entries exist, each pair is added twice to
                    // fill the am and pm slots. After that it is added once. For example, with
                    // weekDetails 4, the first four pairs fill 8 entries and the next three add
                    // one each, which matches the dates layout.
                    if (temperatures.size < weekDetails * 2) {
                        temperatures.add(temperature)
                        temperatures.add(temperature)
                    } else {
                        temperatures.add(temperature)
                    }
                }

                // Each row end after a city has been seen rebuilds that city's Week list. It pairs
                // dates[i] with weathers[i] and temperatures[i], so both lists must be at least as
                // long as dates. A later row end for the same city replaces the entry.
                line.contains("</tr>") && city_.isNotEmpty() -> {
                    val weeks = mutableListOf<Week>()
                    dates.forEachIndexed { i, date ->
                        val weather = weathers[i]
                        val temperature = temperatures[i]
                        weeks.add(Week().apply {
                            this.announcedTime = announcedTime
                            this.time = date
                            state = weather
                            weatherConditions = weather.toWeatherConditions()
                            temperatureMin = temperature.first
                            temperatureMax = temperature.second
                        })
                    }
                    totalWeeks_[city_] = weeks
                }
            }
        }

        log.d {"v3Week() - cities: ${totalWeeks_.keys.joinToString()}, ${consumeTime(startTimeMillis)}"}
        // If the requested city is absent, it returns whichever list the hash map yields first.
        // With no city parsed at all, it throws NoSuchElementException.
        return totalWeeks_[city] ?: totalWeeks_.values.first()
    }

    /**
     * Reads the lines inside the first <ul class="txt"> block until its </ul>. explain holds the
     * cleaned text of the last such line. If the block never appears, reading explain throws
     * UninitializedPropertyAccessException.
     */
    fun v3WeekExplain(lines: List<String>): String {
        val startTimeMillis = System.currentTimeMillis()
        var needForExplain = false
        lateinit var explain: String
        for (line in lines) {
            if (line.contains("<ul class=\"txt\">")) {
                needForExplain = true
            } else if (needForExplain && line.contains("</ul>")) {
                break;
            } else if (needForExplain) {
                explain = line.trimWeekExplain().replace("<li>", "").replace("</li>", "").trim()
            }
        }
        log.d {"v3WeekExplain() - ${consumeTime(startTimeMillis)}\n${explain}"}
        return explain
    }

    /**
     * The order of the replacements matters. A "<br />" before ○ becomes a paragraph break before
     * ○ is swapped for ●, and breaks after a comma or period become spaces before bare breaks are
     * deleted. Runs of two or more spaces or tabs are removed, and " *" and " ※" start new
     * paragraphs.
     */
    private fun String.trimWeekExplain() = this
        .replace("<br />○", "\n\n○")
        .replace("<br /> ○", "\n\n○")
        .replace("○", "●")
        .replace("[ \\t]{2,}".toRegex(), "")
        .replace(",<br />", ", ")
        .replace(".<br />", ". ")
        .replace("<br />", "")
        .replace(" *", "\n\n*")
        .replace(" ※", "\n\n※")

    /**
     * Public so it can be used outside this object. It removes only a space that directly follows
     * "구름".
     */
    fun String.toNonSpace() = replace("구름 ", "구름")

    private object Url {
        // area 0 gives hr1=N and area 2 gives hr1=Y. Any other value throws IllegalStateException.
        // The caller appends the location code to the end of the returned text.
        val v3HourWeek = { area: Int ->
            val hr1 = when (area) {
                0 -> "N"
                2 -> "Y"
                else -> throw IllegalStateException("Wrong interval.")
            }
            "https://www.weather.go.kr/w/wnuri-fct2021/main/digital-forecast.do?hr1=$hr1&unit=m%2Fs&code="
        }
    }
}
