package dradatra.weather.update.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.preference.PreferenceManager
import androidx.core.app.NotificationCompat
import dradatra.library.tools.Log
import dradatra.library.tools.pendingIntentFlags
import dradatra.weather.R
import dradatra.weather.tools.image.WeatherIcon
import dradatra.weather.util.isDaytime
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase

/**
 * The status-bar notification of one favorite's current weather and fine dust. The favorite is the
 * one in setting_now_weather_notify_favorite_id; -1 there means none is shown.
 */
object NowWeatherNotify {
    private val log = Log("NowWeatherNotify")
    private const val CHANNEL_ID = "NOTIFICATION_CHANNEL_ID_NOW_WEATHER"
    private const val NOTIFICATION_ID = -1

    /** [notify] on a background thread, for callers on the main thread. */
    @JvmStatic
    fun notifyAsync(favoriteId: Int, context: Context) {
        val applicationContext = context.applicationContext
        Thread { notify(favoriteId, applicationContext) }.start()
    }

    /** The same for the favorite the notification already shows (-1). */
    fun notifyAsync(context: Context) = notifyAsync(-1, context)

    /**
     * Shows [favoriteId]'s stored weather, or with -1 that of the chosen favorite. Nothing is shown
     * while no favorite is chosen, or before its weather is stored.
     */
    @JvmStatic
    fun notify(favoriteId: Int, context: Context) {
        val id = if (favoriteId == -1) {
            context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
                .getInt("setting_now_weather_notify_favorite_id", -1)
        } else favoriteId
        if (id == -1) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val weatherDatabase = WeatherDatabase.getInstance(context)
        val now = weatherDatabase.nowDao().get(id) ?: return
        val dust = weatherDatabase.dustDao().get(id)
        val name = FavoriteDatabase.getInstance(context).favoriteDao().getName(id)

        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW))
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // Icon type 1 is the weather icon; 0, the temperature, has no icon of its own.
        val iconType = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
            .getInt("setting_now_weather_notify_icon", 0)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(if (iconType == 1) WeatherIcon.getNotification(now.weatherConditions, now.updatedTime.isDaytime(context, id)) else R.drawable.notification_icon_now_weather)
            .setContentTitle("${now.temperature}° ${now.state}")
            .setContentText(if (dust == null || dust.pm10 == -1) name else "$name · PM10 ${dust.pm10}㎍/㎥")
            .setContentIntent(intent?.let { PendingIntent.getActivity(context, NOTIFICATION_ID, it, pendingIntentFlags) })
            .setOngoing(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
        log.d { "notify() - $id" }
    }

    @JvmStatic
    fun cancel(context: Context) {
        context.getSystemService(NotificationManager::class.java)?.cancel(NOTIFICATION_ID)
    }
}
