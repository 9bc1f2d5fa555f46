/*
 * Stores bookkeeping values in the default SharedPreferences: warning take-effect times kept per
 * code, the typhoon update time, and the address database and notice version numbers. Readers are
 * function-typed properties that take a Context, and writers are functions. Each reader and its
 * writer share one key string, so the strings must stay in step.
 */
package dradatra.weather.util

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import java.util.Calendar
import dradatra.library.tools.getEmptyCalendar
import dradatra.library.tools.toCalendar

object RecordUtils {

    /**
     * The code is appended to the key, so code 3 uses
     * "record_warning_notified_take_effect_time_3". If nothing is stored, the result is the empty
     * calendar, not null.
     */
    val warningNotifiedTakeEffectTime: (Context, Int) -> Calendar = { context, code ->
        PreferenceManager.getDefaultSharedPreferences(context)
            .getLong("record_warning_notified_take_effect_time_$code", getEmptyCalendar().timeInMillis)
            .toCalendar()
    }

    fun putWarningNotifiedTakeEffectTime(context: Context, code: Int, time: Calendar) =
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit {
                putLong("record_warning_notified_take_effect_time_$code", time.timeInMillis)
            }

    fun removeWarningNotifiedTakeEffectTime(context: Context, code: Int) =
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit {
                // After removal, the reader returns the empty-calendar default again.
                remove("record_warning_notified_take_effect_time_$code")
            }

    val typhoonUpdatedTime: (Context) -> Calendar = { context ->
        PreferenceManager.getDefaultSharedPreferences(context)
            .getLong("record_typhoon_updated_time", getEmptyCalendar().timeInMillis)
            .toCalendar()
    }

    fun putTyphoonUpdatedTime(context: Context, time: Calendar) =
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit {
                putLong("record_typhoon_updated_time", time.timeInMillis)
            }

    /**
     * Returns 0 until a version has been stored.
     */
    val addressDatabaseVersion: (Context) -> Int = { context ->
        PreferenceManager.getDefaultSharedPreferences(context)
            .getInt("record_address_db_version", 0)
    }

    fun putAddressDatabaseVersion(context: Context, value: Int) =
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit {
                putInt("record_address_db_version", value)
            }

    /**
     * Returns 0 until a notice version has been stored.
     */
    val noticeVersion: (Context) -> Int = { context ->
        PreferenceManager.getDefaultSharedPreferences(context)
            .getInt("record_notice_version", 0)
    }

    fun putNoticeVersion(context: Context, value: Int) =
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit {
                putInt("record_notice_version", value)
            }
}
