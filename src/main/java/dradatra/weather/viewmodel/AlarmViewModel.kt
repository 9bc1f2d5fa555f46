/*
 * Builds the rows of the alarm settings list for one favorite from its stored alarms. The DAO's
 * LiveData is switch-mapped into a liveData block running on defaultContext. That block sorts
 * alarms by type, fills in default rows for missing types and emits one list in a fixed order. Any
 * change to the stored alarms rebuilds the whole list.
 */
package dradatra.weather.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import dradatra.library.base.ItemViewable
import dradatra.library.tools.Log
import dradatra.library.tools.defaultContext
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.favorite.Alarm
import dradatra.weather.database.favorite.pojo.AddTime
import dradatra.weather.database.favorite.pojo.AlarmWithoutTime
import dradatra.weather.database.favorite.pojo.DustLevel
import dradatra.weather.database.favorite.pojo.SnowRainForecast
import dradatra.weather.database.favorite.pojo.SubTitle
import dradatra.weather.R

class AlarmViewModel(application: Application, favoriteId: Int) : AndroidViewModel(application) {
    val log = Log("AlarmViewModel")

    /** The spacing row (view type 6) between the list's groups. */
    class Divider : ItemViewable {
        override fun getItemViewType() = 6
    }

    /**
     * Each emission from getAll restarts the builder. switchMap stops following the previous
     * block, so only the latest alarm set reaches observers.
     */
    val items = FavoriteDatabase.getInstance(application).alarmDao().getAll(favoriteId).switchMap { alarms ->
        liveData(defaultContext()) {
            val result = arrayListOf<Any>()
            var snow: SnowRainForecast? = null
            var fine: DustLevel? = null
            var fineChange: AlarmWithoutTime? = null
            var special: AlarmWithoutTime? = null
            val snowList = arrayListOf<Alarm>()
            val fineList = arrayListOf<Alarm>()
            System.currentTimeMillis()

            // For types 0 and 1, the header takes its option from the first alarm of that type,
            // and every alarm of that type becomes a row. For types 2 and 3, the last matching
            // alarm wins. Other types are ignored.
            alarms.forEach {
                when (it.alarmType) {
                    0 -> {
                        if (snow == null) snow = SnowRainForecast(it.favoriteId, it.option)
                        snowList.add(it)
                    }
                    1 -> {
                        if (fine == null) fine = DustLevel(it.favoriteId, it.option)
                        fineList.add(it)
                    }
                    2 -> fineChange = AlarmWithoutTime(it)
                    3 -> special = AlarmWithoutTime(it)
                }
            }

            // Rows always come in this order: subtitle, header, timed alarms, then an AddTime row
            // carrying the header's value, first for snow/rain and then for dust. After that come
            // the two untimed rows between dividers. If only type 0 alarms exist, the dust header
            // is still built, with option 2.
            result.add(SubTitle(R.string.snow_rain))
            if (snow == null) snow = SnowRainForecast(favoriteId, 2)
            result.add(snow as SnowRainForecast)
            val snowForecast = (result.last() as SnowRainForecast).forecast
            result.addAll(snowList)
            result.add(AddTime(favoriteId, 0, snowForecast))
            result.add(SubTitle(R.string.fine_dust))
            if (fine == null) fine = DustLevel(favoriteId, 2)
            result.add(fine as DustLevel)
            val dustLevel = (result.last() as DustLevel).level
            result.addAll(fineList)
            result.add(AddTime(favoriteId, 1, dustLevel))
            result.add(Divider())
            if (fineChange == null) fineChange = AlarmWithoutTime(favoriteId, 2)
            // The name and guide are set whether the row came from storage or is a default. The
            // special row gets only a name.
            fineChange?.name = R.string.fine_dust_pollution_level_change
            fineChange?.guide = R.string.will_operate_when_pollution_level_getting_worse_or_getting_better
            result.add(fineChange as AlarmWithoutTime)
            if (special == null) special = AlarmWithoutTime(favoriteId, 3)
            special?.name = R.string.special_weather_report
            result.add(special as AlarmWithoutTime)
            result.add(Divider())

            // toList emits a read-only copy, so the builder's mutable list never leaves this
            // block.
            emit(result.toList())
        }
    }
}
