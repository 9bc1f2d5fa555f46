/*
 * Fetches air-quality figures for Korean regions and stations, either from a JSON open API or by
 * scanning the mobile site's HTML line by line, and turns each reading into a Dust record. The
 * HTML paths depend on URL postfixes scraped from the site's main page, so stationPostfix must run
 * before station and sidoUrlPostfix before sido. Every network read goes through HtmlParser.parse,
 * which the code treats as returning the page's lines. Parsing is driven by marker substrings, so
 * a markup change on the site can make a lookup throw or leave fields unset.
 */
package dradatra.weather.update.parser.airkorea

import java.net.URLEncoder
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.containsAll
import dradatra.library.tools.joinToNewLine
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.library.tools.toFloatIfValid
import dradatra.weather.database.weather.Dust
import org.json.JSONObject

object DustFigureParser {
    private val log = Log(DustFigureParser::class.java.simpleName)

    /**
     * Returns one Dust per city in the province named by loc1, with loc1 URL-encoded into the
     * query; up to 1000 rows come back in a single page. The reply is read from
     * response.body.items, and a city appearing twice keeps its later entry. A figure that does
     * not parse is skipped, so that field keeps its Dust default.
     */
    fun openApi(loc1: String): Map<String, Dust> {
        val sTime = System.currentTimeMillis()
        val url = "http://apis.data.go.kr/B552584/ArpltnStatsSvc/getCtprvnMesureSidoLIst?&ServiceKey=YOUR_SERVICE_KEY&returnType=JSON&pageNo=1&numOfRows=1000&searchCondition=HOUR&sidoName=${URLEncoder.encode(loc1, "UTF-8")}"
        log.d { "openApi() - url: $url" }

        val result = HashMap<String, Dust>()
        val json = JSONObject(joinToNewLine(HtmlParser.parse(url, timeout = 1500))).getJSONObject("response").getJSONObject("body").getJSONArray("items")
        for (idx in 0 until json.length()) {
            val item = json.getJSONObject(idx)
            val key = item.getString("cityName")

            val dust = Dust()
            // The time string goes through numberOnly before toCalendar.
            item.getString("dataTime").numberOnly().apply { dust.announcedTime = this.toCalendar() }
            item.getString("pm10Value").toIntOrNull()?.apply { dust.pm10 = this }
            item.getString("pm25Value").toIntOrNull()?.apply { dust.pm25 = this }
            item.getString("o3Value").toFloatIfValid()?.apply { dust.o3 = this }
            item.getString("no2Value").toFloatIfValid()?.apply { dust.no2 = this }
            item.getString("coValue").toFloatIfValid()?.apply { dust.co = this }
            item.getString("so2Value").toFloatIfValid()?.apply { dust.so2 = this }
            result[key] = dust
        }
        log.d { "openApi() - loc1: $loc1, dusts: ${result.size}, ${sTime.consumeTime()}" }
        return result
    }

