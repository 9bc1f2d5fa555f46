/*
 * Matches a multi-line weather warning bulletin against each saved warning alarm's place and posts
 * one notification per alarm listing the warnings that cover it. notify reads the alarms from the
 * favorite database and normalizes each place's province name (loc1). It also derives a sub-region
 * (loc10) and then scans the bulletin's warning lines, using isContains, getExcludedLocs and
 * removeExceptionalWords to decide coverage. The bulletin's take-effect time is saved per favorite
 * in the default shared preferences, so a repeat call with the same notifyTime posts nothing for
 * that favorite.
 */
@file:JvmName("WarningNotify")

package dradatra.weather.update.alarm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import android.preference.PreferenceManager
import java.util.Calendar
import dradatra.library.tools.Log
import dradatra.library.tools.containsAll
import dradatra.library.tools.containsAny
import dradatra.library.tools.emptyCalendar
import dradatra.library.tools.pendingIntentFlags
import dradatra.library.tools.removeLast
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.util.createAlarmNotificationChannelIfNecessary

internal val dustChangeLog = Log("DustChangeNotify")
private val log = Log("WarningNotify")

fun notify(context: Context, warningMessage: String, notifyTime: Calendar) {
    val now = System.currentTimeMillis()
    FavoriteDatabase.getInstance(context).alarmDao().getWarningAlarms().forEach {
        val favoriteId = it.favoriteId
        // Skip favorites that were already notified for this take-effect time
        if (notifyTime != context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE).getLong("record_warning_notified_take_effect_time_$favoriteId", emptyCalendar.timeInMillis).toCalendar()) {
            var loc1 = it.loc1
            // Only the first matching branch applies. For example, "부산광역시" becomes "부산" and
            // "강원특별자치도" becomes "강원도".
            if ("전북특별자치도" == loc1) {
                loc1 = "전북자치도"
            } else if (loc1.contains("광역시")) {
                loc1 = loc1.replace("광역시", "")
            } else if (loc1.contains("특별시")) {
                loc1 = loc1.replace("특별시", "")
            } else if (loc1.contains("특별자치시")) {
                loc1 = loc1.replace("특별자치시", "")
            } else if (loc1.contains("특별자치도")) {
                loc1 = loc1.replace("특별자치도", "도")
            }

            // Only the first word of loc2 is kept, so "수원시 장안구" gives "수원시".
            val loc2 = it.loc2.split(" ").first()

            // The branches run in order and the first match wins. Districts of 서울, 울산 and 부산 map
            // to the zone names the bulletin uses; other provinces pass loc2 through removeLast.
            val loc10 = when (loc1) {
                "서울" -> when {
                    loc2.containsAny("도봉구", "노원구", "강북구", "성북구", "동대문구", "중랑구", "성동구", "광진구") -> "동북권"
                    loc2.containsAny("강서구", "양천구", "구로구", "영등포구", "동작구", "관악구", "금천구") -> "서남권"
                    loc2.containsAny("은평구", "종로구", "마포구", "서대문구", "중구", "용산구") -> "서북권"
                    else -> "동남권"
                }
                "울산" -> when {
                    loc2.containsAny("남구", "중구", "북구", "동구") -> "울산동부"
                    else -> "울산서부"
                }
                "부산" -> when {
                    loc2.containsAny("강서구", "사하구", "서구", "중구", "동구", "영도구") -> "부산서부"
                    loc2.containsAny("금정구", "동래구", "연제구", "부산진구", "사상구", "북구") -> "부산중부"
                    else -> "부산동부"
                }
                else -> loc2.removeLast()
            }

            val loc3 = it.loc3

            val location = mutableListOf<String>()

            // Parsing stops at the first line holding both "참고" and "사항", so text after it is
            // never matched.
            for (line in warningMessage.split("\n")) {
                if (line.containsAll("참고", "사항")) break

                // Only lines with "-", ":" and a 주의보 or 경보 word count as warning lines. A line
                // whose colon sits too close to its start throws in substring and lands in the
                // catch.
                if ((line.containsAll("-", ":")) && line.containsAny("주의보", "경보")) try {
                    // This is the warning name. For "- 호우주의보 : 서울" the colon is at index 8, so
                    // substring(2, 7) gives "호우주의보".
                    val loc20 = line.substring(2, line.indexOf(":") - 1)
                    // A warning whose area text after the colon is just 전국 covers every favorite.
                    if ("전국" == line.substring(":").trim()) {
                        location.add(loc20)
                        continue
                    }

                    if (!line.contains("제외")) {
                        if (line.isContains(loc1, loc10, loc3)) {
                            location.add(loc20)
                        }
                        continue
                    }

                    // Exclusion segments are only checked once the line is known to contain "제외".
                    val exceptLocs = line.getExcludedLocs()

                    // No excluded segment names this province, so the exclusions don't affect it
                    // and the plain match decides.
                    if (exceptLocs.none {
                            it.removeExceptionalWords().contains(loc1)
                        }) {
                        if (line.isContains(loc1, loc10, loc3)) {
                            location.add(loc20)
                        }
                        continue
                    }

                    // The province has an exclusion. The warning counts only if an excluded
                    // segment names the province but neither this place's loc10 nor its loc2.
                    if (line.contains(loc1)) {
                        if (exceptLocs.any {
                                it.contains(loc1) && (!it.contains(loc10)) && (!it.contains(loc2))
                            }) {
                            location.add(loc20)
                        }
                    }
                } catch (e: StringIndexOutOfBoundsException) {
                    // A line that doesn't follow the expected format is skipped
                }
            }

            // Nothing is recorded here, so a later call with the same notifyTime checks this
            // favorite again.
            if (location.isEmpty()) return@forEach

            if (location.size > 1) location.sort()

            val alarmId = it.alarmId
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            if (notificationManager != null) {
                val color = context.getColor(R.color.app_primary)
                // Using alarmId as both request code and notification id keeps each alarm's intent
                // separate. A newer bulletin then replaces that alarm's earlier notification.
                val contentIntent = PendingIntent.getActivity(context, alarmId, Intent(context, MainActivity::class.java).apply {
                    putExtra("KEY_FAVORITE_ID", favoriteId)
                    putExtra("KEY_BOTTOM_BUTTON", 2)
                    putExtra("KEY_WHOLE_COUNTRY", 3)
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }, pendingIntentFlags)

                createAlarmNotificationChannelIfNecessary(notificationManager, "NOTIFICATION_CHANNEL_ID_WARNING_ALARM", color) {
                    context.getString(R.string.warning_alarm)
                }

                val notification = NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_WARNING_ALARM")
                    .setContentTitle(FavoriteDatabase.getInstance(context).favoriteDao().getName(favoriteId))
                    .setContentText(location.joinToString())
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setColor(color)
                    .setSmallIcon(R.drawable.notification_icon_warning)
                    .build()
                notificationManager.notify(alarmId, notification)
            }

            // The time is saved even when no NotificationManager was available.
            val dsp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
            dsp.edit {
                putLong("record_warning_notified_take_effect_time_$favoriteId", notifyTime.timeInMillis)
            }
        }
    }
}

