package dradatra.library.tools

import java.util.Calendar
import java.util.TimeZone

/**
 * Korean standard time, the zone the app keeps its times in.
 */
val seoulTimeZone: TimeZone = TimeZone.getTimeZone("Asia/Seoul")

/**
 * The calendar at 0 ms, which stands for "no time set".
 */
fun getEmptyCalendar(): Calendar = 0L.toCalendar()

fun Long.toCalendar(): Calendar = Calendar.getInstance(seoulTimeZone).also { it.timeInMillis = this }
