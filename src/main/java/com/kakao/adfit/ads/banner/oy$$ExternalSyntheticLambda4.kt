/*
 * Acts as a zero-argument producer whose result is picked by the integer given at construction, so
 * one class serves many unrelated initializers and callbacks. Most ids return a ready value: a
 * logger, a date format, a constant, a random number, or a reflectively looked-up SQLite method.
 * Ids 16 and 19 instead download a dust-forecast web page, walk its lines through a flag-driven
 * state machine, and return a pair of forecast records and per-location level records, or null
 * when nothing usable was parsed. The parsing ids keep all their state in locals, so each call
 * starts from an empty state.
 */
package com.kakao.adfit.ads.banner

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteTransactionListener
import android.os.CancellationSignal
import android.util.SparseArray
import androidx.room.InvalidationTracker
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase
import com.google.firebase.components.`OptionalProvider$$ExternalSyntheticLambda0`
import com.kakao.adfit.LIAnQYsA.fjWFgIG
import java.io.StringReader
import java.lang.reflect.Method
import java.util.Calendar
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.random.Random
import okio.`Buffer$$ExternalSyntheticBUOutline4`
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.containsAll
import dradatra.library.tools.containsAny
import dradatra.library.tools.copy
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.kstDateFormat
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.second
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.library.tools.toFloatIfValid
import dradatra.weather.database.weather.DustForecast
import dradatra.weather.database.weather.DustForecastLevel
import dradatra.weather.database.weather.Now
import dradatra.weather.lab.`MainAlertViewModel$$ExternalSyntheticLambda13`
import dradatra.weather.update.parser.airkorea.DustImageParser
import dradatra.weather.util.toWeatherConditions

/**
 * The behaviour is selected by classId, and each value is an independent producer run on invoke.
 * Any id outside 0..27, and 20 (the hub radar images, now RadarParser.hub()), returns the
 * CommonUtils logger.
 */
class `oy$$ExternalSyntheticLambda4`(val classId: Int) : Function0<Any?> {

    /**
     * The tracker argument is ignored; this constructor just selects id 2, whose invoke returns
     * Unit.
     */
    constructor(tracker: InvalidationTracker) : this(2)

