/*
 * Room type converters that store a Calendar as epoch milliseconds. A null Calendar is stored as
 * the time of getEmptyCalendar().
 */
package dradatra.weather.database

import androidx.room.TypeConverter
import java.util.Calendar
import dradatra.library.tools.getEmptyCalendar
import dradatra.library.tools.toCalendar

class CalendarConverter {
    @TypeConverter
    fun toCalendar(l: Long) = l.toCalendar()
    @TypeConverter
    fun fromCalendar(it: Calendar?) = (it ?: getEmptyCalendar()).timeInMillis
}
