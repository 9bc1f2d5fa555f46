package dradatra.weather.database

import java.util.Calendar
import dradatra.library.tools.getEmptyCalendar
import dradatra.library.tools.toCalendar

class CalendarConverter {
    fun toCalendar(l: Long) = l.toCalendar()
    /**
     * A null Calendar is stored as the empty calendar's millis, never as null.
     */
    fun fromCalendar(it: Calendar?) = (it ?: getEmptyCalendar()).timeInMillis
}
