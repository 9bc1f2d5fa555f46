/*
 * Checks that SnowRainAlarmWorker.getWeeklyAlarm, given week rows dated yesterday and today,
 * returns a pair of a condition code and its message text. The expected result is the code-11 row,
 * so neither yesterday's row nor today's code-1 row is chosen.
 */
package dradatra.weather.update.alarm

import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.kstCalendar
import dradatra.weather.database.weather.Week
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SnowRainAlarmWorkerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun firstSnowOrRainOfTheComingWeeksIsTheAlarm() {
        val today = kstCalendar.copyUntilDate()
        // Yesterday's row comes first in the list with code 8, yet the assertion shows it is
        // passed over.
        val yesterday = kstCalendar.copyUntilDate().apply { add(java.util.Calendar.DAY_OF_MONTH, -1) }
        val weeks = listOf(
            Week(time = yesterday, weatherConditions = 8),
            Week(time = today, weatherConditions = 1),
            Week(time = today, weatherConditions = 11)
        )

        val alarm = SnowRainAlarmWorker.getWeeklyAlarm(weeks, context)

        // The expected message is snow for the week, matching code 11, the last row.
        assertEquals(11 to "이번 주, 눈 예보가 있습니다", alarm!!.first to alarm.second)
    }
}
