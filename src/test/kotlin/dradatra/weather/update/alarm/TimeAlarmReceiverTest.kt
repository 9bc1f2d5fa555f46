package dradatra.weather.update.alarm

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import dradatra.library.tools.getEmptyCalendar
import dradatra.weather.WeatherServices
import dradatra.weather.database.favorite.Alarm
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.releaseWorkAndDatabases
import dradatra.weather.runWork
import dradatra.weather.runningWorkManager
import dradatra.weather.tools.TimeAlarmRegister
import dradatra.weather.tools.migrate.AddressUpdater
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A time alarm stored as the alarm screen stores it and armed as the start arms it, fired as the
 * device fires it (its PendingIntent), on the weather services' stand-in: its update, then its
 * alarm worker and notification. Favorite 1 is address 14 (우1동).
 */
@RunWith(RobolectricTestRunner::class)
class TimeAlarmReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notificationManager = app.getSystemService(NotificationManager::class.java)

    @After
    fun tearDown() = releaseWorkAndDatabases(app)

    /** Stores and arms an alarm of [type] and [option]; the returned function fires it on [data] and gives the posted texts. */
    private fun alarm(type: Int, option: Int): (String) -> List<String> {
        runningWorkManager(app)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        runBlocking(Dispatchers.IO) {
            AddressUpdater.update(app)
            FavoriteDatabase.getInstance(app).favoriteDao().insert(Favorite().apply { id = 1; addressId = 14; enabled = true })
            FavoriteDatabase.getInstance(app).alarmDao().insert(Alarm(0, 1, type, option, true, getEmptyCalendar().apply { set(Calendar.HOUR_OF_DAY, 7) }))
        }
        TimeAlarmRegister.set(app)
        val alarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))
        fun scheduled() = alarmManager.scheduledAlarms.singleOrNull { shadowOf(it.operation).savedIntent.component?.className == TimeAlarmReceiver::class.java.name }
        runWork(app) { scheduled() != null }
        return { data ->
            notificationManager.cancelAll()
            WeatherServices(data).use {
                scheduled()!!.operation!!.send()
                shadowOf(Looper.getMainLooper()).idle()
                runWork(app) {
                    WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)).get().isEmpty()
                }
            }
            // Set again for the next day.
            assertEquals(AlarmManager.INTERVAL_DAY, scheduled()!!.interval)
            shadowOf(notificationManager).allNotifications.map {
                // Posted on the channel the code created.
                assertNotNull(notificationManager.getNotificationChannel(it.channelId))
                it.extras.getString(NotificationCompat.EXTRA_TITLE) + ": " + it.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)
            }
        }
    }

    @Test
    fun theSnowRainAlarmNotifiesTheComingSnowAndNothingOnAClearDay() {
        // Option 0: the hourly forecast.
        val fire = alarm(0, 0)
        assertEquals(emptyList<String>(), fire("clear.csv"))
        val posted = fire("snow.csv").single()
        assertTrue(posted, posted.startsWith("우1동: ") && posted.endsWith(", 눈 예보가 있습니다"))
    }

    @Test
    fun theDustAlarmNotifiesTheGradesAtItsLevelAndNothingBelowIt() {
        // Option 2: 나쁨 and worse.
        val fire = alarm(1, 2)
        assertEquals(emptyList<String>(), fire("clear.csv"))
        assertEquals(listOf("우1동: 미세먼지 나쁨 58㎍/㎥, 초미세먼지 나쁨 33㎍/㎥"), fire("snow.csv"))
    }
}
