/*
 * Scrapes current observations per station from two weather.go.kr HTML pages into a SparseArray
 * keyed by station number, with one Now per station. v3 and v2 both walk the page line by line
 * with a counter. A station-marker line creates a Now stamped with the page's announcement time
 * and restarts the counter, and each following line fills whichever field sits at the counter's
 * position. v3 uses fixed positions, shifted by one when a snowfall column exists, while v2 first
 * learns the positions from the header row. The announcement-time line must come before the first
 * station line.
 */
package dradatra.weather.update.parser.kma

import android.util.SparseArray
import java.util.Calendar
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.containsAll
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.library.tools.toFloatIfValid
import dradatra.weather.database.weather.Now
import dradatra.weather.util.toWeatherConditions

/**
 * 관측 자료 페이지에서 지점별 현재 날씨를 읽는다.
 */
object ObservationDataFiller {
    private val log = Log(ObservationDataFiller::class.java.simpleName)

    fun v3(): SparseArray<Now> {
        val tick = System.currentTimeMillis()
        val url = "https://www.weather.go.kr/w/observation/land/city-obs.do"
        log.d {
            "v3() - url: $url"
        }

        val now = SparseArray<Now>()
        // The line list is kept in a variable because it is scanned twice: once for the snowfall
        // header, then row by row.
        val tempLines = HtmlParser.parse(url, ignoreLines = 1000)

        // 적설 열이 있으면 그 뒤 요소들의 위치가 한 칸씩 밀린다.
        val needSnow = tempLines.any { it.containsAll("적설", "cm") }
        // Without a snowfall column, humidity sits at part 9 instead of 10, and the later fields
        // move up by one as well. Since -1 can never equal part, the snowfall branch is then
        // unreachable.
        val partSnowfall = if (needSnow) 9 else -1
        val partHumidity = if (needSnow) 10 else 9
        val partWindDirection = if (needSnow) 11 else 10
        val partWindSpeed = if (needSnow) 12 else 11

        // This is set from the header line. A station line reached before it throws, because each
        // new Now is assigned this value.
        lateinit var announcedTime: Calendar

        var part = 0
        var weatherCode = 0
        for (line in tempLines) {
            when {
                // 기상실황표라고 명시됨
                line.containsAll("기상실황표", "topinfo") -> {
                    announcedTime = line.numberOnly().toCalendar()
                    continue
                }

                // stn= 다음에 지점 번호가 나오고 "> 으로 끝남
                line.contains("stn=") -> {
                    // For a line holding stn=108">, the text between stn= and "> is 108.
                    // Non-numeric text there throws NumberFormatException.
                    weatherCode = line.substring("stn=").substring(null, "\">").toInt()
                    Now().also {
                        it.announcedTime = announcedTime
                        // put replaces any entry already stored under the same station number.
                        now.put(weatherCode, it)
                    }
                    // part counts the lines after the station line: the next line is part 1, the
                    // one after is part 2, and so on. Parts 2, 3, 4 and 6 are never read.
                    part = 1
                    continue
                }
            }

            when (part) {
                // 현재 날씨를 표시함
                1 -> {
                    val weatherState = line.removeHtmlTag().trim().toString()
                    now[weatherCode].also {
                        it.state = weatherState
                        it.weatherConditions = weatherState.toWeatherConditions()
                    }
                }

                // 현재 기온
                5 -> {
                    line.removeHtmlTag().toFloatIfValid()?.also { now[weatherCode].temperature = it }
                }

                // 현재 체감 온도
                7 -> {
                    line.removeHtmlTag().toFloatIfValid()?.also { now[weatherCode].windChill = it }
                }

                // 일 강수
                8 -> {
                    line.removeHtmlTag().toFloatIfValid()?.also { now[weatherCode].rainfall = it }
                }

                // 적설
                partSnowfall -> {
                    line.removeHtmlTag().toFloatIfValid()?.also { now[weatherCode].snowfall = it }
                }

                // 습도
                partHumidity -> {
                    // Humidity is read with numberOnly, not removeHtmlTag as the float fields are.
                    line.numberOnly().toIntOrNull()?.also { now[weatherCode].humidity = it }
                }

                // 풍향
                partWindDirection -> {
                    now[weatherCode].windDirection = line.removeHtmlTag()
                }

                // 풍속, 데이터를 얻으려면 괄호를 추출해야함
                partWindSpeed -> {
                    // The speed is the text between Speed(' and ', . Afterwards part returns to 0,
                    // so lines are ignored until the next station.
                    line.removeHtmlTag().substring("Speed('", "', ")?.toFloatIfValid()?.also { now[weatherCode].windSpeed = it }
                    part = 0
                    continue
                }
            }

            // part 0이면 지점 행 밖의 줄이므로 세지 않는다.
            if (part in 1..partWindSpeed) {
                part++
            }
        }

        log.d {
            "v3() - obs: ${now.size()}, ${consumeTime(tick)}"
        }
        return now
    }