    /**
     * Reads one station's page as a small state machine: a label line raises a pending flag, and
     * the next line carrying that pollutant's unit supplies its value. Label checks run before
     * value checks, so a line matching both is taken as a label. PM10 and PM2.5 share the ㎍/m³
     * unit; if both flags are pending, PM10 takes the first such line. Likewise a ppm line goes to
     * O3, then NO2, CO, SO2, whichever flag is pending first.
     */
    fun station(urlPostfix: String, tmX: Int, tmY: Int): Pair<Dust, String> {
        val sTime = System.currentTimeMillis()
        val url = Url.station(urlPostfix, tmX, tmY)
        log.d { "station() - url: $url" }

        var dust = Dust()
        // Set from the header line; a later header line overwrites an earlier one.
        lateinit var station: String

        var isPm10Pre = false
        var isPm25Pre = false
        var isO3Pre = false
        var isNo2Pre = false
        var isCoPre = false
        var isSo2Pre = false
        for (line in HtmlParser.parse(url, block = { con ->
            con.addRequestProperty("Referer", "https://m.airkorea.or.kr/main")
            con.addRequestProperty(
                "Cookie",
                "WMONID=; deviceId=; stationDm=; mangName=; stationCode=; stationGroup=; stationRegion=; tmX=; tmY=; lat=; lng=; stationAddr=; stationAddrFull=; viewStationName=; collectHieght=; airKoreaInit=; JSESSIONID="
            )
        })) {
            if (line.contains("header-sub-title")) {
                // Tags and parentheses are stripped, and a space is put before the station suffix.
                station = line.removeHtmlTag().replace("(", "").replace(")", "").replace("측정소", " 측정소").trim()
                continue
            }

            // This script line carries the announcement time and ends the scan, so any figure
            // after it is ignored.
            if (line.containsAll("if (!", ") return '';")) {
                line.numberOnly().toCalendar().apply { dust.announcedTime = this }
                break
            }
            if (line.containsAll(">미세먼지</p>", "fs-36")) {
                isPm10Pre = true
                continue
            }
            if (line.containsAll(">초미세먼지</p>", "fs-36")) {
                isPm25Pre = true
                continue
            }
            // The extra condition keeps lines with the second phrase from being mistaken for the
            // O3 label.
            if (line.contains("오존") && !line.contains("행동요령")) {
                isO3Pre = true
                continue
            }
            if (line.contains("이산화질소")) {
                isNo2Pre = true
                continue
            }
            if (line.contains("일산화탄소")) {
                isCoPre = true
                continue
            }
            if (line.contains("아황산가스")) {
                isSo2Pre = true
                continue
            }

            if (isPm10Pre && line.contains("㎍/m³")) {
                line.numberOnly().toIntOrNull()?.apply { dust.pm10 = this }
                isPm10Pre = false
                continue
            }
            if (isPm25Pre && line.contains("㎍/m³")) {
                line.numberOnly().toIntOrNull()?.apply { dust.pm25 = this }
                isPm25Pre = false
                continue
            }
            if (isO3Pre && line.contains("ppm")) {
                // Gas values are cut from between the closing style quote and the span end rather
                // than by numberOnly, which keeps the decimal text for toFloatIfValid.
                line.substring(";\">", "</span>").toFloatIfValid()?.apply { dust.o3 = this }
                isO3Pre = false
                continue
            }
            if (isNo2Pre && line.contains("ppm")) {
                line.substring(";\">", "</span>").toFloatIfValid()?.apply { dust.no2 = this }
                isNo2Pre = false
                continue
            }
            if (isCoPre && line.contains("ppm")) {
                line.substring(";\">", "</span>").toFloatIfValid()?.apply { dust.co = this }
                isCoPre = false
                continue
            }
            if (isSo2Pre && line.contains("ppm")) {
                line.substring(";\">", "</span>").toFloatIfValid()?.apply { dust.so2 = this }
                isSo2Pre = false
                continue
            }
        }
        log.d { "station() - $dust, station: $station, ${sTime.consumeTime()}" }
        return Pair(dust, station)
    }

    /**
     * Returns the argument of the first routerPushHandler call found on the main page, i.e. the
     * text between "('" and "')".
     */
    fun stationPostfix(): String {
        val sTime = System.currentTimeMillis()
        val url = "https://m.airkorea.or.kr/main"
        log.d { "stationPostfix() - url: $url" }

        var result: String? = null
        run breaker@ {
            HtmlParser.parse(url, block = { con ->
                con.addRequestProperty("Referer", "https://m.airkorea.or.kr/main")
                con.addRequestProperty(
                    "Cookie",
                    "WMONID=; deviceId=; stationDm=; mangName=; stationCode=; stationGroup=; stationRegion=; tmX=; tmY=; lat=; lng=; stationAddr=; stationAddrFull=; viewStationName=; collectHieght=; airKoreaInit=; JSESSIONID="
                )
            }).forEach { line ->
                if (line.contains("<div @click=\"routerPushHandler")) {
                    result = line
                    // Leaves the run block, stopping forEach at the first match instead of
                    // scanning the rest of the page.
                    return@breaker
                }
            }
        }
        if (result == null) throw IllegalStateException("Fail to find postfix.")
        val postfix = result!!.substring("('", "')")
        log.d { "stationPostfix() - postfix: $postfix, ${sTime.consumeTime()}" }
        return postfix
    }

