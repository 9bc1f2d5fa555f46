/*
 * Alarm rows in the favorite database are switched on and off, created, deleted and read here, and
 * each change is matched by the scheduled work behind it: time alarms through TimeAlarmRegister,
 * and periodic dust and warning workers through their enqueue and cancel calls. Every database
 * method runs on the IO dispatcher. It always writes the row first and schedules afterwards,
 * because registering reads the stored alarm back. deleteFavoriteData removes everything tied to
 * one favorite, including its keys in two preference files.
 */
package dradatra.weather.util.database

import android.content.Context
import android.text.format.DateUtils
import androidx.preference.PreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.library.tools.Log
import dradatra.library.tools.copy
import dradatra.library.tools.getEmptyCalendar
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.locationTimeZone
import dradatra.library.tools.seoulTimeZone
import dradatra.library.tools.substring
import dradatra.weather.R
import dradatra.weather.database.favorite.Alarm
import dradatra.weather.database.favorite.AlarmDao_Impl
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.tools.TimeAlarmRegister
import dradatra.weather.update.DustFigureUpdateWorker
import dradatra.weather.update.WarningUpdateWorker
import java.util.Calendar

object AlarmUtils {

    val log = Log("AlarmUtils")

    //들어온 시간이 오늘이면결과역시 오늘이고 들어온 시간이 이미 지났으면 내일임
    fun getRemainTime(context: Context, time : Calendar): String {
        // Raw offsets leave out daylight saving, so only the fixed zone difference shifts the
        // Seoul-based now into the location's wall time.
        val timezoneOffset = locationTimeZone.rawOffset - seoulTimeZone.rawOffset
        val now = getKstCalendar()
        now.add(Calendar.MILLISECOND, timezoneOffset)
        now.set(Calendar.SECOND, 0)
        now.set(Calendar.MILLISECOND, 0)

        val alarmTime = time.copy()
        // The hour, minute and second of the given time are kept and moved onto today's date,
        // while now's seconds are zeroed.
        alarmTime.set(now[Calendar.YEAR], now[Calendar.MONTH], now[Calendar.DAY_OF_MONTH])

        // An alarm time already past moves to tomorrow, so the duration stays between zero and
        // just under 24 hours. For example, with now at 22:30 and an alarm at 07:15, the alarm
        // moves to the next day and the duration is 8 h 45 min.
        val alarmTimeMillis = if(alarmTime < now) {
            alarmTime.add(Calendar.DAY_OF_MONTH, 1)
            alarmTime.timeInMillis
        }else{
            alarmTime.timeInMillis
        }

        val duration = alarmTimeMillis - now.timeInMillis


        val hour = (duration / DateUtils.HOUR_IN_MILLIS).toInt()
        // The minutes come from what is left after whole hours, and leftover seconds are dropped.
        val min = ((duration % DateUtils.HOUR_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS / 60).toInt()
        val sb = ArrayList<String>()

        // A duration of zero, or of under one minute, is shown as 24 hours rather than as an empty
        // text.
        if(hour == 0 && min == 0){
            sb.add(String.format("%d%s", 24, context.getString(R.string.time)))
        } else {
            if (hour > 0) {
                sb.add(String.format("%d%s", hour, context.getString(R.string.time)))
            }

            if (min > 0) {
                sb.add(String.format("%d%s", min, context.getString(R.string.minute)))
            }
        }

        val str = String.format(context.getString(R.string.will_operate_after_s), sb.joinToString(" "))
        return str
    }

    /**
     * Each call fetches the alarm DAO from the database instance for the given context.
     */
    val dao: (Context) -> AlarmDao_Impl = {
        FavoriteDatabase.getInstance(it).alarmDao()
    }

    suspend fun setEnabled(context: Context, id: Int, enabled: Boolean): Unit = withContext(Dispatchers.IO) {
        val dao = dao(context)
        dao.setEnabled(id, enabled)

        // The scheduled alarm follows the switch.
        if(!enabled){
            TimeAlarmRegister.cancel(id, context)
        } else {
            // The row is read again after the update, so the alarm is registered with its enabled
            // flag already stored.
            TimeAlarmRegister.register(listOf(dao.select(id)), context)
        }
    }

    suspend fun setEnabled(context: Context, id: Int, favoriteId: Int, alarmType: Int, enabled: Boolean): Unit = withContext(Dispatchers.IO) {
        val dao = dao(context)

        // 바뀐 알람이 없으면 새로 추가
        if (dao.setEnabled(id, enabled) == 0) {
            val alarm = Alarm()
            alarm.favoriteId = favoriteId
            alarm.alarmType = alarmType
            alarm.enabled = enabled
            alarm.time = getEmptyCalendar()
            dao.insert(alarm)
        }

        // Type 2 runs one dust worker for each favorite. Type 3 runs one warning worker for all
        // favorites, so switching it off cancels that worker only when no enabled type-3 alarm is
        // left. Other types change no worker.
        when(alarmType){
            2 -> {
                if (enabled) {
                    DustFigureUpdateWorker.enqueuePeriodic(favoriteId, context)
                } else {
                    DustFigureUpdateWorker.cancelPeriodic(favoriteId, context)
                }
            }
            3 -> {
                if (enabled) {
                    WarningUpdateWorker.enqueuePeriodic(context)
                } else if (dao.getEnabledAlarmCount(3) == 0) {
                    WarningUpdateWorker.cancelPeriodic(context)
                }
            }
        }
    }

    suspend fun setOption(context: Context, favoriteId: Int, alarmType: Int, option: Int): Boolean = withContext(Dispatchers.IO) {
        val dao = dao(context)
        // The result is true when at least one row was updated.
        dao.setOption(favoriteId, alarmType, option) > 0
    }

    suspend fun delete(context: Context, id: Int): Unit = withContext(Dispatchers.IO){
        val dao = dao(context)

        dao.delete(id)

        //알림 삭제
        TimeAlarmRegister.cancel(id, context)
    }

    // 이름을 첫 단어와 나머지로 나눈다
    suspend fun getSplitName(context: Context, id: Int): Pair<String, String> = withContext(Dispatchers.IO) {
        val name = FavoriteDatabase.getInstance(context).favoriteDao().getName(id)
        val words = name.split(" ")
        val first = words.first()
        val rest = when {
            words.size == 2 -> words[1]
            // A one-word name gives an empty rest, two words give the second word, and longer
            // names use the library substring with 2 and a space.
            words.size > 2 -> name.substring(2, " ")
            else -> ""
        }
        Pair(first, rest)
    }

    suspend fun getFavoriteName(context: Context, favoriteId: Int): Pair<String, Int> = withContext(Dispatchers.IO) {
        val favoriteDao = FavoriteDatabase.getInstance(context).favoriteDao()
        val name = favoriteDao.getFullName(favoriteId)
        // The enabled count comes from the favorite DAO with no favorite id, so it does not depend
        // on favoriteId.
        val enabledAlarmCount = favoriteDao.getEnabledCount()
        Pair(name, enabledAlarmCount)
    }

    suspend fun getAlarmTime(context: Context, id: Int): Calendar = withContext(Dispatchers.IO) {
        val dao = dao(context)
        dao.getAlarmTime(id)
    }

    // 즐겨찾기에 딸린 날씨 데이터, 알람, 예약 작업, 설정값을 모두 지운다
    suspend fun deleteFavoriteData(context: Context, favoriteId: Int): Unit = withContext(Dispatchers.IO) {
        FavoriteUtils.clearData(context, favoriteId)

        val alarmDao = FavoriteDatabase.getInstance(context).alarmDao()
        // The ids are read before the rows are deleted, because afterwards they can no longer be
        // looked up to cancel their scheduled alarms.
        val alarmIds = alarmDao.getIds(favoriteId)
        alarmDao.deleteByFavoriteId(favoriteId)
        alarmIds.forEach {
            TimeAlarmRegister.cancel(it, context)
        }

        DustFigureUpdateWorker.cancelPeriodic(favoriteId, context)
        // This check runs after the deletion, so the favorite's own type-3 alarms no longer keep
        // the shared warning worker alive.
        if (alarmDao.getEnabledAlarmCount(3) == 0) {
            WarningUpdateWorker.cancelPeriodic(context)
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .remove("record_warning_notified_take_effect_time_$favoriteId")
            .apply()

        val debugKeys = arrayOf(
            "hour_source_$favoriteId",
            "week_source_$favoriteId",
            "week_explain_source_$favoriteId",
            "short_term_now_source_$favoriteId",
            "short_term_hour_source_$favoriteId",
            "v3_1h_time_$favoriteId",
            "v2_time_$favoriteId",
            "v3_3h_time_$favoriteId",
            "v3_week_time_$favoriteId",
            "aws_$favoriteId",
            "weather_merge_$favoriteId",
            "warning_alert_$favoriteId",
            "dust_figure_source_$favoriteId"
        )
        // All the per-favorite debug keys are removed through one editor and applied together.
        val debugEditor = context.getSharedPreferences("dradatra.weather_debugs", Context.MODE_PRIVATE).edit()
        debugKeys.forEach {
            debugEditor.remove(it)
        }
        debugEditor.apply()

        // The warning_alert key is also removed from the default preferences, not only from the
        // debug file.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .remove("warning_alert_$favoriteId")
            .apply()
    }
}
