package dradatra.weather.util.database

import android.app.Activity
import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.work.impl.background.systemalarm.RescheduleReceiver
import androidx.work.impl.utils.PackageManagerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dradatra.library.tools.Log
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.database.weather.Widget
import dradatra.weather.update.WeatherUpdateWorker
import dradatra.weather.update.alarm.NowWeatherNotify
import dradatra.weather.widget.WidgetUpdater

object FavoriteUtils {
    private val log = Log("FavoriteUtils")

    private val dao : (Context) -> dradatra.weather.database.favorite.FavoriteDao_Impl = {
            FavoriteDatabase.getInstance(it).favoriteDao()
    }

    suspend fun getNames(context: Context, isFullName : Boolean = true) = withContext(Dispatchers.IO) {
        // Copied into an ArrayList.
        if (isFullName) ArrayList(dao(context).selectFullNames())
        else ArrayList(dao(context).selectNames())
    }

    suspend fun clearData(context: Context, favoriteId: Int) {
        withContext(Dispatchers.IO){
            // Each weather table is cleared by favorite id, so no cached data outlives the favorite.
            val weatherDatabase = WeatherDatabase.getInstance(context)
            weatherDatabase.nowDao().delete(favoriteId)
            weatherDatabase.hourDao().delete(favoriteId)
            weatherDatabase.weekDao().delete(favoriteId)
            weatherDatabase.weekExplainDao().delete(favoriteId)
            weatherDatabase.yesterdayDao().delete(favoriteId)
            weatherDatabase.livingIndexDaoDao().delete(favoriteId)
            weatherDatabase.dustDao().delete(favoriteId)
        }
    }


    suspend fun setRescheduleEnabled(context: Context, enabled: Boolean) {
        PackageManagerHelper.setComponentEnabled(
            context, RescheduleReceiver::class.java, enabled
        )
    }

    suspend fun add(favoriteId: Int, addressId: Int, activity : Activity) = withContext(Dispatchers.IO) {
        dao(activity).insert(Favorite().apply {
            this.id = favoriteId
            this.addressId = addressId
            this.enabled = true
        })
        // Clears any index and weather rows left under this id so the fetch that follows starts
        // from empty tables.
        clearData(activity, favoriteId)
        // This runs on the main thread, but as a child of the withContext scope, so add does not
        // return until the update is enqueued.
        launch(Dispatchers.Main){ beginUpdate(activity, favoriteId) }
    }

    /**
     * Starts the one-time weather update, with the dust figures, of one favorite or, with -1, of
     * all of them.
     */
    fun beginUpdate(context: Context, favoriteId: Int = -1) = WeatherUpdateWorker.beginUnique(context, 2, favoriteId)

    /**
     * An empty nickname clears it, so the name falls back to the place's own.
     */
    suspend fun updateNickname(context: Context, favoriteId: Int, nickname: String) = withContext(Dispatchers.IO) {
        dao(context).setNickname(favoriteId, nickname.ifEmpty { null })
    }

    suspend fun delete(context: Context, vararg favoriteIds: Int) = withContext(Dispatchers.IO) {
        val widgetDao = WeatherDatabase.getInstance(context).widgetDao()
        var count = 0
        val pref =
            context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
        // -1 means no favorite is bound to the now-weather notification; the same value is written
        // back when that favorite is deleted.
        val currentNotifyId = pref.getInt("setting_now_weather_notify_favorite_id", -1)
        val favoriteList = mutableListOf<Favorite>()
        favoriteIds.forEach { favoriteId ->
            favoriteList.add(Favorite().apply {
                id = favoriteId
            })
            // Its weather data, alarms and their scheduled work go with it.
            AlarmUtils.deleteFavoriteData(context = context, favoriteId = favoriteId)
            if (currentNotifyId == favoriteId){
                // 지우려는 즐겨찾기가 현재 알림 설정되어 있는 즐겨찾기라면
                pref.edit {
                    putInt("setting_now_weather_notify_favorite_id", -1)
                }
                NowWeatherNotify.cancel(context = context)
            }
            // Adds up the widget rows removed for every id so the widget refresh below runs only
            // when at least one widget was bound.
            count += widgetDao.deleteByFavoriteId(favoriteId)

        }
        FavoriteDatabase.getInstance(context).favoriteDao().delete(list = favoriteList)
        // TODO :::: 즐겨찾기를 지울때 위젯과 알림이 설정 되어 있다면?
        if (count > 0) WidgetUpdater.update(context, false, Widget().apply { favoriteId = 1 })


    }

}
