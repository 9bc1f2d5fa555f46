/*
 * Checks the dust-change notification end to end. periodicRun enables favorite 1's dust alarm,
 * lets its periodic work run once against a data file, then disables it. It returns the
 * notifications posted meanwhile. Running clear.csv and then snow.csv twice shows that a
 * notification appears only when a grade differs from the previous run.
 */
package dradatra.weather.update.alarm

import android.Manifest
import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import androidx.work.WorkInfo
import androidx.work.WorkManager
import dradatra.weather.WeatherServices
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.releaseWorkAndDatabases
import dradatra.weather.runWork
import dradatra.weather.runningWorkManager
import dradatra.weather.tools.migrate.AddressUpdater
import dradatra.weather.util.database.AlarmUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The dust-change notification (alarm type 2): the favorite's periodic dust work, enqueued as the
 * alarm screen's switch enqueues it, on the weather services' stand-in. Favorite 1 is address 14.
 */
@RunWith(RobolectricTestRunner::class)
class DustChangeAlarmTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notificationManager = app.getSystemService(NotificationManager::class.java)

    @After
    fun tearDown() = releaseWorkAndDatabases(app)

    /** Turns the favorite's dust-change alarm on, lets its periodic work run once on [data], turns it off; the posted texts. */
    private fun periodicRun(data: String): List<String> {
        // Clears earlier runs' notifications, so the result holds only this run's.
        notificationManager.cancelAll()
        val alarms = FavoriteDatabase.getInstance(app).alarmDao()
        WeatherServices(data).use {
            // The alarm id is read on an IO dispatcher inside the outer runBlocking, then passed
            // with favorite 1 and type 2.
            runBlocking { AlarmUtils.setEnabled(app, runBlocking(Dispatchers.IO) { alarms.getId(1) }, 1, 2, true) }
            runWork(app) {
                WorkManager.getInstance(app).getWorkInfosForUniqueWork("DustFigureUpdateWorker1").get()
                    .any { it.state == WorkInfo.State.ENQUEUED && it.nextScheduleTimeMillis > System.currentTimeMillis() + 60_000 }
            }
        }
        // Turning the alarm off again lets the next call enable it afresh.
        runBlocking { AlarmUtils.setEnabled(app, runBlocking(Dispatchers.IO) { alarms.getId(1) }, 1, 2, false) }
        return shadowOf(notificationManager).allNotifications.map {
            it.extras.getString(NotificationCompat.EXTRA_TITLE) + ": " + it.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)
        }
    }

    @Test
    fun aGradeChangeIsNotifiedAndAnUnchangedOneIsNot() {
        runningWorkManager(app)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        runBlocking(Dispatchers.IO) {
            // Fills the address table so addressId 14 resolves to 우1동, the notification's title.
            AddressUpdater.update(app)
            FavoriteDatabase.getInstance(app).favoriteDao().insert(Favorite().apply { id = 1; addressId = 14; enabled = true })
        }
        // The first figures have nothing to change from.
        assertEquals(emptyList<String>(), periodicRun("clear.csv"))
        // Both 미세먼지 and 초미세먼지 went from 보통 to 나쁨 between clear.csv and snow.csv, each shown with
        // its new figure.
        assertEquals(listOf("우1동: 미세먼지, 보통 → 나쁨 58㎍/㎥, 초미세먼지, 보통 → 나쁨 33㎍/㎥"), periodicRun("snow.csv"))
        assertEquals(emptyList<String>(), periodicRun("snow.csv"))
    }
}
