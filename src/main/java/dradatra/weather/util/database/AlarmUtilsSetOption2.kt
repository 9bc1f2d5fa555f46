package dradatra.weather.util.database

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AlarmUtils.setOption(context: Context, favoriteId: Int, alarmType: Int, option: Int): Boolean = withContext(Dispatchers.IO) {
    val dao = dao(context)
    // Returns true only when a row for this favorite and type exists and was updated.
    dao.setOption(favoriteId, alarmType, option) > 0
}
