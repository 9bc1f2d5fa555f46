/*
 * Scrapes weather pages from weather.go.kr line by line and turns them into Now and Hour records.
 * v3Now fills one Now from the current-weather page, stops at the one-hour precipitation line, and
 * rejects data announced more than three hours ago. v2NowHour reads the short-term page in one
 * pass. A flag set at the first weather-item block moves field writes from the Now record to the
 * most recently added Hour. Hours collected before the update-info line get their times from it.
 * Both depend on HtmlParser returning the page as lines, in page order.
 */
package dradatra.weather.update.parser.kma

import java.util.ArrayList
import java.util.Calendar

import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.containsAll
import dradatra.library.tools.containsAny
import dradatra.library.tools.copy
import dradatra.library.tools.getHourOfDay
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.getYear
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.library.tools.toDebug
import dradatra.library.tools.toFloatIfValid
import dradatra.weather.activity.main.tools.debug.WarningAlertRecorder
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.Now
import dradatra.weather.util.toWeatherConditions

object ShortTermParser {

    private val log = dradatra.library.tools.Log(ShortTermParser::class.java.simpleName)

    /**
     * Fetches the page for the given code with a 1000 timeout and passes the html to
     * WarningAlertRecorder before parsing it. Any field whose marker never appears keeps the
     * default from Now(). Throws IllegalStateException through check when the announcement is too
     * old.
     */
    fun v3Now(code: Long): Now {
        val TIME_CHECK = System.currentTimeMillis()

        val url = "https://www.weather.go.kr/w/wnuri-fct2021/main/current-weather.do?unit=m%2Fs&aws=N&code=$code"
        log.d { "v3Now() - url: $url" }
        val now = Now()
        val html = HtmlParser.parse(url, timeout = 1000)
        WarningAlertRecorder.put(html)

        // The label lets the precipitation branch end the whole loop, so any lines after it are
        // ignored.
        line@ for (line in html) {
            // Only the first matching branch runs, so a line that holds two markers is handled by
            // the earlier one.
            when {
                line.contains("updated-at") -> {
                    // The line has no year, so the current KST year is put in front of its digits
                    // before they are converted to a Calendar.
                    now.announcedTime = toCalendar("${getKstCalendar().getYear()}${numberOnly(line)}")
                    now.updatedTime = getKstCalendar()
                }

                line.contains("날씨:") -> {
                    now.state = removeHtmlTag(line).replace("날씨:", "").trim()
                    now.weatherConditions = now.state.toWeatherConditions()
                }

                line.contains("<span class=\"tmp\">") -> {
                    // toFloatIfValid gives null for text that is not a number, and let then skips
                    // the assignment, leaving the previous value.
                    line.substring("<span class=\"tmp\">", "<small>").toFloatIfValid()?.let { now.temperature = it }
                }

                line.contains("<span class=\"chill\">") -> {
                    line.substring("(", "℃").toFloatIfValid()?.let { now.windChill = it }
                }

                line.contains("<span class=\"lbl ic-hm\">") -> {// 습도
                    line.substring("<span class=\"val\">", "<small class=\"unit\">").trim().toIntOrNull()?.let { now.humidity = it }
                }

                line.contains("<span class=\"lbl ic-wind\">") -> {// 바람
                    // A wind line without a unit is stored as direction "-" and speed 0.
                    if (line.contains("unit")) {
                        // The value is split on spaces. The first token is the direction and the
                        // last is the speed, so "A 3.2" gives direction "A" and speed 3.2.
                        val wind = line.substring("<span class=\"val\">", "<small class=\"unit\">").trim().split(" ")
                        if (wind.firstOrNull() != null) {
                            now.windDirection = wind.first()
                        }
                        if (wind.lastOrNull() != null) {
                            wind.last().toFloatIfValid()?.let { now.windSpeed = it }
                        }
                    } else {
                        now.windDirection = "-"
                        now.windSpeed = 0f
                    }

                }

                // The unit decides the field, and cm is tested first. A line with neither unit
                // stores nothing, but it still ends the loop.
                line.contains("1시간") -> {// 강수량
                    line.substring("<span class=\"val\">", "<small class=\"unit\">").toFloatIfValid()?.let { amount ->
                        when {
                            line.contains("cm") -> now.snowfall = amount
                            line.contains("mm") -> now.rainfall = amount
                        }
                    }

                    break@line
                }
            }
        }

        // 10800000 ms is three hours, measured from the announcement to the current KST time.
        check(getKstCalendar().timeInMillis - now.announcedTime.timeInMillis <= 10800000L) { "This data is out of date so should make sure it's a valid address. announcedTime: ${now.announcedTime.toDebug()}" }

        log.d { "v3Now() - ${consumeTime(TIME_CHECK)}\n$now" }

        return now
    }

