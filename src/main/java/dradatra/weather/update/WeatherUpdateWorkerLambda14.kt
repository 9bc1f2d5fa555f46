package dradatra.weather.update

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import java.util.Calendar
import java.util.regex.Pattern
import org.json.JSONObject
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.library.tools.toDebug
import dradatra.library.tools.toFloatIfValid
import dradatra.weather.activity.main.tools.debug.WarningAlertRecorder
import dradatra.weather.database.favorite.pojo.UpdateInfo
import dradatra.weather.database.weather.Now
import dradatra.weather.update.parser.kma.RadarParser
import dradatra.weather.update.temp.ApiHubParser
import dradatra.weather.update.temp.KeyLoader
import dradatra.weather.util.toWeatherConditions

class WeatherUpdateWorkerLambda14(private val info: UpdateInfo, val lambdaFlag: Int) : () -> Any {
    override fun invoke(): Any {
        return when(lambdaFlag) {
            2 -> {
                val town = info.town
                val url = "https://www.weather.go.kr/w/wnuri-fct2021/main/current-weather.do?unit=m%2Fs&aws=N&code=${town}"
                val now = Now()

                val list = HtmlParser.parse(url, timeout = 1000)

                /** 특보 알림 설정이 켜져 있으면 현재 지역의 특보를 저장한다. */
                try {
                    val contextRef = WarningAlertRecorder.contextRef
                    if (contextRef != null) {
                        val context = contextRef.get()
                        if (context != null) {
                            val favoriteId = WarningAlertRecorder.favoriteId
                            if (favoriteId != null) {
                                val key = "warning_alert_$favoriteId"
                                // The warning is stored under "warning_alert_<favoriteId>". It is
                                // removed whenever the setting is off or no warning is active.
                                val prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
                                if (context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE).getBoolean("setting_lab_main_alert", false)) {
                                    val target = list.find {
                                        it.contains("class=\"active\"")
                                    }
                                    if (target == null) {
                                        prefs.edit { remove(key) }
                                    } else {
                                        removeHtmlTag(target).split(",")
                                                .filter {
                                                    it.contains("특보")
                                                }
                                                .map {
                                                    it.replace("해당지역에", "").substring(skipCount = 1, endWith = "특보").trim()
                                                }
                                                .distinct()
                                                .also {
                                                    prefs.edit {
                                                        if (it.isNotEmpty()) {
                                                            // joinToString uses ", ", so two warnings become "A,
                                                            // B 특보".
                                                            putString(key, it.joinToString() + " 특보")
                                                        } else {
                                                            remove(key)
                                                        }
                                                    }
                                                }
                                    }
                                } else {
                                    prefs.edit { remove(key) }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // 특보 기록은 실패해도 현재 날씨 갱신을 계속한다.
                }

                for (line in list) {
                    if (line.contains("updated-at")) {
                        // Only the digits of the line are appended to the current KST year before
                        // conversion.
                        now.announcedTime = toCalendar(kstCalendar.get(Calendar.YEAR).toString() + numberOnly(line))
                        now.updatedTime = kstCalendar
                    } else if (line.contains("날씨:")) {
                        now.state = removeHtmlTag(line).replace("날씨:", "").trim()
                        now.weatherConditions = now.state.toWeatherConditions()
                    } else if (line.contains("<span class=\"tmp\">")) {
                        toFloatIfValid(substring(line, startWith = "<span class=\"tmp\">", endWith = "<small>"))?.let {
                            now.temperature = it.toFloat()
                        }
                    } else if (line.contains("<span class=\"chill\">")) {
                        toFloatIfValid(substring(line, startWith = "(", endWith = "℃"))?.let {
                            now.windChill = it.toFloat()
                        }
                    } else if (line.contains("<span class=\"lbl ic-hm\">")) {
                        /** HM 은 습도이다. */
                        substring(line, startWith = "<span class=\"val\">", endWith = "<small class=\"unit\">").trim().toIntOrNull()?.let {
                            now.humidity = it
                        }
                    } else if (line.contains("<span class=\"lbl ic-wind\">")) {
                        if (line.contains("unit")) {
                            // The first token is the direction and the last is the speed. For
                            // example, "북서 3.2" gives 북서 and 3.2. A single token is used for both.
                            substring(line, startWith = "<span class=\"val\">", endWith = "<small class=\"unit\">").trim().split(" ").apply {
                                firstOrNull()?.let {
                                    now.windDirection = it
                                }
                                lastOrNull()?.let { toFloatIfValid(it) }?.let {
                                    now.windSpeed = it.toFloat()
                                }
                            }
                        } else {
                            // A wind line without a unit is stored as direction "-" and speed 0.
                            now.windDirection = "-"
                            now.windSpeed = 0f
                        }
                    } else if (line.contains("1시간")) {
                        toFloatIfValid(substring(line, startWith = "<span class=\"val\">", endWith = "<small class=\"unit\">"))?.let {
                            it.toFloat().let {
                               // "cm" is checked before "mm", so a snowfall line is never stored
                               // as rainfall.
                               if (line.contains("cm")) {
                                   now.snowfall = it
                               } else if (line.contains("mm")) {
                                   now.rainfall = it
                               }
                            }
                        }
                        // The first "1시간" line ends the scan. Fields that appear after it on the
                        // page are never read.
                        break
                    }
                }

                /** 발표 시간이 3시간보다 오래된 자료는 사용하지 않는다. */
                kotlin.run {
                    val announcedTime = now.announcedTime
                    // 1000 * 60 * 60 * 3 = 10,800,000 ms. Older data makes error() throw
                    // IllegalStateException instead of returning a stale Now.
                    if (kstCalendar.timeInMillis - announcedTime.timeInMillis > 1000 * 60 * 60 * 3) {
                        error("This data is out of date so should make sure it's a valid address. announcedTime: ${toDebug(announcedTime)}")
                    }
                }
                now
            }
            // Kinds 3 and 4 each call v2NowHour separately and take the first or second value of
            // its result.
            3 -> RadarParser.v2NowHour(info.town).first
            else -> RadarParser.v2NowHour(info.town).second
        }
    }
}
