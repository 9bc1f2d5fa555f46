/*
 * Gathers current surface observations from the national weather service and turns them into model
 * objects. Two whole-network sources, an XML map feed and a JSON endpoint, each give a SparseArray
 * of Now keyed by station id. wholeCountry() can then reduce either map to a fixed list of
 * labelled stations. A third path scrapes one location's HTML page line by line into a single Now
 * plus an address line. Every reading's updated time is stamped with the current KST calendar at
 * parse time.
 */
package dradatra.weather.update.parser.kma

import android.util.SparseArray
import java.util.Calendar
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.containsAll
import dradatra.library.tools.containsAny
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.joinToNewLine
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.toCalendar
import dradatra.library.tools.toFloatIfValid
import dradatra.library.tools.year
import dradatra.weather.database.weather.Now
import dradatra.weather.database.weather.WholeCountry
import dradatra.weather.util.toWeatherConditions

object ObservationDataParser {

    private val log = Log(ObservationDataParser::class.java.simpleName)

    /**
     * Returns one reading per stn_id. SparseArray.put overwrites, so a repeated stn_id keeps only
     * the last one in the feed.
     */
    fun xml(): SparseArray<Now> {
        val start = System.currentTimeMillis()
        val url = "https://www.weather.go.kr/repositary/xml/weather/sfc_web_map.xml"
        log.d { "xml() - url: $url" }
        val observations = SparseArray<Now>()
        // The fetched lines are rejoined with newlines so the pull parser sees one document, and
        // use closes the reader even if parsing throws.
        val reader = HtmlParser.parse(url).joinToNewLine().reader()
        reader.use {
            val parser = XmlPullParserFactory.newInstance().newPullParser().apply {
                setInput(it)
            }
            var event = parser.next()
            // Set by the "weather" start tag. A "local" tag reached before it throws, because
            // reading an unset lateinit fails.
            lateinit var announcedTime: Calendar
            while (event != XmlPullParser.END_DOCUMENT) {
                when(event) {
                    XmlPullParser.START_TAG -> {
                        when(parser.name) {
                            "weather" -> {
                                // The four attributes are joined with no separator, so the
                                // resulting time depends on each part's padding in the feed.
                                announcedTime = (
                                    parser.getAttributeValue(null, "year")
                                            + parser.getAttributeValue(null, "month")
                                            + parser.getAttributeValue(null, "day")
                                            + parser.getAttributeValue(null, "hour")
                                ).toCalendar()
                            }
                            "local" -> {
                                val stationId = parser.getAttributeValue(null, "stn_id").toInt()
                                val observation = Now().apply {
                                    // The this qualifier is needed because inside apply the bare
                                    // name resolves to the enclosing local, so this copies the
                                    // feed time onto the reading.
                                    this.announcedTime = announcedTime
                                    this.updatedTime = kstCalendar
                                    state = parser.getAttributeValue(null, "desc")
                                    weatherConditions = state.toWeatherConditions()
                                    // getAttributeValue gives null for an absent attribute. Absent
                                    // or unparsable values leave the Now default untouched.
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
                                observations.put(stationId, observation)
                            }
                        }
                    }
                }
                // Advances after every event, including end tags and text, which the when ignores.
                event = parser.next()
            }
        }
        log.d { "xml() - obs: ${observations.size()}, ${start.consumeTime()}" }
        return observations
    }

    /**
     * Gives the same result shape as xml(), but one top-level "tm" value supplies the announced
     * time for every station in "data".
     */
    fun v3(): SparseArray<Now> {
        val start = System.currentTimeMillis()
        val url = "https://www.weather.go.kr/w/renew2021/rest/main/current-weather-obs.do"
        log.d { "v3() - url: $url" }
        val response = HtmlParser.parse(url).joinToNewLine().let { JSONObject(it) }
        val observationJsonArray = response.getJSONArray("data")
        // getString, getJSONArray and getInt throw JSONException for a missing key, so one
        // malformed station aborts the whole parse instead of being skipped.
        val announcedTime = response.getString("tm").toCalendar()
        val observations = SparseArray<Now>()
        for (i in 0 until observationJsonArray.length()) {
            val observationJsonObject = observationJsonArray.getJSONObject(i)
            val stationId = observationJsonObject.getInt("stnId")
            val observation = Now().apply {
                this.announcedTime = announcedTime
                this.updatedTime = kstCalendar
                state = observationJsonObject.getString("wwKo")
                weatherConditions = state.toWeatherConditions()
                observationJsonObject.getString("ta").toFloatIfValid()?.let {
                    temperature = it
                }
                observationJsonObject.getString("rnHr1").toFloatIfValid()?.let {
                    rainfall = it
                }
                observationJsonObject.getString("sdTot").toFloatIfValid()?.let {
                    snowfall = it
                }
            }
            observations.put(stationId, observation)
        }
        log.d { "v3() - obs: ${observations.size()}, ${start.consumeTime()}" }
        return observations
    }

    /**
     * Classifies each page line by the markers it contains. The when takes the first matching
     * branch, so order decides: a cell holding both ℃ and % is read as temperature. Returns the
     * reading with the last accepted address line, or null if none matched.
     */
    fun aws(hubCode: Long, latitude: Float, longitude: Float): Pair<Now, String?> {
        val start = System.currentTimeMillis()
        val url = Url.aws(hubCode, latitude, longitude)
        log.d { "aws() - url: $url" }
        val observation = Now()
        var address: String? = null
        for (line in HtmlParser.parse(url, retryCount = 1000)) {
            when {
                // Paragraph lines become the address unless they hold the note mark or end with a
                // period before the closing tag. A later match replaces an earlier one.
                line.containsAll("<p>", "</p>") && !line.containsAny("※", ".</p>") -> {
                    address = line.removeHtmlTag().trim()
                }
                line.contains("현재</strong>") -> {
                    val current = kstCalendar
                    // The page shows the time without a year, so the current year is prefixed to
                    // its digits.
                    val announcedTime = "${current.year}${line.numberOnly()}".toCalendar()
                    // Compared by date only. A stamp from the last days of the previous year, read
                    // just after New Year, would otherwise land in the future, so it is moved back
                    // one year.
                    if (announcedTime.copyUntilDate().compareTo(current.copyUntilDate()) > 0) {
                        announcedTime.add(Calendar.YEAR, -1)
                    }
                    observation.announcedTime = announcedTime
                    observation.updatedTime = current
                }
                line.containsAll("℃", "<td>", "</td>") -> {
                    // Example: "<td>3.2℃(1.5℃)</td>" splits into "<td>3.2℃", giving temperature
                    // 3.2, and "1.5℃)</td>", giving wind chill 1.5. Without a bracket only
                    // temperature is set.
                    val items = line.split("(")
                    items.first().removeHtmlTag().replace("℃", "").toFloatIfValid()?.let {
                        observation.temperature = it
                    }
                    items.takeIf { it.size > 1 }?.last()?.removeHtmlTag()?.replace("℃", "")
                        ?.replace("(", "")?.replace(")", "")?.toFloatIfValid()?.let {
                        observation.windChill = it
                    }
                }
                line.containsAll("m/s", "<td>", "</td>") -> {
                    // The first space-separated token is the direction and the last the speed. For
                    // "<td>NW 2.3m/s</td>" that gives "NW" and 2.3.
                    val items = line.split(" ")
                    observation.windDirection = items.first().removeHtmlTag()
                    items.last().removeHtmlTag().replace("m/s", "").toFloatIfValid()
                        ?.let {
                            observation.windSpeed = it
                        }
                }
                line.containsAll("%", "<td>", "</td>") -> {
                    // toIntOrNull leaves humidity unset when the cell yields no integer.
                    line.numberOnly().toIntOrNull()?.let {
                        observation.humidity = it
                    }
                }
                line.containsAll("mm", "<td>", "</td>") -> {
                    line.removeHtmlTag().replace("mm", "").toFloatIfValid()?.let {
                        observation.rainfall = it
                    }
                }
                line.containsAll("cm", "<td>", "</td>") -> {
                    line.removeHtmlTag().replace("cm", "").toFloatIfValid()?.let {
                        observation.snowfall = it
                    }
                }
                // Stops at the first table end, so nothing after the observation table is read.
                line.contains("</table>") -> break
            }
        }
        log.d { "aws() - ${start.consumeTime()}, $address\n$observation" }
        return observation to address
    }

    /**
     * Pairs fixed station ids from the map with display names. Every listed id must be present,
     * since a null lookup fails when used as the Now receiver. The entry for 104 takes 105's
     * temperature through apply, which also changes the Now stored in obs.
     */
    fun wholeCountry(obs: SparseArray<Now>): List<WholeCountry> = listOf(
            obs[112].toWholeCountry("인천"),
            obs[108].toWholeCountry("서울"),
            obs[93].toWholeCountry("춘천"),
            obs[104].apply { temperature = obs[105].temperature }.toWholeCountry("강릉"),
            obs[115].toWholeCountry("울릉도"),
            obs[177].toWholeCountry("홍성"),
            obs[119].toWholeCountry("수원"),
            obs[131].toWholeCountry("청주"),
            obs[136].toWholeCountry("안동"),
            obs[138].toWholeCountry("포항"),
            obs[146].toWholeCountry("전주"),
            obs[133].toWholeCountry("대전"),
            obs[143].toWholeCountry("대구"),
            obs[152].toWholeCountry("울산"),
            obs[165].toWholeCountry("목포"),
            obs[156].toWholeCountry("광주"),
            obs[168].toWholeCountry("여수"),
            obs[155].toWholeCountry("창원"),
            obs[159].toWholeCountry("부산"),
            obs[184].toWholeCountry("제주도")
    )

    /**
     * Copies only name, temperature, state and weather conditions; every other Now field is
     * dropped.
     */
    private fun Now.toWholeCountry(name: String): WholeCountry {
        return WholeCountry().also {
            it.name = name
            it.temperature = temperature
            it.state = state
            it.weatherConditions = weatherConditions
        }
    }

    @Suppress("ObjectPropertyName")
    private object Url {
        private const val HOST = "https://www.weather.go.kr"

        /**
         * The unit parameter requests wind in m/s, the suffix that aws() strips from the speed
         * cell.
         */
        val aws: (Long, Float, Float) -> String = { hubCode, latitude, longitude ->
            "$HOST/w/wnuri-fct2021/main/current-aws.do?code=$hubCode&lat=$latitude&lon=$longitude&unit=m%2Fs"
        }

    }

}
