/*
 * Scrapes dust and ozone forecasts from four sources (a JSON open API, the desktop daily page, the
 * desktop weekly page and the mobile pages) and turns each into DustForecast texts plus per-area
 * DustForecastLevel rows. The HTML methods walk the lines from HtmlParser.parse in order. Boolean
 * flags record which section the current line belongs to: a header marker raises a flag and a
 * closing tag lowers it, so the order of sections on the page matters. Level cells are collected
 * per date into lists whose positions line up with a separately collected list of area names, and
 * rows are built by pairing the two by index. Substance codes are 0, 1 and 2 for PM10, PM2.5 and
 * O3, and weekly data gets dates whose second is set to 1.
 */
package dradatra.weather.update.parser.airkorea

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import org.json.JSONObject
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.containsAll
import dradatra.library.tools.containsAny
import dradatra.library.tools.copy
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.hourOfDay
import dradatra.library.tools.joinToNewLine
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.kstDateFormat
import dradatra.library.tools.month
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.toCalendar
import dradatra.weather.database.weather.DustForecast
import dradatra.weather.database.weather.DustForecastLevel

object DustForecastParser {

    private val log = Log(DustForecastParser::class.java.simpleName)

    /**
     * Reads one substance's forecasts from the JSON API and keeps only the first announcement
     * group it meets. Each kept item becomes one DustForecast. Its informGrade list becomes level
     * rows dated with the item's informData. Throws IllegalStateException when either list ends up
     * empty, including when every item was skipped.
     */
    fun openApi(substance: Int): Pair<List<DustForecast>, List<DustForecastLevel>> {
        val startTime = System.currentTimeMillis()

        val url = Url.openApi(substance)
        log.d { "openApi() - substance: $substance, url: $url" }

        var latestCalendar: Calendar? = null
        val html = HtmlParser.parse(url).joinToNewLine()
        val itemsArray = JSONObject(html).getJSONObject("response").getJSONObject("body").getJSONArray("items")
        val forecasts = ArrayList<DustForecast>()
        val levels = ArrayList<DustForecastLevel>()
        for (i in 0 until itemsArray.length()) {
            val item = itemsArray.getJSONObject(i)

            val informCause = item.getString("informCause")
            // An informCause equal to the text "null" marks an item with no usable forecast, so it
            // is skipped before it can fix latestCalendar.
            if (informCause == "null") {
                continue
            }

            // dataTime and informData are reduced to their digits before toCalendar, so separators
            // in the API text do not matter.
            val calendar = item.getString("dataTime").numberOnly().toCalendar()
            if (latestCalendar == null) {
                latestCalendar = calendar
            } else if (latestCalendar != calendar) {
                break
            }

            val date = item.getString("informData").numberOnly().toCalendar()

            forecasts.add(DustForecast().apply {
                airPollutionSubstance = substance
                announcedTime = calendar
                this.date = date
                forecast = item.getString("informOverall").trimForecast()
                cause = informCause.trimForecast()
            })

            // informGrade is a comma-separated list of "area : state" pairs. For example, "A :
            // Good,B : Bad" gives two rows, (A, Good) and (B, Bad). An entry without a colon uses
            // its whole text as both location and state, since first() and last() are the same
            // element.
            for (info in item.getString("informGrade").split(",")) {
                val data = info.split(":")

                levels.add(DustForecastLevel().apply {
                    airPollutionSubstance = substance
                    this.date = date
                    location = data.first().trim()
                    state = data.last().trim()
                })
            }
        }

        if (forecasts.isEmpty() || levels.isEmpty()) {
            throw IllegalStateException("Empty open api forecast.")
        }

        log.d { "openApi() - forecasts: ${forecasts.size}, levels: ${levels.size}, ${startTime.consumeTime()}\n${forecasts.joinToString("\n\n") { it.toString() }}" }
        return forecasts to levels
    }

