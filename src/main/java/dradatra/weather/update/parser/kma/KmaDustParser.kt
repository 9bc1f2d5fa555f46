/*
 * Reads air-quality data from two weather.go.kr JSON endpoints. stationNames lists the measuring
 * stations returned for a coordinate, and station fetches the latest readings for one station
 * name. Each call downloads the response through HtmlParser, joins its lines back into one string
 * and parses that string as a JSON array. The object keeps no state besides its logger.
 */
package dradatra.weather.update.parser.kma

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

object KmaDustParser {
    private val log = Log(KmaDustParser::class.java.simpleName)

    fun station(station: String): Pair<Dust, String> {
        val tick = System.currentTimeMillis()
        // The name is URL-encoded as UTF-8 so that non-ASCII text and spaces survive in the query
        // string.
        val url = "https://www.weather.go.kr/w/rest/zone/find/air-value.do?name=${URLEncoder.encode(station, "UTF-8")}"
        log.d {
            "station() - url: $url"
        }

        val jsonString = HtmlParser.parse(url).joinToNewLine()
        // Only the first array element is used. An empty array makes getJSONObject throw, and that
        // exception leaves this method.
        val jsonObject = JSONArray(jsonString).getJSONObject(0)

        val dust = Dust()
        with(jsonObject) {
            getString("dataTime").numberOnly().toCalendar().also { dust.announcedTime = it }
            // A reading that is not an integer leaves the Dust field unset instead of failing. A
            // missing key makes getString throw.
            getString("pm10Value").toIntOrNull()?.also { dust.pm10 = it }
            getString("pm25Value").toIntOrNull()?.also { dust.pm25 = it }
            getString("o3Value").toFloatIfValid()?.also { dust.o3 = it }
            getString("no2Value").toFloatIfValid()?.also { dust.no2 = it }
            getString("coValue").toFloatIfValid()?.also { dust.co = it }
            getString("so2Value").toFloatIfValid()?.also { dust.so2 = it }
        }

        val stationName = "${jsonObject.getString("name")} ${jsonObject.getString("mangName")}"
        log.d {
            "station() - $dust, station: $stationName, ${consumeTime(tick)}"
        }

        return Pair(dust, stationName)
    }

    fun stationNames(lat: Float, lon: Float): List<String> {
        val tick = System.currentTimeMillis()
        val url = Url.stationNames(lat, lon)
        log.d {
            "stationNames() - url: $url"
        }

        val list = mutableListOf<String>()

        val jsonString = HtmlParser.parse(url).joinToNewLine()
        val stations = JSONArray(jsonString)
        // Names keep the order of the response, and an empty array gives an empty list.
        for (i in 0 until stations.length()) {
            with(stations.getJSONObject(i)) {
                list.add(getString("name"))
            }
        }

        log.d {
            "stationNames() - $lat / $lon, names: $list, ${consumeTime(tick)}"
        }

        return list
    }

    private object Url {
        val stationNames = { lat: Float, lon: Float ->
            "https://www.weather.go.kr/w/rest/zone/find/air-station.do?lat=$lat&lon=$lon"
        }
    }
}