    /**
     * Each branch returns directly, so exactly one producer runs per call; ids 20 through 24 have
     * no branch and reach the default logger, like any id outside 0..27.
     */
    override fun invoke(): Any? {
        when (classId) {
            0 -> return oy.`$r8$lambda$QWvRu8BvuP5qKEIon_DaZvPsFuY`()
            // nextInt(2147418112) yields 0..2147418111, and adding 65536 shifts that to
            // 65536..2147483647, so the result is never below 65536 and tops out exactly at
            // Int.MAX_VALUE without overflowing.
            1 -> return Random.nextInt(2147418112) + 65536
            2 -> return Unit
            3 -> return true
            4 -> return try {
                // Looks up the non-public getThreadSession method on SQLiteDatabase and makes it
                // callable; if the platform lacks it or access is refused, the catch turns the
                // failure into a null result.
                SQLiteDatabase::class.java.getDeclaredMethod("getThreadSession")
                    .also { it.isAccessible = true }
            } catch (th: Throwable) {
                null
            }
            5 -> return try {
                // Forcing the lazy delegate yields the stored Method or null; if the field holds
                // something that is not a Lazy, the cast throws and the catch below returns null.
                val method = (FrameworkSQLiteDatabase.`getThreadSessionMethod$delegate` as Lazy<*>).value as Method?
                if (method != null) {
                    // The beginTransaction overload is searched on the return type of that method
                    // with this exact four-parameter signature; a missing overload throws into the
                    // catch and yields null.
                    method.returnType.getDeclaredMethod(
                        "beginTransaction",
                        Int::class.javaPrimitiveType,
                        SQLiteTransactionListener::class.java,
                        Int::class.javaPrimitiveType,
                        CancellationSignal::class.java
                    )
                } else {
                    null
                }
            } catch (th: Throwable) {
                null
            }
            6 -> return fjWFgIG.xcga.`$r8$lambda$Z1eh5Sk3bpDYE3bKIUu1cywMC20`()
            7 -> return kstDateFormat("yyyy-MM-dd HH:mm:ss")
            8 -> return "MainAlertFragment"
            9 -> return Log("WarningAlertRecorder")
            10 -> return Log("FavoriteDatabase")
            11 -> return Log("WeatherDatabase")
            // Ids 12 to 14 hand back new MainAlertViewModel producers built with ids 0, 27 and 28
            // rather than running them.
            12 -> return `MainAlertViewModel$$ExternalSyntheticLambda13`(0)
            13 -> return `MainAlertViewModel$$ExternalSyntheticLambda13`(27)
            14 -> return `MainAlertViewModel$$ExternalSyntheticLambda13`(28)
            15 -> return Log("PreferenceMigrate")
            16 -> {
                System.currentTimeMillis()
                // forecasts gets one entry per forecast-day header, locations holds the region
                // column names, and each map holds, per forecast date, one table row of level
                // strings whose positions line up with locations.
                val forecasts = ArrayList<DustForecast>()
                val locations = ArrayList<String>()
                val airQualities = HashMap<Calendar, ArrayList<String>>()
                val microDusts = HashMap<Calendar, ArrayList<String>>()
                val ultraFineDusts = HashMap<Calendar, ArrayList<String>>()
                // Set from the announcement line; a forecast-day line seen before it would read
                // this lateinit and throw.
                lateinit var announcedTime: Calendar
                // The two text flags route prose into the forecast or the cause of the latest
                // forecast; while either is set, the whole table-parsing branch is skipped.
                var startForecastAirQuality = false
                var startForecastAirPollution = false
                var startLocations = false
                var startForecastPmMicro = false
                var startForecastPmMicroWeekly = false
                var startForecastPmUltraFine = false
                // Lines are tested top-down and each match ends with continue, so the first
                // matching rule wins and the order of these checks decides how an ambiguous line
                // is read.
                loop@ for (line in HtmlParser.parse("https://www.airkorea.or.kr/web/dustForecast?pMENU_NO=113")) {
                    if (line.containsAll("년", "월", "일", "시")) {
                        // All digits of the announcement line go to toCalendar, and the resulting
                        // time anchors every forecast date built below.
                        announcedTime = line.numberOnly().toCalendar()
                        continue
                    }
                    if (line.containsAll(
                            "<span>",
                            "</span>",
                            "월",
                            "일"
                        ) && line.containsAny("오늘", "내일", "모레")
                    ) {
                        forecasts.add(DustForecast().apply {
                            this.announcedTime = announcedTime
                            // Splitting on the month marker leaves the month digits in the first
                            // piece and the day digits in the last; the month is passed minus one,
                            // so a header with 5 and 12 gives setMonthDate(4, 12, ...).
                            val monthDate = line.split("월").map { it.numberOnly().toInt() }
                            date = DustImageParser.setMonthDate(
                                monthDate.first() - 1,
                                monthDate.last(),
                                announcedTime.copyUntilDate()
                            )
                        })
                        continue
                    }
                    if (line.containsAny(
                            ">예보등급<",
                            ">예보 등급<",
                            ">예보개황<",
                            ">예보 개황<",
                            ">오존정보<",
                            ">오존 정보<"
                        )
                    ) {
                        // Any of these section titles, written with or without the inner space,
                        // starts forecast-text collection.
                        startForecastAirQuality = true
                        continue
                    }
                    if (line.containsAny(">원인분석<", ">원인 분석<")) {
                        startForecastAirPollution = true
                        continue
                    }
                    if (!startForecastAirQuality && !startForecastAirPollution) {
                        // Only the first such header is used, because locations must still be
                        // empty; a later table with the same header adds no duplicate names.
                        if (line.contains("<th rowspan=\"2\">구분</th>") && locations.isEmpty()) {
                            startLocations = true
                            continue
                        }
                        if (startLocations && line.contains("</tr>")) {
                            startLocations = false
                            continue
                        }
                        if (startLocations) {
                            // Some regions are split into two forecast areas
                            locations.addAll(line.removeHtmlTag().run {
                                // Each header cell expands to one or two names, so a row of N
                                // level cells needs N names for the index lookups at the end to
                                // line up.
                                when (this) {
                                    "경기" -> {
                                        listOf("경기북부", "경기남부")
                                    }
                                    "강원" -> {
                                        listOf("영서", "영동")
                                    }
                                    else -> {
                                        listOf(this)
                                    }
                                }
                            })
                            continue
                        }
                        // A PM10 header starts row collection; forecasts must be non-empty because
                        // every cell is filed under the date of the latest forecast header.
                        if (line.containsAll("<th", "PM", "10") && forecasts.isNotEmpty()) {
                            startForecastPmMicro = true
                            continue
                        }
                        if (startForecastPmMicro && line.contains("</tr>")) {
                            startForecastPmMicro = false
                            continue
                        }
                        if (startForecastPmMicro) {
                            // Cells are keyed by the date of the most recent forecast header, so
                            // rows for different days land in different lists; cells that are
                            // blank after tag removal are dropped to keep positions aligned with
                            // locations.
                            val levels = airQualities.getOrPut(forecasts.last().date) { ArrayList() }
                            val level = line.removeHtmlTag().replace("\n", "")
                            if (level.isNotEmpty()) {
                                levels.add(level)
                            }
                            continue
                        }
                        // A PM2.5 header routes the following cells into microDusts, which become
                        // substance 1 at the end, while PM10 cells in airQualities become
                        // substance 0.
                        if (line.containsAll("<th", "PM", "2.5") && forecasts.isNotEmpty()) {
                            startForecastPmMicroWeekly = true
                            continue
                        }
                        if (startForecastPmMicroWeekly && line.contains("</tr>")) {
                            startForecastPmMicroWeekly = false
                            continue
                        }
                        if (startForecastPmMicroWeekly) {
                            val levels = microDusts.getOrPut(forecasts.last().date) { ArrayList() }
                            val level = line.removeHtmlTag().replace("\n", "")
                            if (level.isNotEmpty()) {
                                levels.add(level)
                            }
                            continue
                        }
                        // An O3 header routes the following cells into ultraFineDusts, which
                        // become substance 2 at the end.
                        if (line.containsAll("<th", "O", "3") && forecasts.isNotEmpty()) {
                            startForecastPmUltraFine = true
                            continue
                        }
                        if (startForecastPmUltraFine && line.contains("</tr>")) {
                            startForecastPmUltraFine = false
                            continue
                        }
                        if (startForecastPmUltraFine) {
                            val levels = ultraFineDusts.getOrPut(forecasts.last().date) { ArrayList() }
                            val level = line.removeHtmlTag().replace("\n", "")
                            if (level.isNotEmpty()) {
                                levels.add(level)
                            }
                            continue
                        }
                        // This block marks the end of the forecast tables, so parsing stops and
                        // later lines are never read.
                        if (line.contains("<div>모델예측 결과<span>미세먼지</span></div>")) {
                            break@loop
                        }
                    } else {
                        // Text is stripped of tags and trimmed, and an empty result adds nothing;
                        // forecasts.last() throws if a text section opens before any forecast
                        // header.
                        DustImageParser.trimForecast(line.removeHtmlTag()).takeIf { it.isNotEmpty() }?.let { current ->
                            val forecast = forecasts.last()
                            // Note-marked text starts on a new line; other text joins with one
                            // space, so chunks "a" and "b" become "a b".
                            val separator = if (current.containsAny("※", "*", "＊")) {
                                "\n"
                            } else {
                                " "
                            }
                            if (startForecastAirQuality) {
                                val forecast1 = forecast.forecast
                                // The first chunk fixes the substance, 2 if the raw line contains
                                // the ozone keyword and 1 otherwise; later chunks only append
                                // text.
                                val isFreshForecast = forecast1.isEmpty()
                                if (isFreshForecast) {
                                    forecast.airPollutionSubstance = if (line.contains("오존")) {
                                        2
                                    } else {
                                        1
                                    }
                                }
                                forecast.forecast =
                                    if (isFreshForecast) {
                                        current
                                    } else {
                                        "$forecast1$separator$current"
                                    }
                            } else if (startForecastAirPollution) {
                                val cause = forecast.cause
                                forecast.cause = if (cause.isNullOrEmpty()) {
                                    current
                                } else {
                                    "$cause$separator$current"
                                }
                            }
                        }

                        // Any line opening a div closes both text sections, after that same line's
                        // text has already been appended above.
                        if (line.contains("<div")) {
                            if (startForecastAirQuality) {
                                startForecastAirQuality = false
                            }
                            if (startForecastAirPollution) {
                                startForecastAirPollution = false
                            }
                        }
                    }
                }

                // Forecasts lacking either forecast text or a cause are dropped, so a day with a
                // header but no prose never reaches the result.
                forecasts.removeAll { forecast ->
                    forecast.forecast.isEmpty() ||
                            forecast.cause.isNullOrEmpty()
                }

                val items = ArrayList<DustForecastLevel>()
                // One item is built per location, per date, per filled table: 19 locations, 3
                // dates and all three tables give 171 items; levels[index] throws if a row holds
                // fewer cells than there are locations.
                locations.forEachIndexed { index, location ->
                    airQualities.forEach { (date, levels) ->
                        items.add(DustForecastLevel().apply {
                            airPollutionSubstance = 0
                            this.date = date
                            this.location = location
                            state = levels[index]
                        })
                    }
                    microDusts.forEach { (date, levels) ->
                        items.add(DustForecastLevel().apply {
                            airPollutionSubstance = 1
                            this.date = date
                            this.location = location
                            state = levels[index]
                        })
                    }
                    ultraFineDusts.forEach { (date, levels) ->
                        items.add(DustForecastLevel().apply {
                            airPollutionSubstance = 2
                            this.date = date
                            this.location = location
                            state = levels[index]
                        })
                    }
                }

                // If either list is empty, the logging call runs and null is returned, so callers
                // get a pair only when both parts have entries.
                return if (forecasts.isEmpty() || items.isEmpty()) {
                    `Buffer$$ExternalSyntheticBUOutline4`.m("Empty pc forecast.")
                    null
                } else {
                    forecasts to items
                }
            }
            17 -> return DustImageParser.openApi(2)
            18 -> {
                // Takes the last forecast from the mobile result for argument 1 and keeps only the
                // levels whose date reports a second value of 1.
                val pair = DustImageParser.mobile(1)
                val forecast = pair.first.last()
                val levels = pair.second.filter {
                    it.date.second == 1
                }
                return forecast to levels
            }
            19 -> {
                System.currentTimeMillis()
                // Every weekly forecast and each of its level items is recorded as substance 1.
                val forecast = DustForecast().apply {
                    airPollutionSubstance = 1
                }
                // Despite its name, locations collects forecast dates, one per date header; level
                // collects location names; levels maps each date to its row of cells.
                val locations = ArrayList<Calendar>()
                val level = ArrayList<String>()
                val levels = HashMap<Calendar, ArrayList<String>>()
                var lastLocation = ""
                var startForecast = false
                var startLevel = false
                var startLevelName = false
                for (line in HtmlParser.parse("https://www.airkorea.or.kr/web/dustForecastWeek?pMENU_NO=193")) {
                    // Besides the date units, this also requires the minute and announcement
                    // markers, so only the announcement line matches.
                    if (line.containsAll("년", "월", "일", "시", "분", "발표")) {
                        forecast.announcedTime = line.numberOnly().toCalendar()
                        continue
                    }
                    if (line.contains("barTitleMoreList")) {
                        startForecast = true
                        continue
                    }
                    // Inside the list, each line is joined to the text with a blank line between;
                    // at the closing tag the whole text is stripped of tags and passed once
                    // through trimForecastWeekly.
                    if (startForecast) {
                        if (line.contains("</ul>")) {
                            forecast.forecast = DustImageParser.trimForecastWeekly(forecast.forecast.removeHtmlTag())
                            startForecast = false
                            continue
                        }
                        forecast.forecast =
                            if (forecast.forecast.isEmpty()) {
                                line
                            } else {
                                "${forecast.forecast}\n\n$line"
                            }
                        continue
                    }
                    if (line.containsAll("월", "일(")) {
                        // The header is split on spaces; the first token gives the month, minus
                        // one, and the last gives the day, anchored to the announcement date, so
                        // the announcement line must come earlier.
                        val monthDate = line.split(" ")
                        locations.add(
                            DustImageParser.setMonthDate(
                                monthDate.first().numberOnly().toInt() - 1,
                                monthDate.last().numberOnly().toInt(),
                                forecast.announcedTime.copyUntilDate()
                            )
                        )
                        // A date header ends name collection and starts cell collection for that
                        // date.
                        startLevelName = false
                        startLevel = true
                        continue
                    }
                    if (line.contains("<th rowspan=\"2\">신뢰도</th>")) {
                        startLevelName = true
                        continue
                    }
                    if (startLevelName) {
                        // A name in a single cell is added as is; a name split across lines is
                        // rebuilt by keeping the opening-tag part in lastLocation and appending
                        // the closing-tag part, so "A" then "B" give "AB".
                        line.removeHtmlTag().replace("\n", "").takeIf { it.isNotEmpty() }?.let { location ->
                            if (line.containsAll("<th>", "</th>")) {
                                level.add(location)
                            } else if (line.contains("<th>")) {
                                lastLocation = location
                            } else if (line.contains("</th>")) {
                                level.add("$lastLocation$location")
                            }
                        }
                        continue
                    }
                    if (startLevel) {
                        if (line.contains("</tbody>")) {
                            // The end of the table body stops the whole loop, so nothing after the
                            // first table is read.
                            break
                        }
                        // Cells go under the latest date header; empty cells are skipped so the
                        // n-th value matches the n-th name.
                        val values = levels.getOrPut(locations.last()) { ArrayList() }
                        val value = line.removeHtmlTag()
                        if (value.isNotEmpty()) {
                            values.add(value)
                        }
                    }
                }

                // The latest date by Calendar ordering becomes the forecast date; with no date
                // headers the fallback runs its logging call and yields null.
                return locations.maxByOrNull { it }?.let { lastDate ->
                    forecast.date = lastDate.copy().also { it.set(Calendar.SECOND, 1) }
                    val items = ArrayList<DustForecastLevel>()
                    level.forEachIndexed { index, location ->
                        levels.forEach { (date, data) ->
                            items.add(DustForecastLevel().apply {
                                airPollutionSubstance = 1
                                this.date = date.copy().also { it.set(Calendar.SECOND, 1) }
                                this.location = location
                                // data[index] throws if a date row holds fewer cells than there
                                // are names.
                                state = data[index]
                            })
                        }
                    }
                    forecast to items
                } ?: run {
                    `OptionalProvider$$ExternalSyntheticLambda0`.m()
                    null
                }
            }
            // A fixed list of the five consecutive values 8 through 12.
            25 -> return listOf(8, 9, 10, 11, 12)
            26 -> return kstDateFormat("d E HH'h' ")
            27 -> return kstDateFormat("yyyy-MM-dd")
            else -> return Log("CommonUtils")
        }
    }
}
