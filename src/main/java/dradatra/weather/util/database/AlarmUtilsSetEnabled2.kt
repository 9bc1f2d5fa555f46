package dradatra.weather.util.database

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.weather.tools.TimeAlarmRegister

suspend fun AlarmUtils.setEnabled(context: Context, id: Int, enabled: Boolean): Unit = withContext(Dispatchers.IO) {
    val dao = dao(context)
    dao.setEnabled(id, enabled)

    // Only disabling touches the scheduled alarm. Enabling just updates the row.
    if(!enabled){
        TimeAlarmRegister.cancel(id, context)
    }
}