/**
 * Returns whether the receiver line covers the place. 제주도, 울릉 and 흑산면 are first mapped to the
 * names the bulletin uses for those islands.
 */
fun String.isContains(loc1: String, loc10: String, loc3: String): Boolean = this.removeExceptionalWords().let {
    var loc1_: String = loc1
    var loc10_: String = loc10

    if ("제주도" == loc1_) {
        loc10_ = "제주도"
    }

    if ("울릉" == loc10_) {
        loc1_ = "울릉도.독도"
        loc10_ = "울릉도.독도"
    }

    if ("흑산면" == loc3) {
        loc1_ = "흑산도.홍도"
        loc10_ = "흑산도.홍도"
    }

    // For these metropolitan names, the province name appearing in the line is enough.
    if (loc1_.containsAny("인천", "대전", "광주", "대구", "세종")) {
        // Ignore the cities listed in parentheses after 경기도 so that its 광주 doesn't match
        return@let if (loc1_ == "광주" && it.contains("경기도(")) {
            it.replace(it.substring("경기도(").substring(null, ")"), "").contains(loc1_)
        } else {
            it.contains(loc1_)
        }
    }

    // Otherwise the line covers the place if it names both the province and the sub-region, and it
    // fails if the province is absent.
    val baseCondition = it.containsAll(loc1_, loc10_)
    val loc1Index = it.indexOf(loc1_)
    if (baseCondition || (loc1Index == -1)) return@let baseCondition

    // The province is named without the sub-region. A "(" right after it, as in "경기도(수원, 성남)",
    // limits the warning to listed areas. Without one, as in "경기도, 강원도", the whole province
    // counts.
    val idx = loc1Index + loc1_.length
    // At the end of the line this yields an empty string, which counts as no parenthesis.
    val loc1FollowingStr = it.substring(idx, if (idx != it.length) idx + 1 else it.length)
    !loc1FollowingStr.contains("(") && it.contains(loc1_)
}

/**
 * "북부산지" contains "부산", so these qualifiers are removed before any name match.
 */
fun String.removeExceptionalWords(): String = replace("북부산지", "").replace("중부산지", "").replace("남부산지", "").replace("평지", "")

// Collects the region names that precede each "제외" marker
fun String.getExcludedLocs(): ArrayList<String> {
    val exceptionLocations = arrayListOf<String>()
    var line = this

    // For "- 한파주의보 : 강원도(철원 제외)", the search goes back from 제외 to the nearest "(" and then to the
    // space before it, which yields "강원도(철원 ". If there is no "(", the search starts from index 0.
    // Each pass continues just past the two-character "제외".
    while (line.contains("제외")) {
        val exceptIdx = line.indexOf("제외")

        var parenIdx = 0
        for (idx in exceptIdx downTo 0) {
            if ("(" == line[idx].toString()) {
                parenIdx = idx
                break
            }
        }
        var startIdx = 0
        for (idx in parenIdx downTo 0) {
            if (" " == line[idx].toString()) {
                startIdx = idx + 1
                break
            }
        }

        exceptionLocations.add(line.substring(startIdx, exceptIdx))

        line = line.substring(exceptIdx + 2)
    }

    return exceptionLocations
}
