/*
 * Posts a notification when a favorite location's fine-dust or ultra-fine-dust level changes
 * between two readings. notify() compares each pollutant's level in the before and after readings,
 * turns every change into one text line, and returns early when nothing changed. The same lines
 * fill both the expanded inbox view and the collapsed text, the highest new level picks the large
 * icon, and tapping the notification reopens the main screen for that favorite.
 */
package dradatra.weather.update.alarm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import dradatra.library.tools.Log
import dradatra.library.tools.pendingIntentFlags
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.Dust
import dradatra.weather.util.createAlarmNotificationChannelIfNecessary
import dradatra.weather.util.toAirPollutionNotificationIcon
import dradatra.weather.util.toAirPollutionState

internal object DustChangeNotify {

    private val log = Log(DustChangeNotify::class.java.simpleName)

    /**
     * Posting with an id that is already showing replaces that notification; the same id is also
     * the PendingIntent request code.
     */
    fun notify(context: Context, id: Int, before: Dust, after: Dust) {
        // Without a NotificationManager, nothing is posted and no error is raised.
        val systemService = ContextCompat.getSystemService(context, NotificationManager::class.java) ?: return
        val contents = mutableListOf<String>()

        // Highest new level among the pollutants that changed; it stays -1 only when nothing
        // changed, and that case returns before the icon is chosen.
        var maxLevel = -1

        // Each line reads pollutant, old state → new state, and then the new concentration with
        // its unit.
        if (before.pm10Level isChanged after.pm10Level) {
            contents += String.format(
                "%s, %s → %s %s%s",
                context.getString(R.string.fine_dust),
                context.getString(before.pm10Level.toAirPollutionState()),
                context.getString(after.pm10Level.toAirPollutionState()),
                after.pm10,
                "㎍/㎥"
            )
            if (maxLevel < after.pm10Level) maxLevel = after.pm10Level
        }

        if (before.pm25Level isChanged after.pm25Level) {
            contents += String.format(
                "%s, %s → %s %s%s",
                context.getString(R.string.ultra_fine_particles),
                context.getString(before.pm25Level.toAirPollutionState()),
                context.getString(after.pm25Level.toAirPollutionState()),
                after.pm25,
                "㎍/㎥"
            )
            if (maxLevel < after.pm25Level) maxLevel = after.pm25Level
        }

        // Reached when both levels are unchanged or when either reading is -1.
        if (contents.isEmpty()) {
            log.w { "notify() - There is no change. favoriteId: ${after.favoriteId}" }
            return
        }

        val accentColor = ContextCompat.getColor(context, R.color.app_primary)
        val notiStyle = NotificationCompat.InboxStyle().also {
            for (content in contents) {
                it.addLine(content)
            }
        }
        val bringForegroundPendingIntent = Intent(context, MainActivity::class.java).apply {
            putExtra("KEY_FAVORITE_ID", after.favoriteId)
            // The favorite id and bottom button value 3 are extras for MainActivity; CLEAR_TOP
            // finishes any activities above an existing MainActivity instead of stacking a new
            // one.
            putExtra("KEY_BOTTOM_BUTTON", 3)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }.let {
            PendingIntent.getActivity(context, id, it, pendingIntentFlags)
        }

        systemService.createAlarmNotificationChannelIfNecessary(
            "NOTIFICATION_CHANNEL_ID_DUST_CHANGE_ALARM",
            accentColor
        ) {
            String.format(
                "%s %s",
                context.getString(R.string.fine_dust_pollution_level_change),
                context.getString(R.string.alarm)
            )
        }
        val builder = NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_DUST_CHANGE_ALARM").apply {
            val favoriteName = FavoriteDatabase.getInstance(context).favoriteDao().getName(after.favoriteId)
            setContentTitle(favoriteName)
            // The collapsed text joins the lines with the default ", " separator.
            setContentText(contents.joinToString())
            setContentIntent(bringForegroundPendingIntent)
            setAutoCancel(true)
            setStyle(notiStyle)
            setColor(accentColor)
            setSmallIcon(R.drawable.notification_icon_dust_change)
            // maxLevel is at least 0 here, because every added line required an after-level other
            // than -1.
            setLargeIcon(maxLevel.toAirPollutionNotificationIcon(context))
        }

        val notification = builder.build()

        systemService.notify(id, notification)
    }

    /**
     * -1 marks an unknown level, so a change from 2 to 3 counts, while a change from -1 to 3 or
     * from 2 to 2 does not.
     */
    private infix fun Int.isChanged(another: Int) =
        this != -1 && another != -1 && this != another
}
