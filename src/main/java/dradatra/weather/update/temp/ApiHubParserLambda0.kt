/*
 * A predicate on Hour or Week items chosen by classId against the captured calendar. Case 0 tests
 * an hour's time at or before it, case 2 tests strictly before it, and case 1 compares
 * copyUntilDate of the time. Any other id tests whether a Week's announcedTime differs from it.
 */
package dradatra.weather.update.temp

import java.util.Calendar
import dradatra.library.tools.copyUntilDate
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.Week

class ApiHubParserLambda0 : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean {
        return when (classId) {
            0 -> return (item as Hour).time.compareTo(calendar) <= 0
            1 -> return (item as Hour).time.copyUntilDate().compareTo(calendar) < 0
            2 -> return (item as Hour).time.compareTo(calendar) < 0
            else -> (item as Week).announcedTime != calendar
        }
    }

    private val calendar: Calendar
    private val classId: Int

    // captured values
    constructor(calendar: Calendar, classId: Int) : super() {
        this.calendar = calendar
        this.classId = classId
    }
}