    /**
     * Finds the line right after the i01 list item and keeps the path from its first '/' to its
     * last '/', inclusive. For example, a following line containing href="/a/b/c?x" yields
     * "/a/b/"; sido then appends the pollutant name to it.
     */
    fun sidoUrlPostfix(): String {
        val sTime = System.currentTimeMillis()
        val url = "https://m.airkorea.or.kr/main"
        log.d { "sidoUrlPostfix() - url: $url" }

        var result: String? = null
        var pre = false
        run breaker@ {
            HtmlParser.parse(url, block = { con ->
                con.addRequestProperty("Referer", "https://m.airkorea.or.kr/main")
                con.addRequestProperty(
                    "Cookie",
                    "WMONID=; deviceId=; stationDm=; mangName=; stationCode=; stationGroup=; stationRegion=; tmX=; tmY=; lat=; lng=; stationAddr=; stationAddrFull=; viewStationName=; collectHieght=; airKoreaInit=; JSESSIONID="
                )
            }).forEach { line ->
                if (line.contains("<li class=\"i01\">")) {
                    // Any line after the marker is used next, because the else branch does not
                    // check its content.
                    pre = true
                } else if (pre) {
                    // path from the first '/' through the last '/'
                    val idx1 = line.indexOfFirst { it == '/' }
                    val idx2 = line.indexOfLast { it == '/' }
                    result = line.substring(idx1, idx2 + 1)
                    return@breaker
                }
            }
        }
        if (result == null) throw IllegalStateException("Fail to find postfix.")
        val postfix = result!!
        log.d { "sidoUrlPostfix() - postfix: $postfix, ${sTime.consumeTime()}" }
        return postfix
    }

    /**
     * Makes six sequential page requests, one per pollutant, and merges them by region name. Only
     * regions present in the PM10 map appear in the result, and all of them get the PM10 page's
     * time. That page must have had a time line, or the cast fails.
     */
    fun sido(urlPostfix: String): Map<String, Dust> {
        val sTime = System.currentTimeMillis()
        val base = "https://m.airkorea.or.kr$urlPostfix"
        // The pollutant suffixes differ in case and are appended exactly as the site's paths use
        // them.
        val pm10Map = sidoEach(base + "PM10")
        val pm25Map = sidoEach(base + "PM25")
        val o3Map = sidoEach(base + "o3")
        val no2Map = sidoEach(base + "no2")
        val coMap = sidoEach(base + "co")
        val so2Map = sidoEach(base + "so2")
        val result = HashMap<String, Dust>()
        pm10Map.keys.forEach { key ->
            if ("KEY_ANNOUNCED_TIME" != key) {
                val dust = Dust()
                (pm10Map["KEY_ANNOUNCED_TIME"] as String).apply { dust.announcedTime = this.toCalendar() }
                pm10Map[key]?.toIntOrNull()?.apply { dust.pm10 = this }
                pm25Map[key]?.toIntOrNull()?.apply { dust.pm25 = this }
                o3Map[key]?.toFloatIfValid()?.apply { dust.o3 = this }
                no2Map[key]?.toFloatIfValid()?.apply { dust.no2 = this }
                coMap[key]?.toFloatIfValid()?.apply { dust.co = this }
                so2Map[key]?.toFloatIfValid()?.apply { dust.so2 = this }
                result[key] = dust
            }
        }
        log.d { "sido() - dusts: ${result.size}, ${sTime.consumeTime()}" }
        return result
    }

    /**
     * Maps region name to raw figure text for one pollutant page, plus the page's time under the
     * sentinel key. A marker line's tag-stripped text must split on spaces into exactly two parts,
     * e.g. "Name 35" gives Name→"35"; names with spaces or missing values are dropped.
     */
    private fun sidoEach(url: String): Map<String, String> {
        val sTime = System.currentTimeMillis()
        log.d { "sidoEach() - url: $url" }

        val result = HashMap<String, String>()
        for (line in HtmlParser.parse(url, block = { it.setRequestProperty("Referer", "https://m.airkorea.or.kr/main") })) {
            if (line.contains("<a href=\"###\" class=\"ico2\" style=\"top:")) {
                line.removeHtmlTag().split(" ").apply {
                    if (this.size == 2) {
                        result[this[0]] = this[1]
                    }
                }
            } else if (line.contains("<span class=\"rt\">")) {
                result["KEY_ANNOUNCED_TIME"] = line.numberOnly()
            }
        }
        // A page holding only the time line still passes this check.
        if (result.isEmpty()) throw IllegalStateException("Empty every parsed result.")
        log.d { "sidoEach() - figures: ${result.size}, ${sTime.consumeTime()}" }
        return result
    }

    private object Url {
        /**
         * The query puts tmY before tmX; both are whole-number coordinates.
         */
        val station = { urlPostfix: String, tmX: Int, tmY: Int -> "https://m.airkorea.or.kr$urlPostfix?tmY=$tmY&tmX=$tmX" }
    }
}