    /**
     * Parses the desktop daily forecast page line by line. Each date header opens a new
     * DustForecast, so forecasts.last() is the day that later text and table cells belong to.
     * While isForecast or isCause is set, text lines are appended to that forecast. The table
     * branches fill areas and the PM10, PM2.5 and O3 row lists. Parsing stops at the model
     * prediction block, and levels are built from areas and the three maps.
     */
    fun pc(): Pair<List<DustForecast>, List<DustForecastLevel>> {
        val startTime = System.currentTimeMillis()

        val url = "https://www.airkorea.or.kr/web/dustForecast?pMENU_NO=113"
        log.d { "pc() - url: $url" }

        val forecasts = ArrayList<DustForecast>()
        val areas = ArrayList<String>()
        var isForecast = false
        var isCause = false
        var isLevel = false
        var isPm10 = false
        var isPm25 = false
        var isO3 = false
        // Read by the date-header branch; a date header before any announcement line throws
        // UninitializedPropertyAccessException.
        lateinit var announcedTime: Calendar
        // Keyed by forecast date. Each list holds one table row's non-empty cells in page order,
        // and value[index] below pairs them with areas by position.
        val pm10Map = HashMap<Calendar, ArrayList<String>>()
        val pm25Map = HashMap<Calendar, ArrayList<String>>()
        val o3Map = HashMap<Calendar, ArrayList<String>>()
        for (html in HtmlParser.parse(url)) {
            // A line holding the year, month, day and hour characters is the announcement time;
            // only its digits are parsed.
            if (html.containsAll("년", "월", "일", "시")) {
                announcedTime = html.numberOnly().toCalendar()
            }
            else if (html.containsAll("<span>", "</span>", "월", "일")) {
                forecasts.add(DustForecast().apply {
                    this.announcedTime = announcedTime

                    val dateTime = arrayListOf<Int>()
                    // Splitting on the month character gives a month part and a day part. "5월 12일"
                    // gives [5, 12]; the month becomes index 4 because Calendar months start at 0.
                    html.split("월").map { dateTime.add(it.numberOnly().toInt()) }
                    this.date = announcedTime.copyUntilDate().setMonthDate(dateTime.first() - 1, dateTime.last())
                })
            }
            else if (html.containsAny(">예보등급<", ">예보 등급<", ">예보개황<", ">예보 개황<", ">오존정보<", ">오존 정보<")) {
                isForecast = true
            }
            else if (html.containsAny(">원인분석<", ">원인 분석<")) {
                isCause = true
            }
            else if (!isForecast && !isCause) {
                // The area header is taken only while areas is empty, so a repeated header does
                // not append the areas a second time.
                if (html.contains("<th rowspan=\"2\">구분</th>") && areas.isEmpty()) {
                    isLevel = true
                }
                else if (isLevel && html.contains("</tr>")) {
                    isLevel = false
                }
                else if (isLevel) {
                    val text = html.removeHtmlTag()
                    // Each of these two header texts becomes two area names, so two later cells in
                    // each row are matched to it.
                    if (text == "경기") {
                        areas.add(text + "북부")
                        areas.add(text + "남부")
                    }
                    else if (text == "강원") {
                        areas.add("영서")
                        areas.add("영동")
                    }
                    else {
                        areas.add(text)
                    }
                }
                else if (html.containsAll("<th", "PM", "10") && forecasts.isNotEmpty()) {
                    isPm10 = true
                }
                else if (isPm10 && html.contains("</tr>")) {
                    isPm10 = false
                }
                else if (isPm10) {
                    // Cells go under the date of the most recent date header. Cells that are empty
                    // after tag and newline removal are not added, so they take no position.
                    val key = forecasts.last().date
                    var queue = pm10Map[key]
                    if (queue == null) {
                        queue = ArrayList()
                        pm10Map[key] = queue
                    }
                    val text = html.removeHtmlTag().removeNewLine()
                    if (text.isNotEmpty()) {
                        queue.add(text)
                    }
                }
                else if (html.containsAll("<th", "PM", "2.5") && forecasts.isNotEmpty()) {
                    isPm25 = true
                }
                else if (isPm25 && html.contains("</tr>")) {
                    isPm25 = false
                }
                else if (isPm25) {
                    val key = forecasts.last().date
                    var queue = pm25Map[key]
                    if (queue == null) {
                        queue = ArrayList()
                        pm25Map[key] = queue
                    }
                    val text = html.removeHtmlTag().removeNewLine()
                    if (text.isNotEmpty()) {
                        queue.add(text)
                    }
                }
                else if (html.containsAll("<th", "O", "3") && forecasts.isNotEmpty()) {
                    isO3 = true
                }
                else if (isO3 && html.contains("</tr>")) {
                    isO3 = false
                }
                else if (isO3) {
                    val key = forecasts.last().date
                    var queue = o3Map[key]
                    if (queue == null) {
                        queue = ArrayList()
                        o3Map[key] = queue
                    }
                    val text = html.removeHtmlTag().removeNewLine()
                    if (text.isNotEmpty()) {
                        queue.add(text)
                    }
                }
                else if (html.contains("<div>모델예측 결과<span>미세먼지</span></div>")) {
                    break
                }
            }
            else {
                // Reached only while a text section is open. Its lines are cleaned and appended to
                // the latest forecast.
                val text = html.removeHtmlTag().trimForecast()
                if (text.isNotEmpty()) {
                    forecasts.last().run {
                        val addSpace = text.containsAny("※", "*", "＊")
                        if (isForecast) {
                            val isEmpty = this.forecast.isEmpty()
                            if (isEmpty) {
                                // The substance is decided by the first text line of a forecast: 2
                                // if that raw line mentions ozone, otherwise 1.
                                this.airPollutionSubstance = if (html.contains("오존")) 2 else 1
                            }
                            // Lines are joined with a space, but a line holding a note mark starts
                            // on a new line. For example, "A" then "※ B" gives "A\n※ B".
                            this.forecast += (if (isEmpty) "" else if (addSpace) "\n" else " ") + text
                        }
                        else if (isCause) {
                            this.cause = if (this.cause.isNullOrEmpty()) text else this.cause + (if (addSpace) "\n" else " ") + text
                        }
                    }
                }

                // A line with an opening div closes whichever text section is open, after its own
                // text has been added.
                if (html.contains("<div")) {
                    if (isForecast) {
                        isForecast = false
                    }
                    if (isCause) {
                        isCause = false
                    }
                }
            }
        }
        // Date headers that never got forecast text are dropped here, but levels keyed by their
        // dates are still built below.
        forecasts.removeAll { it.forecast.isEmpty() }

        val levels = ArrayList<DustForecastLevel>()
        // One level per area, substance and date. Every row list must hold at least as many cells
        // as there are areas, or value[index] throws.
        for ((index, area) in areas.withIndex()) {
            // The map index is the air pollution substance: PM10, PM2.5, O3
            for ((substance, map) in arrayOf(pm10Map, pm25Map, o3Map).withIndex()) {
                for ((key, value) in map) {
                    levels.add(DustForecastLevel().apply {
                        airPollutionSubstance = substance
                        date = key
                        location = area
                        state = value[index]
                    })
                }
            }
        }

        if (forecasts.isEmpty() || levels.isEmpty()) {
            throw IllegalStateException("Empty pc forecast.")
        }

        log.d { "pc() - forecasts: ${forecasts.size}, levels: ${levels.size}, ${startTime.consumeTime()}\n${forecasts.joinToString("\n\n") { it.toString() }}" }
        return forecasts to levels
    }

