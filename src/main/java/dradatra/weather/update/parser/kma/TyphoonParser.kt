/*
 * Scrapes the typhoon report page of weather.go.kr into Typhoon track records and path images
 * keyed by typhoon order. v3 reads the page once and collects every tIdx link value. With no links
 * it returns empty results, and with one it parses that page alone. With several, it reuses the
 * already-fetched page for the selected tIdx and fetches every other one with a ?tIdx= query,
 * merging all images and records. parseTyphoon is a single pass over the lines that works like a
 * state machine: it maps header cells to column positions, then tracks the current title, table
 * body and cell counter, the image and the note list, and stops at the footer.
 */
package dradatra.weather.update.parser.kma

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL
import java.util.Calendar
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.containsAll
import dradatra.library.tools.containsAny
import dradatra.library.tools.copy
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.library.tools.year
import dradatra.weather.database.weather.Typhoon

/**
 * 태풍 정보
 */
object TyphoonParser {
    private val log = Log(TyphoonParser::class.java.simpleName)

    private fun parseHtml(url: String): List<String> {
        val timeStart = System.currentTimeMillis()
        val lines = HtmlParser.parse(url)
        log.d { "v3() - url: $url ${consumeTime(timeStart)}" }
        return lines
    }

    /**
     * Takes the text after "tIdx=" and strips quotes; any other leftover characters make toInt
     * throw NumberFormatException.
     */
    private fun toIndex(line: String) = line.substring("tIdx=").replace("\"", "").toInt()

    fun v3(): Pair<Map<String, Bitmap>, List<Typhoon>> {
        val url = "https://www.weather.go.kr/w/typhoon/report.do"
        val lines = parseHtml(url)

        // Every line containing tIdx adds one entry, so a value that appears on two lines is
        // fetched and merged twice.
        val indexes = ArrayList(lines.filter { it.contains("tIdx") }.map { toIndex(it) }) // 다른 태풍들로 링크 제공
        // Lazy, so the first page is parsed only if some index matches the default, and at most
        // once.
        val pair by lazy { parseTyphoon(lines) }

        val size = indexes.size

        if (size == 0) { // 태풍이 없음
            log.d { "v3() - There is no typhoon." }
            return Pair(emptyMap(), emptyList())
        }
        else if (size == 1) { // download only one typhoon
            log.w { "v3() - There is only one typhoon." }
            return pair
        }
        else {
            val images = HashMap<String, Bitmap>()
            val typhoons = ArrayList<Typhoon>()
            var index = 0
            // The last tIdx seen before the first class="on" line becomes the default; without
            // such a line it stays 0 and every index is fetched separately.
            var defaultIndex = 0
            // 현재 선택된 태풍의 번호를 찾는다.
            for (line in lines) {
                if (line.contains("tIdx")) index = toIndex(line)
                else if (line.contains("class=\"on\"")) {
                    defaultIndex = index
                    break
                }
            }
            log.w { "v3() - There are $size typhoons. defaultIndex: $defaultIndex, indexes: $indexes" }
            indexes.forEach { eachIndex ->
                if (eachIndex == defaultIndex) {
                    images.putAll(pair.first)
                    typhoons.addAll(pair.second)
                } else {
                    // Records from different pages are appended; images with the same order
                    // overwrite earlier ones.
                    val result = parseTyphoon(parseHtml("${url}?tIdx=$eachIndex"))
                    images.putAll(result.first)
                    typhoons.addAll(result.second)
                }
            }
            return Pair(images, typhoons)
        }
    }

