@file:JvmName("UpdateTimeChecker")

package dradatra.weather.util

import android.content.Context
import android.preference.PreferenceManager
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.library.tools.DatabaseUtils.copyFromAssets
import dradatra.library.tools.Log
import dradatra.library.tools.getEmptyCalendar
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.numberOnly
import dradatra.library.tools.toCalendar
import dradatra.weather.constant.DUST_IMAGE_FILE_NAME_PREFIXES

private val log = Log("UpdateTimeChecker")

/**
 * 현재 시각보다 이전인 시간들 중 현재와 가장 가까운 시간 구하기
 *
 * @param list 후보 시간 목록
 * @return 현재보다 이전인 시간이 없으면 null
 */
private fun findNearestPastTimeToNow(list: List<Calendar>): Calendar? {
    val now = getKstCalendar()
    var nearest: Calendar? = null
    var minDiff = Long.MAX_VALUE
    for (time in list) {
        val diff = now.timeInMillis - time.timeInMillis
        // The range excludes times at or after now (diff ≤ 0) and keeps only strictly smaller
        // gaps, so on a tie the earlier entry in the list wins. For example, at 12:00 with 11:00,
        // 11:30 and 12:10, the result is 11:30 (30 minutes).
        if (diff in 1 until minDiff) {
            nearest = time
            minDiff = diff
        }
    }
    return nearest
}

/**
 * 저장된 미세먼지 이미지 파일 중 가장 이른 시간 구하기
 *
 * @param id 파일 이름 접두사 맵의 키
 * @param context Context
 * @return 파일이 두 개 미만이면 null
 */
fun getDustImageStartTime(id: Int, context: Context): Calendar? {
    val prefix = DUST_IMAGE_FILE_NAME_PREFIXES.getValue(id)
    val files = context.filesDir.list { _, name -> name.startsWith(prefix) }?.let { files ->
        if (files.size > 1) files.sort()
        files
    }
    // A listing failure, no matches or a single file all give null, so two or more files are
    // needed.
    return if (files == null || files.isEmpty() || files.size == 1) null
    else toCalendar(files.first().replace(prefix, "").numberOnly().toLong())
}

/**
 * 미세먼지 도형 데이터를 새로 받아와야 하는지 확인
 *
 * @param context Context
 */
suspend fun shouldUpdateDustFigure(context: Context) = withContext(Dispatchers.IO) {
    // The `!!` throws if copyFromAssets returns null.
    context.copyFromAssets()!!
}

fun shouldUpdateSatellite(context: Context, prefix: String, lower: Boolean, limit: Long): Boolean {
    var files = context.filesDir.list { _, filename -> filename.startsWith(prefix) }
    if (files != null)
        if (files.size > 1)
            files.sort()
    // No matching file, or a failed listing, means an update is needed.
    return if (files == null || files.isEmpty())
        true
    else {
        // Names are sorted as strings, so `lower` takes the last name and otherwise the first.
        val newerImageFileName = if (lower) files.last() else files.first()
        val newerImageGenDate = newerImageFileName.replace(prefix, "").numberOnly()
        val now = getKstCalendar().timeInMillis
        // The name's digits are read as epoch millis. With limit 600000, a file more than 10
        // minutes old triggers an update.
        now - newerImageGenDate.toLong() > limit
    }
}

fun shouldUpdateTyphoon(context: Context): Boolean {
    val prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
    val key = "record_typhoon_updated_time"
    val default = getEmptyCalendar().timeInMillis // 빈 값을 의미
    val value = prefs.getLong(key, default)
    val time = toCalendar(value)
    val nullDate = getEmptyCalendar()
    // A missing key yields the empty calendar and forces an update. Otherwise the update happens
    // after one hour (3,600,000 ms).
    return if (time == nullDate)
        true
    else
        getKstCalendar().timeInMillis - time.timeInMillis > 3_600_000L
}