    /**
     * Parses the desktop weekly page into one PM2.5 forecast and its per-area levels. The
     * announcement line sets the time, and the block after barTitleMoreList is gathered as text
     * until </ul>. Header cells after the reliability header become areas. Each date header adds a
     * date, and the table cells after it fill that date's list until </tbody> ends the loop.
     */
    fun weeklyPc(): Pair<DustForecast, List<DustForecastLevel>> {
        val startTime = System.currentTimeMillis()

        val url = "https://www.airkorea.or.kr/web/dustForecastWeek?pMENU_NO=193"
        log.d { "weeklyPc() - url: $url" }

        val forecast = DustForecast().apply {
            airPollutionSubstance = 1
        }
        var isForecast = false
        var isTitle = false
        var isDate = false
        val forecastMap = HashMap<Calendar, ArrayList<String>>()
        val dates = ArrayList<Calendar>()
        val areas = ArrayList<String>()
        var temp = ""
        for (html in HtmlParser.parse(url)) {

            // Requires minute and announcement words too, so only the announcement line matches,
            // not table date headers.
            if (html.containsAll("년", "월", "일", "시", "분", "발표")) {
                forecast.announcedTime = html.numberOnly().toCalendar()
            }
            else if (html.contains("barTitleMoreList")) {
                isForecast = true
            }
            else if (isForecast && html.contains("</ul>")) {
                // Raw lines are joined with blank lines first; tags are removed only after the
                // whole block is collected.
                forecast.forecast = forecast.forecast.removeHtmlTag().trimForecastWeekly()
                isForecast = false
            }
            else if (isForecast) {
                forecast.forecast += if (forecast.forecast.isEmpty()) html else "\n\n$html"
            }
            else if (html.containsAll("월", "일(")) {
                html.split(" ").run {
                    // The month comes from the first space-separated word and the day from the
                    // last. It relies on announcedTime having been set by an earlier line, since
                    // its year is used.
                    dates.add(forecast.announcedTime.copyUntilDate().setMonthDate(first().numberOnly().toInt() - 1, last().numberOnly().toInt()))
                }
                // A date header ends area collection, and the cells that follow belong to this
                // date.
                isTitle = false
                isDate = true
            }
            else if (html.contains("<th rowspan=\"2\">신뢰도</th>")) {
                isTitle = true
            }
            else if (isTitle) {
                val text = html.removeHtmlTag().replace("\n", "")
                if (text.isNotEmpty()) {
                    // An area name may be split over an opening and a closing header cell
                    if (html.containsAll("<th>", "</th>")) {
                        areas.add(text)
                    }
                    else if (html.contains("<th>")) {
                        temp = text
                    }
                    else if (html.contains("</th>")) {
                        areas.add(temp + text)
                    }
                }
            }
            else if (isDate && html.contains("</tbody>")) {
                break
            }
            else if (isDate) {
                val key = dates.last()
                var queue = forecastMap[key]
                if (queue == null) {
                    queue = ArrayList()
                    forecastMap[key] = queue
                }
                val text = html.removeHtmlTag()
                if (text.isNotEmpty()) {
                    queue.add(text)
                }
            }
        }
        // The forecast covers up to the latest table date, with its second set to 1. With no date
        // headers, maxOf throws NoSuchElementException.
        forecast.date = dates.maxOf { it }.copy().apply { set(Calendar.SECOND, 1) }
        val levels = ArrayList<DustForecastLevel>()
        for ((index, area) in areas.withIndex()) {
            for ((key, value) in forecastMap) {
                levels.add(DustForecastLevel().also {
                    it.airPollutionSubstance = 1
                    // Level dates get the same second-of-1 marker as the weekly forecast date.
                    it.date = key.copy().apply { set(Calendar.SECOND, 1) }
                    it.location = area
                    it.state = value[index]
                })
            }
        }

        log.d { "weeklyPc() - levels: ${levels.size}, ${startTime.consumeTime()}\n$forecast" }
        return forecast to levels
    }

