package dradatra.library.tools

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Korean standard time, the zone the app keeps its times in. */
val seoulTimeZone: TimeZone = TimeZone.getTimeZone("Asia/Seoul")

/** Now, in Korean time. */
fun getKstCalendar(): Calendar = Calendar.getInstance(seoulTimeZone)

/** A Korean-time calendar with every field cleared (the epoch). */
fun getEmptyCalendar(): Calendar = getKstCalendar().apply { clear() }

/** These epoch milliseconds as a Korean-time calendar. */
fun Long.toCalendar(): Calendar = getKstCalendar().apply { timeInMillis = this@toCalendar }

/** A copy that keeps the year, month and date and clears the time of day. */
fun Calendar.copyUntilDate(): Calendar = (clone() as Calendar).apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

fun Calendar.getSecond(): Int = get(Calendar.SECOND)

fun Calendar?.toDebug(): String =
    if (this == null) "null" else SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).also { it.timeZone = timeZone }.format(time)