    // 태풍 파싱
    // 태풍 이미지, 태풍 정보 파싱
    private fun parseTyphoon(lines: List<String>): Pair<Map<String, Bitmap>, List<Typhoon>> {
        val images = HashMap<String, Bitmap>()
        val typhoons = ArrayList<Typhoon>()

        var index = 0 // 번호
        var contentIndex = 0 // 표의 컬럼 번호
        var isTbody = false // 표 본문 안
        var order = ""
        var name = ""
        lateinit var announcedTime: Calendar

        // Column positions count header cells, with two steps for 최대풍속, 강도 and 중심위치; e.g. headers
        // 중심위치, 중심기압, 최대풍속, 강도, 이동 속도 give pressure 2, windSpeed 3, intensity 5, movementSpeed 7.
        val columnForEachIndex = HashMap<String, Int>()
        val keys = ArrayList<String>()
                .apply { lines.forEach { line -> if (line.containsAll("scope=\"col\"", "span")) add(line) } }
        for (key in keys) {
            if (key.contains("중심기압")) columnForEachIndex["pressure"] = index
            else if (key.contains("최대풍속")) {
                columnForEachIndex["windSpeed"] = index
                ++index
            } else if (key.contains("강도")) {
                columnForEachIndex["intensity"] = index
                ++index
            } else if (key.containsAll("이동", "속도")) columnForEachIndex["movementSpeed"] = index
            else if (key.contains("중심위치")) ++index // 너비가 2임
            ++index
        }
        for (line in lines) {
            when {
                // A title holding 태풍 takes the name between 제 and (; otherwise the tag-stripped
                // text without 제 is used and order gets a TD suffix. For example, number 6 gives
                // the year followed by 06.
                line.contains("<div class=\"title\">") -> {
                    val isEstimation = line.contains("태풍")
                    val order1 = line.split("</strong>") // 좌: order, 우: announced time
                    name = if (isEstimation) order1.first().substring("제", "(").trim()
                    else order1.first().replace("제", "").removeHtmlTag().trim()
                    announcedTime = order1.last().numberOnly().toCalendar() // announced time
                    order = String.format("%d%02d" + if (isEstimation) "" else "TD", announcedTime.year, name.numberOnly().toInt())
                }
                line.contains("<tbody>") -> isTbody = true
                // Closing the body fills a blank intensity with "-" for the current order's rows
                // only. This branch must stay ahead of the </tr> and cell branches.
                isTbody && line.contains("</tbody>") -> {
                    if (order.isNotEmpty()) {
                        typhoons.filter { it.order == order && it.intensity.isEmpty() }
                            .forEach { it.intensity = "-" }
                    }
                    isTbody = false
                }
                isTbody && line.contains("</tr>") -> {
                    contentIndex = 0
                }
                // A date cell starts a new record and sets the counter to 1, because its own </td>
                // is not counted once this branch wins. The announced time is lateinit, so a date
                // row before any title throws.
                isTbody && line.containsAll("일", "시")
                && line.containsAny("현재", "예상") -> { // date
                    typhoons.add(Typhoon().apply {
                        this.order = order
                        this.name = name
                        this.announcedTime = announcedTime.copy()
                        this.time = line.removeHtmlTag()
                    })
                    contentIndex = 1
                }
                // The column branches come before the </td> branch so a value cell also advances
                // the counter. They use typhoons.last(), which throws if no date row came first.
                // pressure and windSpeed throw on cells without digits.
                isTbody && columnForEachIndex["pressure"]?.let { it == contentIndex } == true -> { // pressure
                    typhoons.last().pressure = line.numberOnly().toInt()
                    ++contentIndex
                }
                isTbody && columnForEachIndex["windSpeed"]?.let { it == contentIndex } == true -> { // wind speed
                    typhoons.last().windSpeed = line.numberOnly().toInt()
                    ++contentIndex
                }
                isTbody && columnForEachIndex["intensity"]?.let { it == contentIndex } == true -> { // intensity
                    typhoons.last().intensity = line.removeHtmlTag()
                    ++contentIndex
                }
                isTbody && columnForEachIndex["movementSpeed"]?.let { it == contentIndex } == true -> { // movement speed
                    // toIntOrNull leaves movementSpeed unchanged when the cell has no number.
                    line.removeHtmlTag().numberOnly().toIntOrNull()?.let { typhoons.last().movementSpeed = it }
                    ++contentIndex
                }
                isTbody && line.contains("</td>") -> {
                    ++contentIndex
                }
                // The image is downloaded synchronously and stored under the current order, so a
                // title must come before it.
                line.containsAll("<img", "발생 경로") -> {
                    val imgUrl = line.substring("src=\"", "\" alt=")
                    val bitmap = URL(imgUrl).openStream().use { BitmapFactory.decodeStream(it) }
                    images[order] = bitmap // orders 는 곧 key 이다.
                    isTbody = false
                }
                // Each matching li line replaces, rather than appends to, the information on every
                // record of the current order, so the last one wins.
                line.contains("<li>") && line.containsAny("<span>", "</li>") -> { // 최근 경로 참고
                    val information = line.replace("<li>", "@- ").removeHtmlTag()
                        .replace("@", "\n").trim()
                    typhoons.forEach {
                        if (it.order == order) it.information = information
                    }
                }
                line.contains("<footer class=\"footer\">") -> break
            }
        }
        log.d { "v3() - images: ${images.size}, typhoons: ${typhoons.size}" }
        return Pair(images, typhoons)
    }
}