    /**
     * Parses one mobile forecast page chosen by substance; any other code throws
     * IllegalStateException. Each line goes through an ordered chain of checks, and each matching
     * check ends with continue. The result holds the tomorrow and day-after forecasts, grade
     * levels, and a weekly PM2.5 forecast and its levels when the page has a weekly section.
     */
    fun mobile(substance: Int): Pair<List<DustForecast>, List<DustForecastLevel>> {
        val startTime = System.currentTimeMillis()

        val url = when (substance) {
            0 -> "https://m.airkorea.or.kr/air/forecast/pm10"
            1 -> "https://m.airkorea.or.kr/air/forecast/pm25"
            2 -> "https://m.airkorea.or.kr/air/forecast/o3"
            else -> throw IllegalStateException("Wrong substance.")
        }
        log.d { "mobile() - url: $url" }

        lateinit var announcedTime: Calendar
        val forecasts = ArrayList<DustForecast>()
        var isForecast = false
        var isCause = false
        val levels = ArrayList<DustForecastLevel>()
        var temp = ""
        var isWeek = false
        var isWeekTitle = false
        val dates = ArrayList<Calendar>()
        // The page is requested with a Referer header set through the init callback.
        for (html in HtmlParser.parse(url, init = { it.setRequestProperty("Referer", "https://m.airkorea.or.kr/air/forecast") })) {

            if (html.contains("국립환경과학원")) {
                // The line naming the institute carries the announcement time in its digits.
                announcedTime = html.numberOnly().toCalendar()
                continue
            }

            if (html.containsAll("mTitle2", "대기질", "예보") && !html.contains("오늘")) {
                forecasts.add(DustForecast().apply {
                    airPollutionSubstance = substance
                    this.announcedTime = announcedTime
                    // A title for tomorrow is dated one day after the announcement, and any other
                    // non-today title two days after.
                    date = announcedTime.copyUntilDate().run { add(Calendar.DAY_OF_MONTH, if (html.contains("내일")) 1 else 2); this }
                })
                continue
            }

            if (html.containsAny(">예보등급<", ">예보 등급<")) {
                isForecast = true
                continue
            }

            if (html.containsAny(">원인분석<", ">원인 분석<")) {
                isCause = true
                continue
            }

            if (isForecast || isCause) {
                val text = html.removeHtmlTag().trimForecast()
                if (text.isNotEmpty()) {
                    // Text that appears before any title gets a forecast dated on the announcement
                    // day itself.
                    if (forecasts.isEmpty()) {
                        forecasts.add(DustForecast().apply {
                            airPollutionSubstance = substance
                            this.announcedTime = announcedTime
                            date = announcedTime.copyUntilDate()
                        })
                    }
                    forecasts.last().run {
                        val addSpace = text.containsAny("※", "*", "＊")
                        if (isForecast) {
                            this.forecast += (if (this.forecast.isEmpty()) "" else if (addSpace) "\n" else " ") + text
                        }
                        else if (isCause) {
                            this.cause = if (this.cause.isNullOrEmpty()) text else this.cause + (if (addSpace) "\n" else " ") + text
                        }
                    }
                }
                // Unlike the desktop page, a closing list item also ends a section here.
                if (html.containsAny("<div", "</li>")) {
                    if (isForecast) {
                        isForecast = false
                    }
                    if (isCause) {
                        isCause = false
                    }
                }
                continue
            }

            // Note lines starting with ※ are appended on a new line, except those containing both
            // 조기 and 제공. They go to the cause if it has text, otherwise to the forecast.
            if (html.startsWith("※") && !html.containsAll("조기", "제공")) {
                "\n${html.removeHtmlTag().trimForecast()}".run {
                    if (forecasts.last().cause.isNullOrEmpty()) {
                        forecasts.last().forecast += this
                    }
                    else {
                        forecasts.last().cause += this
                    }
                }
                continue
            }

            if (html.contains("</em></span>")) {
                // The line is split at <em>; the first part is the area and the last is its grade.
                // A part containing digits means the line is not an area grade, so it is skipped.
                val data = html.split("<em>").map { it.removeHtmlTag().trim() }

                val location = data.first()
                val state = data.last()
                if (location.numberOnly().isNotEmpty() || state.numberOnly().isNotEmpty()) {
                    continue
                }

                levels.add(DustForecastLevel().apply {
                    // After the weekly title, levels use the latest weekly date, substance 1 and
                    // second 1. Before it, they use the last daily forecast's date and the
                    // requested substance.
                    val key = if (isWeekTitle) dates.last() else forecasts.last().date
                    airPollutionSubstance = if (isWeekTitle) 1 else substance
                    date = key.copy().apply { if (isWeekTitle) set(Calendar.SECOND, 1) }
                    this.location = location
                    this.state = state
                })
                continue
            }

            if (isWeek) {
                // Weekly text lines are gathered with blank lines between them until a line closes
                // the paragraph. The new forecast has no date until the end of the method.
                temp += if (temp.isEmpty()) html else "\n\n$html"

                if (html.contains("</p>")) {
                    forecasts.add(DustForecast().apply {
                        airPollutionSubstance = 1
                        forecast = temp.removeHtmlTag().trimForecastWeekly()
                    })

                    isWeek = false
                }

                continue
            }

            if (html.contains("주간예보")) {
                if (html.contains("mTitle2")) {
                    isWeek = true
                    isWeekTitle = true
                    continue
                }

                // A weekly marker line that is not the title carries a date as its last word, read
                // from its digits.
                val date = html.split(" ").last().numberOnly().toCalendar()
                if (dates.isEmpty()) {
                    // The first weekly date sets the last forecast's announcement time to 17:30
                    // three days earlier. A date on the 15th gives the 12th at 17:30.
                    forecasts.last().announcedTime = date.copy().apply {
                        add(Calendar.DAY_OF_MONTH, -3)
                        set(Calendar.HOUR_OF_DAY, 17)
                        set(Calendar.MINUTE, 30)
                    }
                }
                dates.add(date)
            }
        }

        // Forecasts without forecast text are dropped before the weekly date is assigned. This
        // keeps forecasts.last() on the last forecast that holds text.
        forecasts.removeAll { it.forecast.isEmpty() }
        if (dates.isNotEmpty()) {
            val last = forecasts.last()
            // The last remaining forecast gets the latest weekly date, with second 1.
            last.date = dates.maxOf { it }.copy().apply { set(Calendar.SECOND, 1) }
        }

        log.d { "mobile() - forecasts: ${forecasts.size}, levels: ${levels.size}, ${startTime.consumeTime()}\n${forecasts.joinToString("\n\n") { it.toString() }}" }
        return forecasts to levels
    }

