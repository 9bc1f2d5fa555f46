/*
 * Converts the weather.go.kr living-index JSON for one area into LivingIndex rows. v3 walks the
 * data_json array and skips entries flagged TF "F" and codes outside a fixed set. It then visits
 * each remaining entry's keys: filetime sets the announcement time, and each key containing
 * "value" can become one row whose forecast time comes from the digits in the key. Types 0 and 100
 * step in 3-hour units from the announcement time, and types 200 to 202 step in whole days from
 * its date. An empty result throws IllegalStateException.
 */
package dradatra.weather.update.parser.kma

import java.util.Calendar
import org.json.JSONObject
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.copy
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.getHourOfDay
import dradatra.library.tools.joinToNewLine
import dradatra.library.tools.numberOnly
import dradatra.library.tools.toCalendar
import dradatra.weather.database.weather.LivingIndex

object LivingIndexParser {
    private val log = Log(LivingIndexParser::class.java.simpleName)

    fun v3(area: Long): List<LivingIndex> {
        val tick = System.currentTimeMillis()
        val url = "https://www.weather.go.kr/w/resources/jsp/life/area_life_new.json.jsp?area=$area"
        log.d {
            "v3() - url: $url"
        }

        val jsonString = HtmlParser.parse(url).joinToNewLine()
        val dataArray = JSONObject(jsonString).getJSONArray("data_json")
        val indexes = mutableListOf<LivingIndex>()

        for (i in 0 until dataArray.length()) {
            val dataObject = dataArray.getJSONObject(i)

            // TF가 F인 항목은 건너뛴다.
            if (dataObject.getString("TF") == "F") {
                continue
            }

            val code = dataObject.getString("code")
            // Only these five codes produce rows. The else branch continues the outer loop, so any
            // other code skips the whole entry. The number chosen here picks the time rule used
            // below.
            val indexType: Int = when (code) {
                "A09" -> 0
                "A07_2" -> 100
                "D06" -> 200
                "D07" -> 201
                "D08" -> 202
                // 기타 지수는 지원하지 않음
                else -> continue
            }
            // This is set when the filetime key is met. A value key visited before filetime would
            // read it uninitialized and throw, so the key order from keys() matters.
            lateinit var announcedTime: Calendar
            for (key in dataObject.keys()) {
                when {
                    key == "filetime" -> {
                        announcedTime = dataObject.getString(key).toCalendar()
                    }

                    // Any key containing "value" is treated as one forecast slot, and its digits
                    // give the offset.
                    key.contains("value") -> {
                        val forecastTime: Calendar
                        when (indexType) {
                            // 값이 "1" 또는 "="이면 저장하지 않는다.
                            0 -> {
                                if (dataObject.getString(key).let { it == "=" || it == "1" }) {
                                    continue
                                }

                                // 0에 해당 하는 데이터가 3~6시 데이터이므로, 0에서 1을 더해야 정답이다.
                                val valueTime = (key.numberOnly().toInt() + 1) * 3
                                // For key "value2", valueTime is (2 + 1) × 3 = 9, so the row is a
                                // forecast for 9 hours after the announcement.
                                forecastTime = announcedTime.copy().also { it.add(Calendar.HOUR_OF_DAY, valueTime) }
                                indexes.add(
                                    LivingIndex(
                                        announcedTime = announcedTime,
                                        forecastTime = forecastTime,
                                        type = indexType,
                                        value = dataObject.getString(key)
                                    )
                                )
                            }

                            // 키 번호 × 3시간 뒤의 데이터이다.
                            100 -> {
                                val valueTime = (key.numberOnly().toInt() * 3)
                                forecastTime = announcedTime.copy().also { it.add(Calendar.HOUR_OF_DAY, valueTime) }

                                // 발표일로부터 3일(18시 이후 발표는 4일) 이내의 데이터만 저장한다.
                                val period = forecastTime.copyUntilDate().timeInMillis - announcedTime.copyUntilDate().timeInMillis
                                val dayPeriod = if (announcedTime.getHourOfDay() >= 18) {
                                    4
                                } else {
                                    3
                                }

                                // period is the gap between the two dates after copyUntilDate. For
                                // an announcement at 17 h, dayPeriod is 3, so the limit is 3 ×
                                // 86,400,000 ms and gaps of up to 2 days pass. An announcement at
                                // 18 h or later also keeps the third following day.
                                if (period < (dayPeriod * 24 * 60 * 60 * 1000L)) {
                                    indexes.add(
                                        LivingIndex(
                                            announcedTime = announcedTime,
                                            forecastTime = forecastTime,
                                            type = indexType,
                                            value = dataObject.getString(key)
                                        )
                                    )
                                }
                            }

                            // 발표일에 키 번호만큼 일을 더한 날의 데이터이다.
                            200,
                            201,
                            202 -> {
                                // Non-integer values are dropped. Integers are stored
                                // re-formatted, so "07" would be saved as "7".
                                dataObject.getString(key).toIntOrNull()?.let { value ->
                                    val day = key.numberOnly().toInt()
                                    // Key "value2" gives the announcement date plus 2 days.
                                    forecastTime = announcedTime.copyUntilDate().also { it.add(Calendar.DAY_OF_MONTH, day) }
                                    indexes.add(
                                        LivingIndex(
                                            announcedTime = announcedTime,
                                            forecastTime = forecastTime,
                                            type = indexType,
                                            value = value.toString()
                                        )
                                    )
                                }
                            }

                            else -> {
                                // 지원하지 않는 지수는 무시한다
                                continue
                            }
                        }
                    }
                }
            }
        }

        // This is also thrown when every entry is flagged F or unsupported, so callers get an
        // exception rather than an empty list.
        if (indexes.isEmpty()) {
            throw IllegalStateException("Empty living indexes.")
        }

        log.d {
            "v3() - indexes: ${indexes.size}, ${consumeTime(tick)}"
        }
        return indexes
    }
}
