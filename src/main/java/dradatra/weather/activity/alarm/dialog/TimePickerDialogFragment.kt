/*
 * Shows a system time picker seeded from KEY_HOUR_OF_DAY and KEY_MINUTE. On confirmation it toasts
 * the time remaining and saves the alarm. A positive KEY_ID updates that stored alarm; otherwise a
 * new alarm is inserted. Both paths pass the saved alarm to TimeAlarmRegister. The work runs in
 * the activity's lifecycleScope on the IO dispatcher.
 */
package dradatra.weather.activity.alarm.dialog

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import dradatra.library.tools.getEmptyCalendar
import dradatra.weather.database.favorite.Alarm
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.tools.TimeAlarmRegister
import dradatra.weather.util.database.AlarmUtils

class TimePickerDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()

        // Missing keys read as 0, so the picker opens at 00:00 unless the caller supplies a time.
        val hour = args.getInt("KEY_HOUR_OF_DAY")
        val minute = args.getInt("KEY_MINUTE")
        val activity = requireActivity()

        return TimePickerDialog(activity, { _, hourOfDay, minuteOfHour ->
            val calendar = getEmptyCalendar().apply {
                set(Calendar.HOUR_OF_DAY, hourOfDay)
                set(Calendar.MINUTE, minuteOfHour)
            }
            // The toast runs on the picker's callback thread before any database work starts.
            Toast.makeText(context, AlarmUtils.getRemainTime(activity, calendar), Toast.LENGTH_SHORT).show()

            val alarmId = args.getInt("KEY_ID")

            // An absent KEY_ID reads as 0, which takes the new-alarm branch.
            if (alarmId > 0) {
                // Existing alarm: update its time
                activity.lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        // copy keeps every stored field and replaces the time; a new time turns the
                        // alarm on.
                        val alarm = FavoriteDatabase.getInstance(activity).alarmDao().select(alarmId).copy(time = calendar, enabled = true)
                        // The alarm goes to insert carrying its existing id.
                        FavoriteDatabase.getInstance(activity).alarmDao().insert(alarm)
                        TimeAlarmRegister.register(listOf(alarm), activity)
                    }
                }
            } else {
                // New alarm
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    // The alarm takes the type and option of the row it was added from. It is
                    // scheduled under the id the insert gives it.
                    val alarm = Alarm(0, args.getInt("KEY_FAVORITE_ID", 1), args.getInt("KEY_ALARM_TYPE"), args.getInt("KEY_OPTION"), true, calendar)
                    // insert returns the new row id as a Long. It is narrowed to Int so the
                    // registered alarm carries its stored id instead of 0.
                    val favorite = alarm.copy(id = FavoriteDatabase.getInstance(activity).alarmDao().insert(alarm).toInt())
                    TimeAlarmRegister.register(listOf(favorite), activity)
                }
            }

        }, hour, minute, DateFormat.is24HourFormat(activity))
    }
}