    // Tool

    private fun String.removeNewLine() = replace("\n", "")

    /**
     * Removes bullet marks and collapses every whitespace run, newlines included, into one space.
     * It then puts each note mark on its own line. For example, "a  ※b" becomes "a\n※b".
     */
    private fun String.trimForecast() = replace("○", "").replace("ㅇ", "").replace("\\s+".toRegex(), " ").replace("\r", "").replace("\n", " ").replace(" ※", "\n※").replace(" *", "\n*").replace(" ＊", "\n＊").trim()

    /**
     * Inserts blank lines after sentence-ending phrases, but rejoins a following 다만 clause with a
     * space. It also drops bullet marks and collapses runs of two or more spaces or tabs. Newlines
     * are kept.
     */
    private fun String.trimForecastWeekly() = replace("예상되며, ", "예상되며,\n\n").replace("예상되고, ", "예상되고,\n\n").replace("예상됨. ", "예상됨.\n\n").replace("예상됩니다. ", "예상됩니다.\n\n").replace("\n\n다만,", " 다만,").replace("', [", "',\n\n[").replace("○", "").replace("ㅇ", "").replace("[ \\t]{2,}".toRegex(), " ").trim()

    // A month before the month of this calendar belongs to the next year
    private fun Calendar.setMonthDate(month: Int, day: Int) = if (this.month == month) copy().apply { set(Calendar.DAY_OF_MONTH, day) } else copy().apply {
        // Months are 0-based. If this calendar is in December (11) and month is 0, the year is
        // increased by one, giving January of the next year. A month later in the year keeps the
        // current year.
        add(Calendar.YEAR, if (this@setMonthDate.month > month) 1 else 0)
        set(Calendar.MONTH, month)
        set(Calendar.DAY_OF_MONTH, day)
    }

    // Url

    object Url {

        /**
         * Formats the API searchDate as a year-month-day text.
         */
        private val OPEN_API_DATE_FORMAT by lazy { kstDateFormat("yyyy-MM-dd") as SimpleDateFormat }

        /**
         * Builds the API query for one substance. Each call computes the search date again, and
         * substance codes outside 0 to 2 throw IllegalStateException.
         */
        val openApi: (Int) -> String = { substance ->
            var url = "http://apis.data.go.kr/B552584/ArpltnInforInqireSvc/getMinuDustFrcstDspth?"
            url += "&ServiceKey=" + "YOUR_SERVICE_KEY"
            url += "&returnType=JSON"
            url += "&pageNo=1"
            url += "&numOfRows=1000"
            url += "&informCode=" + when (substance) {
                0 -> "PM10"
                1 -> "PM25"
                2 -> "O3"
                else -> throw IllegalStateException("Wrong substance.")
            }
            // Before 05:00 KST the previous day is searched
            url += "&searchDate=" + OPEN_API_DATE_FORMAT.format(kstCalendar.apply { if (hourOfDay < 5) add(Calendar.DAY_OF_MONTH, -1) }.time)

            url
        }
    }
}
