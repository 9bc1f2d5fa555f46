package dradatra.weather.util.database

import android.content.Context
import androidx.preference.PreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.library.tools.substring
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.tools.TimeAlarmRegister
import dradatra.weather.update.CommonAlarmWorker
import dradatra.weather.update.FavoriteAlarmWorker
import java.util.Calendar

/**
 * The row and the scheduled alarm share the same id, so both are removed together.
 */
suspend fun AlarmUtils.delete(context: Context, id: Int): Unit = withContext(Dispatchers.IO){
    val dao = dao(context)

    dao.delete(id)

    //알림 삭제
    TimeAlarmRegister.cancel(id, context)
}

// 이름을 첫 단어와 나머지로 나눈다
suspend fun AlarmUtils.getSplitName(context: Context, id: Int): Pair<String, String> = withContext(Dispatchers.IO) {
    val name = FavoriteDatabase.getInstance(context).favoriteDao().getName(id)
    val words = name.split(" ")
    // split always returns at least one element, so first() cannot throw here.
    val first = words.first()
    // A single-word name gives an empty rest.
    val rest = when {
        words.size == 2 -> words[1]
        words.size > 2 -> name.substring(2, " ")
        else -> ""
    }
    Pair(first, rest)
}

suspend fun AlarmUtils.getFavoriteName(context: Context, favoriteId: Int): Pair<String, Int> = withContext(Dispatchers.IO) {
    val favoriteDao = FavoriteDatabase.getInstance(context).favoriteDao()
    val name = favoriteDao.getFullName(favoriteId)
    val enabledAlarmCount = favoriteDao.getEnabledCount()
    Pair(name, enabledAlarmCount)
}

suspend fun AlarmUtils.getAlarmTime(context: Context, id: Int): Calendar = withContext(Dispatchers.IO) {
    val dao = dao(context)
    dao.getAlarmTime(id)
}

// 즐겨찾기에 딸린 날씨 데이터, 알람, 예약 작업, 설정값을 모두 지운다
suspend fun AlarmUtils.deleteFavoriteData(context: Context, favoriteId: Int): Unit = withContext(Dispatchers.IO) {
    // Each weather table is cleared by favorite id, so no cached data outlives the favorite.
    val weatherDatabase = WeatherDatabase.getInstance(context)
    weatherDatabase.nowDao().delete(favoriteId)
    weatherDatabase.hourDao().delete(favoriteId)
    weatherDatabase.weekDao().delete(favoriteId)
    weatherDatabase.weekExplainDao().delete(favoriteId)
    weatherDatabase.yesterdayDao().delete(favoriteId)
    weatherDatabase.livingIndexDaoDao().delete(favoriteId)
    weatherDatabase.dustDao().delete(favoriteId)

    val alarmDao = FavoriteDatabase.getInstance(context).alarmDao()
    // Ids are read before the delete. Once the rows are gone they cannot be found to cancel their
    // scheduled alarms.
    val alarmIds = alarmDao.getIds(favoriteId)
    alarmDao.deleteByFavoriteId(favoriteId)
    alarmIds.forEach {
        TimeAlarmRegister.cancel(it, context)
    }

    FavoriteAlarmWorker.cancelPeriodic(favoriteId, context)
    // The common worker is shared by all favorites. It is cancelled only when no enabled type 3
    // alarm remains.
    if (alarmDao.getEnabledAlarmCount(3) == 0) {
        CommonAlarmWorker.cancelPeriodic(context)
    }

    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .remove("record_warning_notified_take_effect_time_$favoriteId")
        .apply()

    // These keys live in a separate preferences file, not in the default one.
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
    val debugEditor = context.getSharedPreferences("dradatra.weather_debugs", Context.MODE_PRIVATE).edit()
    debugKeys.forEach {
        debugEditor.remove(it)
    }
    debugEditor.apply()

    // The same warning_alert key is also removed from the default preferences, not only from the
    // debug file.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .remove("warning_alert_$favoriteId")
        .apply()
}
