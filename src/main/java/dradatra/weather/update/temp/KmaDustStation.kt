/*
 * Fetches air-quality data from weather.go.kr REST endpoints and reads only the first JSON object
 * of each response. getStationName resolves a latitude/longitude pair to a station name, and that
 * name can be passed to parse, which returns the readings as a Dust with a display name. Neither
 * call keeps state between calls; each logs its URL and the time it took.
 */
package dradatra.weather.update.temp

import java.net.URLEncoder
import org.json.JSONArray
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.joinToNewLine
import dradatra.library.tools.numberOnly
import dradatra.library.tools.toCalendar
import dradatra.library.tools.toFloatIfValid
import dradatra.weather.database.weather.Dust

object KmaDustStation {
    private val log = Log(KmaDustStation::class.java.simpleName)

    fun parse(station: String): Pair<Dust, String> {
        val time = System.currentTimeMillis()
        val url = "https://www.weather.go.kr/w/rest/zone/find/air-value.do?name=${URLEncoder.encode(station, "UTF-8")}"

        log.d { "parse() - url: $url" }

        // The response lines are joined back into one JSON array text; an empty array makes
        // getJSONObject(0) throw a JSONException, which is not caught here.
        val json = JSONArray(HtmlParser.parse(url).joinToNewLine()).getJSONObject(0)
        val dust = Dust().apply {
            // Only the digits of dataTime are kept before toCalendar converts it.
            announcedTime = json.getString("dataTime").numberOnly().toCalendar()
            // A value that does not parse as a number, such as "-", yields null, so the matching
            // Dust field keeps its default instead of the call failing.
            json.getString("pm10Value").toIntOrNull()?.let { pm10 = it }
            json.getString("pm25Value").toIntOrNull()?.let { pm25 = it }
            json.getString("o3Value").toFloatIfValid()?.let { o3 = it }
            json.getString("no2Value").toFloatIfValid()?.let { no2 = it }
            json.getString("coValue").toFloatIfValid()?.let { co = it }
            json.getString("so2Value").toFloatIfValid()?.let { so2 = it }
        }

        // The display name joins name and mangName with a single space.
        val stationName = json.getString("name") + " " + json.getString("mangName")

        log.d { "parse() - $dust, station: $stationName" + ", ${consumeTime(time)}" }

        return Pair(dust, stationName)
    }

    fun getStationName(latitude: Float, longitude: Float): String {
        val time = System.currentTimeMillis()
        val url = "https://www.weather.go.kr/w/rest/zone/find/air-station.do?lat=${latitude}&lon=${longitude}"

        log.d { "getStationName() - url: $url" }

        // Only the first station in the returned array is used.
        val json = JSONArray(HtmlParser.parse(url).joinToNewLine()).getJSONObject(0)
        val stationName = json.getString("name")

        log.d { "getStationName() - $latitude / $longitude, station: $stationName" + ", ${consumeTime(time)}" }

        return stationName
    }
}
