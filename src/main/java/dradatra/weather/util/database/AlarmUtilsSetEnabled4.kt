package dradatra.weather.util.database

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.library.tools.getEmptyCalendar
import dradatra.weather.database.favorite.Alarm
import dradatra.weather.update.CommonAlarmWorker
import dradatra.weather.update.FavoriteAlarmWorker

suspend fun AlarmUtils.setEnabled(context: Context, id: Int, enabled: Boolean, alarmType: Int, favoriteId: Int): Unit = withContext(Dispatchers.IO) {
    val dao = dao(context)

    // 바뀐 알람이 없으면 새로 추가
    if (dao.setEnabled(id, enabled) == 0) {
        val alarm = Alarm()
        alarm.favoriteId = favoriteId
        alarm.alarmType = alarmType
        alarm.enabled = enabled
        // A new row starts with an empty calendar as its time.
        alarm.time = getEmptyCalendar()
        dao.insert(alarm)
    }

    // Type 2 has one worker per favorite. Type 3 has one shared worker for all favorites.
    when(alarmType){
        2 -> {
            if (enabled) {
                FavoriteAlarmWorker.enqueuePeriodic(favoriteId, context)
            } else {
                FavoriteAlarmWorker.cancelPeriodic(favoriteId, context)
            }
        }
        3 -> {
            if (enabled) {
                CommonAlarmWorker.enqueuePeriodic(context)
            } else if (dao.getEnabledAlarmCount(3) == 0) {
                CommonAlarmWorker.cancelPeriodic(context)
            }
        }
    }
}