    /**
     * Parses a second city-weather page, learning column positions from its header instead of
     * using fixed ones. The header must come before the station rows, because positions are only
     * read while rows are being parsed.
     */
    fun v2(): SparseArray<Now> {
        val tick = System.currentTimeMillis()
        val url = "https://www.weather.go.kr/w/wnuri-fct/weather/sfc-city-weather.do?stn=&type=t99&reg=100&tm=&unit=m%2Fs"
        log.d {
            "v2() - url: $url"
        }

        val now = SparseArray<Now>()
        lateinit var announcedTime: Calendar
        var weatherCode = 0
        var column = 0
        var headerColumn = 0
        var isWeatherField = false

        // These defaults apply when the header lacks a column. Since column is never negative, -1
        // never equals it, and that field is skipped.
        var positionWeatherState = 1
        var positionTemperature = 5
        var positionWindChill = 7
        var positionRainfall = 7
        var positionSnowfall = -1
        var positionHumidity = -1
        var positionWindDirection = -1
        var positionWindSpeed = -1

        for (line in HtmlParser.parse(url, ignoreLines = 1000)) {
            when {
                // Update time
                line.contains("data-role=\"tm\"") -> {
                    announcedTime = line.numberOnly().toCalendar()
                }

                // 지점 (헤더 시작)
                line.containsAll("지점", "top_line") -> {
                    // headerColumn becomes 1 here, so the first line after the 지점 line is position
                    // 1. This matches column 1, the line after a station line.
                    headerColumn++
                    isWeatherField = true
                }

                // The first </tr> after the 지점 line ends the header, and later lines go to the row
                // branches.
                isWeatherField && line.contains("</tr>") -> {
                    isWeatherField = false
                }

                isWeatherField -> {
                    when {
                        line.containsAll("현재", "일기") -> {
                            positionWeatherState = headerColumn
                        }

                        line.containsAll("현재", "기온") -> {
                            positionTemperature = headerColumn
                        }

                        line.containsAll("체감", "온도") -> {
                            positionWindChill = headerColumn
                        }

                        line.containsAll("일", "강수") -> {
                            positionRainfall = headerColumn
                        }

                        line.contains("적설") -> {
                            positionSnowfall = headerColumn
                        }

                        line.contains("습도") -> {
                            positionHumidity = headerColumn
                        }

                        line.contains("풍향") -> {
                            positionWindDirection = headerColumn
                        }

                        line.contains("풍속") -> {
                            positionWindSpeed = headerColumn
                        }
                    }
                    // Every header line advances the counter, not only matching ones, so positions
                    // count lines rather than labelled cells.
                    headerColumn++
                }

                // Area code
                line.contains("view-city") -> {
                    // The station number is the text between data-stn=" and ">. Column 1 then
                    // points at the next line.
                    weatherCode = line.substring("data-stn=\"", "\">").toInt()

                    Now().also {
                        it.announcedTime = announcedTime
                        now.put(weatherCode, it)
                    }
                    column = 1
                }

                column == positionWeatherState -> {
                    val weatherState = line.removeHtmlTag().trim().toString()
                    now[weatherCode].also {
                        it.state = weatherState
                        it.weatherConditions = weatherState.toWeatherConditions()
                    }
                    column++
                }

                column == positionTemperature -> {
                    // Temperature
                    line.removeHtmlTag().toFloatIfValid()?.also { now[weatherCode].temperature = it }
                    column++
                }

                column == positionWindChill -> {
                    // Wind chill
                    line.removeHtmlTag().toFloatIfValid()?.also { now[weatherCode].windChill = it }
                    column++
                }

                column == positionRainfall -> {
                    // Rainfall
                    line.removeHtmlTag().toFloatIfValid()?.also { now[weatherCode].rainfall = it }
                    column++
                }

                column == positionSnowfall -> {
                    // Snowfall
                    line.removeHtmlTag().toFloatIfValid()?.also { now[weatherCode].snowfall = it }
                    column++
                }

                column == positionHumidity -> {
                    // Humidity
                    line.numberOnly().toIntOrNull()?.also { now[weatherCode].humidity = it }
                    column++
                }

                column == positionWindDirection -> {
                    // Wind direction
                    now[weatherCode].windDirection = line.removeHtmlTag()
                    column++
                }

                // Column lines that match no field before wind speed only advance the counter. The
                // equality branches above take priority, so a field column is never swallowed
                // here.
                column >= 1 && column < positionWindSpeed -> {
                    // 일단 사용하지 않는 요소...
                    column++
                }

                column == positionWindSpeed -> {
                    // Wind speed
                    line.removeHtmlTag().toFloatIfValid()?.also { now[weatherCode].windSpeed = it }
                    // Resetting to 0 stops all column matching until the next view-city line.
                    column = 0
                }
            }
        }

        log.d {
            "v2() - obs: ${now.size()}, ${consumeTime(tick)}"
        }
        return now
    }
}
