/*
 * Posts an air-quality alarm notification for one saved location when its worst pollutant level
 * reaches a threshold given in the work input. doWork reads three ids from inputData, loads that
 * location's dust record from WeatherDatabase and re-grades it with the user's dust standard from
 * the default shared preferences. It then builds one line per pollutant at or above the threshold.
 * The notification title comes from FavoriteDatabase, and tapping the notification opens
 * MainActivity for that location. Missing input, a missing record or a level below the threshold
 * returns failure without posting anything.
 */
package dradatra.weather.update.alarm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import android.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import dradatra.library.tools.Log
import dradatra.library.tools.pendingIntentFlags
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.constant.DUST_DECIMAL_FORMAT
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.util.createAlarmNotificationChannelIfNecessary
import dradatra.weather.util.toAirPollutionNotificationIcon
import dradatra.weather.util.toAirPollutionState

class DustAlarmWorker(
    context: Context,
    parameters: WorkerParameters
) : Worker(context, parameters) {

    private val log = Log("DustAlarmWorker")

    /**
     * Runs on WorkManager's background thread, so the synchronous database reads below do not
     * block the UI.
     */
    override fun doWork(): Result {
        System.currentTimeMillis()

        with(inputData) {
            // -1 is the default for an absent key, so it marks missing input in the check below.
            val notificationId = getInt("KEY_ID", -1)
            val favoriteId = getInt("KEY_FAVORITE_ID", -1)
            val pollutionLevel = getInt("KEY_ALARM_POLLUTION_LEVEL", -1)

            return when {
                // All three values must be present. If any one is absent, the worker logs them and
                // fails.
                notificationId == -1 || favoriteId == -1 || pollutionLevel == -1 -> {
                    log.i("alarm: $notificationId / favorite: $favoriteId / level: $pollutionLevel")

                    Result.failure()
                }
                else -> {
                    applicationContext.run {
                        // A location with no stored dust record also fails, with no notification.
                        val dust = WeatherDatabase.getInstance(this)
                            .dustDao().get(favoriteId) ?: return Result.failure()

                        // Levels are recomputed before comparing, so a change to
                        // "setting_dust_standard" (default 0) takes effect without refetching
                        // data.
                        dust.updateLevel(
                            getSharedPreferences(
                                PreferenceManager.getDefaultSharedPreferencesName(this),
                                Context.MODE_PRIVATE
                            ).getInt(
                                "setting_dust_standard",
                                0
                            ), false
                        )

                        // Only the worst level gates the alarm. For example, worstLevel 2 with
                        // pollutionLevel 3 fails, while worstLevel 3 goes on.
                        if (dust.worstLevel < pollutionLevel) {
                            return Result.failure()
                        }

                        // If no NotificationManager is returned, nothing is posted, yet the worker
                        // still reports success.
                        getSystemService(NotificationManager::class.java)?.let {
                            val messages = arrayListOf<String>().apply {
                                // Adds a pollutant line only if its level reaches the threshold
                                // and is not -1. For example, with threshold 2, pm10Level 3 yields
                                // "prefix state value㎍/㎥", while pm10Level 1 is skipped.
                                fun addMessage(prefix: String, state: Int, item: Any, symbol: String) {
                                    if (state >= pollutionLevel && state != -1) {
                                        add(
                                            String.format(
                                                "%s %s %s%s",
                                                prefix,
                                                getString(state.toAirPollutionState()),
                                                item,
                                                symbol
                                            )
                                        )
                                    }
                                }

                                addMessage(getString(R.string.fine_dust), dust.pm10Level, dust.pm10, "㎍/㎥")
                                addMessage(getString(R.string.ultra_fine_particles), dust.pm25Level, dust.pm25, "㎍/㎥")
                                // Gas readings pass through DUST_DECIMAL_FORMAT. Particulate
                                // values are inserted unformatted.
                                addMessage(getString(R.string.ozone), dust.o3Level, DUST_DECIMAL_FORMAT.format(dust.o3), "ppm")
                                addMessage(getString(R.string.nitrogen_dioxide), dust.no2Level, DUST_DECIMAL_FORMAT.format(dust.no2), "ppm")
                                addMessage(getString(R.string.carbon_monoxide), dust.coLevel, DUST_DECIMAL_FORMAT.format(dust.co), "ppm")
                                addMessage(getString(R.string.sulfurous_acid_gas), dust.so2Level, DUST_DECIMAL_FORMAT.format(dust.so2), "ppm")
                            }

                            val color = getColor(R.color.app_primary)

                            // The channel must exist before the builder below posts to the same
                            // channel id.
                            createAlarmNotificationChannelIfNecessary(
                                it,
                                "NOTIFICATION_CHANNEL_ID_DUST_ALARM",
                                color
                            ) {
                                getString(R.string.fine_dust)
                            }

                            // The collapsed text joins the lines with ", ", and InboxStyle shows
                            // each line separately when expanded.
                            val builder = NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_ID_DUST_ALARM")
                                .setContentText(messages.joinToString())
                                .setContentTitle(
                                    FavoriteDatabase.getInstance(this).favoriteDao()
                                        .getName(favoriteId)
                                )
                                .setStyle(
                                    NotificationCompat.InboxStyle().also { style ->
                                        messages.forEach(style::addLine)
                                    })
                                .setContentIntent(
                                    PendingIntent.getActivity(
                                        this,
                                        notificationId,
                                        Intent(
                                            this,
                                            MainActivity::class.java
                                        ).apply {
                                            // MainActivity receives the favorite id so it can open
                                            // this location. Using notificationId as the request
                                            // code keeps each alarm's PendingIntent distinct.
                                            putExtra("KEY_FAVORITE_ID", favoriteId)
                                            putExtra("KEY_BOTTOM_BUTTON", 3)
                                            flags =
                                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        },
                                        pendingIntentFlags
                                    )
                                )
                                .setAutoCancel(true)
                                .setColor(color)
                                .setSmallIcon(R.drawable.notification_icon_dust)
                                .setLargeIcon(
                                    dust.worstLevel
                                        .toAirPollutionNotificationIcon(applicationContext)
                                )

                            // Posting again with the same notificationId replaces the earlier
                            // alarm instead of stacking a new one.
                            it.notify(notificationId, builder.build())
                        }

                        return Result.success()
                    }
                }
            }
        }
    }
}
