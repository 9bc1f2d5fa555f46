/*
 * Loads the air-quality page for a station code and finds the script line that declares
 * blockApiResult. It parses the JSON taken from that line into a Dust reading of current pollutant
 * values, paired with a station label. Any missing line, key or unparsable number ends the call
 * with an exception, not with partial data.
 */
package dradatra.weather.update.temp

import org.json.JSONObject
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.weather.database.weather.Dust

object NvDustStation {
    private val log = Log(NvDustStation::class.java.simpleName)

    fun parse(code: String): Pair<Dust, String> {
        val s = System.currentTimeMillis()

        val url = "https://weather.naver.com/air/$code"
        log.d { "parse() - url: $url" }

        // Only the first line containing the declaration is used, and the substring(" = ") result
        // is what gets parsed as JSON.
        return HtmlParser
            .parse(url)
            .find { line -> line.contains("var blockApiResult") }
            ?.substring(" = ")
            ?.let {
                val choiceResult = JSONObject(it)
                    .getJSONObject("results")
                    .getJSONObject("choiceResult")

                Dust().apply {
                    val airNow = choiceResult.getJSONObject("airSynthesisFcast~~1").getJSONObject("airNow")
                    // Drops the last two characters of the observation time before converting it.
                    val obsYmdt = airNow.getString("obsYmdt");announcedTime = obsYmdt.substring(0, obsYmdt.length - 2).toCalendar()
                    pm10 = airNow.getInt("stationPm10")
                    pm25 = airNow.getInt("stationPm25")
                    // The gas readings arrive as strings, so toFloat() throws
                    // NumberFormatException if a value is not numeric.
                    o3 = airNow.getString("stationO3").toFloat()
                    no2 = airNow.getString("stationNo2").toFloat()
                    co = airNow.getString("stationCo").toFloat()
                    so2 = airNow.getString("stationSo2").toFloat()
                } to choiceResult.getJSONObject("visualMap~~1").getJSONObject("airStation").run {
                    getString("stationName") + " " + getString("stationGubun")
                }
            }
            ?.also {
                log.d { "parse() - ${it.first}, station: ${it.second}, ${s.consumeTime()}" }
            }
            ?: throw IllegalStateException("Wrong line.")
    }
}
