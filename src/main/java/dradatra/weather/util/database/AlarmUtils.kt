package dradatra.weather.util.database

import android.content.Context
import android.text.format.DateUtils
import dradatra.library.tools.Log
import dradatra.library.tools.copy
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.locationTimeZone
import dradatra.library.tools.seoulTimeZone
import dradatra.weather.R
import dradatra.weather.database.favorite.AlarmDao
import dradatra.weather.database.favorite.FavoriteDatabase
import java.util.Calendar

object AlarmUtils {

    val log = Log("AlarmUtils")

    //들어온 시간이 오늘이면결과역시 오늘이고 들어온 시간이 이미 지났으면 내일임
    fun getRemainTime(context: Context, time : Calendar): String {
        // Raw offsets ignore daylight saving. The difference moves the KST clock to the location's
        // wall clock.
        val timezoneOffset = locationTimeZone.rawOffset - seoulTimeZone.rawOffset
        val now = getKstCalendar()
        now.add(Calendar.MILLISECOND, timezoneOffset)
        now.set(Calendar.SECOND, 0)
        now.set(Calendar.MILLISECOND, 0)

        val alarmTime = time.copy()
        // Only the time of day from the argument is kept. The date becomes today's at the
        // location.
        alarmTime.set(now[Calendar.YEAR], now[Calendar.MONTH], now[Calendar.DAY_OF_MONTH])

        // A time that has already passed rolls to tomorrow. A time equal to now stays today and
        // gives a duration of zero.
        val alarmTimeMillis = if(alarmTime < now) {
            alarmTime.add(Calendar.DAY_OF_MONTH, 1)
            alarmTime.timeInMillis
        }else{
            alarmTime.timeInMillis
        }

        val duration = alarmTimeMillis - now.timeInMillis


        val hour = (duration / DateUtils.HOUR_IN_MILLIS).toInt()
        // Minutes are left over after whole hours. For example, 5,400,000 ms gives hour 1 and min
        // 30.
        val min = ((duration % DateUtils.HOUR_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS / 60).toInt()
        val sb = ArrayList<String>()

        // Zero remaining is shown as 24 hours, meaning the same time tomorrow.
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

    val dao: (Context) -> AlarmDao = {
        FavoriteDatabase.getInstance(it).alarmDao()
    }
}