    /**
     * Returns the Now record with the hourly entries in page order. Each Hour starts with
     * rainfallProbability -1, which is not changed here.
     */
    fun v2NowHour(code: Long): Pair<Now, List<Hour>> {
        val TIME_CHECK = System.currentTimeMillis()

        val url = "https://www.weather.go.kr/w/wnuri-fct/main/vshort.do?caller=default&unit=m%2Fs&code=$code"
        log.d { "v2NowHour() - url: $url" }

        val nowInformation = Now()
        val hourInformation = ArrayList<Hour>()
        // Parallel to hourInformation: index i holds the hour number read for entry i.
        val hourList = ArrayList<Int>()

        // Never reset once set. Before it is set, fields go to nowInformation; after it, they go
        // to hourInformation.last(). That call throws if no hour label has been read yet.
        var isForecastStarted = false
        // Set when a forecast temperature line arrives while the Now state is already non-empty.
        // It keeps thunder on the first hour from overwriting the Now state.
        var isRainSnowExisted = false

        val html = HtmlParser.parse(url, timeout = 1000)

        for (line in html) {
            when {
                line.contains("update-info") -> {// 발표 시각으로 예보 시간 계산
                    val tempCalendar = toCalendar(numberOnly(line))

                    nowInformation.announcedTime = tempCalendar
                    nowInformation.updatedTime = getKstCalendar()

                    // Each hour gets the announcement date with its own hour and minute 0. Hour 24
                    // becomes 00:00 on the next day, and any hour below the announcement hour also
                    // moves to the next day. For example, an announcement at 22 with hours 23, 24
                    // and 1 gives 23:00 the same day, then 00:00 and 01:00 the next day.
                    var hourListIndex = 0
                    for (hour in hourInformation) {
                        val time = tempCalendar.copy().also {
                            val tempCompletionKind = hourList[hourListIndex++]
                            val tempCompletionHour = if (tempCompletionKind == 24) 0 else tempCompletionKind
                            it.set(Calendar.HOUR_OF_DAY, tempCompletionHour)
                            it.set(Calendar.MINUTE, 0)

                            if (tempCompletionKind == 24 || tempCalendar.getHourOfDay() > tempCompletionKind) {
                                it.add(Calendar.DAY_OF_MONTH, 1)
                            }
                        }

                        hour.time = time
                    }
                }

                line.contains("<div class=\"weather-item\">") -> isForecastStarted = true// 예보 시작 알림

                line.contains("시</span>") -> {// 예보 시간
                    // A new entry is added for each hour label, and the field lines that follow
                    // fill it through last().
                    hourInformation.add(Hour().also { hour -> hour.rainfallProbability = -1 })
                    hourList.add(numberOnly(line).toInt())
                }

                line.contains("℃</span>") -> {// 기온
                    val state: String
                    var temperature: Float
                    // The alt text carries the state, and without it the state is empty. toFloat
                    // throws on non-numeric text, unlike toFloatIfValid in v3Now.
                    if (line.contains("alt")) {
                        state = WeatherForecastParser.toNonSpace(line.substring("alt=\"", "\">"))
                        temperature = line.substring("\">", "<span>").toFloat()
                    } else {
                        state = ""
                        temperature = line.substring("\">", "<span>").toFloat()
                    }

                    if (isForecastStarted) {
                        hourInformation.last().state = state
                        hourInformation.last().weatherConditions = state.toWeatherConditions()
                        hourInformation.last().temperature = temperature
                        // If no current state was read before the forecast, the first forecast
                        // temperature line supplies it. Otherwise the flag is set.
                        if (nowInformation.state.isEmpty()) {// 1시간 예보가 없는 경우 날씨 + 기온 + 체감온도 도착
                            nowInformation.state = state
                            nowInformation.weatherConditions = state.toWeatherConditions()
                        } else {
                            isRainSnowExisted = true
                        }
                    } else {
                        nowInformation.state = state
                        nowInformation.weatherConditions = state.toWeatherConditions()
                        nowInformation.temperature = temperature
                    }
                }

                line.contains("체감온도") -> {// 체감 온도
                    line.substring("(", "℃").toFloatIfValid()?.let { windChill ->
                        nowInformation.windChill = windChill
                    }
                }

                line.contains("낙뢰") -> {// 낙뢰
                    if (isForecastStarted) {
                        hourInformation.last().state = hourInformation.last().state + ", 낙뢰"
                        hourInformation.last().weatherConditions = hourInformation.last().state.toWeatherConditions()

                        // Thunder is copied to Now only for the first hour, and only when Now took
                        // its state from that hour.
                        if (hourInformation.size == 1 && !isRainSnowExisted) {// 1시간 예보의 상태는 현재의 날씨로 적용이 필요함
                            nowInformation.state = hourInformation.last().state
                            nowInformation.weatherConditions = hourInformation.last().weatherConditions
                        }
                    } else if (nowInformation.state.isNotEmpty()) {
                        nowInformation.state = nowInformation.state + ", 낙뢰"
                        nowInformation.weatherConditions = nowInformation.state.toWeatherConditions()
                    }
                }

                // Table cells are sorted by the unit text they contain.
                line.containsAll("<td>", "</td>") -> {
                    when {
                        line.contains("%") -> {// 습도
                            val humidity = numberOnly(line).toInt()
                            if (isForecastStarted) {
                                hourInformation.last().humidity = humidity
                            } else {
                                nowInformation.humidity = humidity
                            }
                        }

                        line.contains("m/s") -> {// 풍향 + 풍속
                            // Tags and the word "바람" are removed, then the text is split on
                            // spaces. The first token is the direction, and the last, with "m/s"
                            // stripped, is the speed.
                            val windInformation = removeHtmlTag(line).replace("바람", "").split(" ")
                            val windDirection = windInformation.first()
                            val windSpeed = windInformation.last().replace("m/s", "").toFloat()

                            if (isForecastStarted) {
                                hourInformation.last().windDirection = windDirection
                                hourInformation.last().windSpeed = windSpeed
                            } else {
                                nowInformation.windDirection = windDirection
                                nowInformation.windSpeed = windSpeed
                            }
                        }

                        line.containsAny("mm", "cm") -> {// 강수 + 강설
                            // The text inside small is removed before parsing so it cannot affect
                            // the amount.
                            val rainSnowLine = if (line.contains("small")) {
                                removeHtmlTag(line.replace(line.substring("<small>", "</small>"), ""))
                            } else {
                                removeHtmlTag(line)
                            }
                            // Any cell without "mm" is treated as snowfall in cm.
                            val isRain = rainSnowLine.contains("mm")
                            val measurementUnit = if (isRain) "mm" else "cm"
                            // For a range, the upper bound is used, so "1~4mm" gives 4. Without a
                            // decimal point, all digits are joined. Otherwise the text before the
                            // unit is parsed.
                            val amount = when {
                                rainSnowLine.contains("~") -> rainSnowLine.substring("~", measurementUnit).toFloat()
                                !rainSnowLine.contains(".") -> numberOnly(rainSnowLine).toFloat()
                                else -> rainSnowLine.substring(null, measurementUnit).toFloat()
                            }

                            if (isForecastStarted) {
                                hourInformation.last().apply {
                                    if (isRain) rainfall = amount else snowfall = amount
                                }
                            } else {
                                if (isRain) {
                                    nowInformation.rainfall = amount
                                } else {
                                    nowInformation.snowfall = amount
                                }
                            }
                        }

                        // After the forecast starts, a cell with no other match sets the last
                        // hour's rainfall to 0.
                        isForecastStarted -> hourInformation.last().rainfall = 0f// 강수 + 강설이 없으면 0으로 설정
                    }
                }

            }
        }

        log.d { "v2NowHour() - hours: ${hourInformation.size}, ${consumeTime(TIME_CHECK)}\n$nowInformation" }

        return (nowInformation to hourInformation)
    }

}
