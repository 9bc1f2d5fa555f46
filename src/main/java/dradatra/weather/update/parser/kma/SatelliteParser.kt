/*
 * Fetches the recent satellite frames for one of three areas and downloads each frame as a bitmap.
 * The URL builder chooses visible or infrared imagery by comparing the current KST time with the
 * month's sunrise and sunset. v3() then reads the returned JSON list, fetches every image and
 * pairs it with its parsed time.
 */
package dradatra.weather.update.parser.kma

import android.graphics.BitmapFactory
import java.io.IOException
import java.net.URL
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.emptyCalendar
import dradatra.library.tools.hourOfDay
import dradatra.library.tools.joinToNewLine
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.kstDateFormat
import dradatra.library.tools.minute
import dradatra.library.tools.month
import dradatra.library.tools.toCalendar
import dradatra.weather.database.weather.pojo.Image
import dradatra.weather.util.sunriseTimes
import dradatra.weather.util.sunsetTimes

object SatelliteParser {

    private val log = Log(SatelliteParser::class.java.simpleName)

    object Url {
        private const val HOST = "https://www.weather.go.kr"

        // The daytime decision becomes the data query value. Scope is the key for the area value,
        // and only 0, 1 and 2 have one.
        private val DAYTIME_VALUES = mapOf(true to "true", false to "ir105")
        private val SCOPE_VALUES = mapOf(0 to "ko020lc", 1 to "ea020lc", 2 to "fd020ge")
        // 일출 3시간 후부터 일몰 1시간 전(범위 0은 30분 전)까지만 주간 영상 사용
        private val shouldDaytime: (Int) -> Boolean = {
            val now = kstCalendar
            val month = now.month
            val sunrise = sunriseTimes[month].timeInMillis
            val sunset = sunsetTimes[month].timeInMillis
            val today = emptyCalendar.apply {
                set(Calendar.HOUR_OF_DAY, now.hourOfDay)
                set(Calendar.MINUTE, now.minute)
            }.timeInMillis
            val isAfterAtLeastSunrise = today - sunrise > (3600_000 * 3)
            val isBeforeSunset = sunset - today > 3_600_000 / if (it == 0) 2 else 1
            val shouldDaytime = isAfterAtLeastSunrise && isBeforeSunset
            val sunriseString = sunrise.formatTime()
            val todayString = today.formatTime()
            val sunsetString = sunset.formatTime()
            log.d { "shouldDaytime - $shouldDaytime, sunrise: $sunriseString, compare: $todayString, sunset: $sunsetString" }
            shouldDaytime
        }
        // Renders epoch millis as KST HH:mm, used only in the log line.
        private fun Long.formatTime() = kstDateFormat("HH:mm").format(toCalendar().time)
        // Scope 2 always takes the infrared value; the other scopes use the daytime window, where
        // both comparisons are strict. Example: with sunset at 18:00 and the time 17:20, 40
        // minutes remain, so scope 0 with its 30 minute margin counts as daytime and scope 1 with
        // 60 minutes does not.
        val v3: (Int) -> String = {
            "$HOST/w/wnuri-img/rest/sat/images/gk2a.do?data=${DAYTIME_VALUES[if (it == 2) false else shouldDaytime(it)]}&area=${SCOPE_VALUES[it]}"
        }

    }

    @Throws(IOException::class, JSONException::class)
    fun v3(scope: Int): List<Image> {
        val start = System.currentTimeMillis()
        val url = Url.v3(scope)
        log.d { "v3() - url: $url" }
        val images = mutableListOf<Image>()
        val response = HtmlParser.parse(url).joinToNewLine().let { JSONArray(it) }
        for (i in 0 until response.length()) {
            val information = response.getJSONObject(i)
            val image = Image(
                URL("https://www.weather.go.kr${information.getString("url")}").openStream().use {
                    BitmapFactory.decodeStream(it)
                },
                information.getString("tm").toCalendar()
            )
            images += image
        }
        if (images.isEmpty()) throw IllegalStateException("Empty images.")
        log.d { "v3() - images: ${images.size}, ${start.consumeTime()}" }
        return images
    }

}
