/*
 * Checks how the app's scheduling entry points shape WorkManager and AlarmManager state, without
 * running any worker. Each test calls WeatherUpdateWorker, AlarmUtils or TimeAlarmRegister. It
 * then reads back the unique work's WorkInfo and, from WorkManager's own work database, the input
 * Data the work was enqueued with. WorkManager is set up before each test, and both its singleton
 * and the favorite database singleton are cleared after, so no state carries into the next test.
 */
package dradatra.weather.update

import android.app.AlarmManager
import android.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import dradatra.library.tools.getKstCalendar
import dradatra.weather.R
import dradatra.weather.database.favorite.Alarm
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.tools.TimeAlarmRegister
import dradatra.weather.util.database.AlarmUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Work is enqueued through the app's own entry points into the real WorkManager; its workers never
 * run here (their executor drops them), so nothing reaches the network.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateSchedulingTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun initWorkManager() {
        // The task executor is a real thread, so WorkManager's bookkeeping, such as enqueueing and
        // answering getWorkInfos futures, still completes while the empty executor keeps workers
        // from starting.
        WorkManager.initialize(context, Configuration.Builder().setExecutor { }.setTaskExecutor(Executors.newSingleThreadExecutor()).build())
    }

    @After
    fun tearDown() {
        // WorkManager.initialize throws if an instance already exists, so the delegate is cleared
        // for the next test's initialize.
        WorkManagerImpl.setDelegate(null)
        // Closing and nulling the singleton makes the next getInstance open a fresh database.
        FavoriteDatabase.INSTANCE?.close()
        FavoriteDatabase.INSTANCE = null
    }

    private fun infos(name: String): List<WorkInfo> = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get()

    /**
     * Looks up the work's stored WorkSpec by id to read its input Data; the !! fails the test if
     * no spec has that id.
     */
    private fun input(info: WorkInfo) = WorkManagerImpl.getInstance(context).workDatabase.workSpecDao().getWorkSpec(info.id.toString())!!.input

    @Test
    fun newFavoriteUpdateReplacesThePendingOne() = runBlocking(Dispatchers.IO) {
        WeatherUpdateWorker.beginUnique(context, 1)
        WeatherUpdateWorker.beginUnique(context, 2, 3)

        // The replaced work can still be listed in a finished state, so only unfinished entries
        // are counted.
        val pending = infos("OneTimeWeatherUpdateWorker").filter { !it.state.isFinished }
        assertEquals(1, pending.size)
        // The second call's last argument landed under KEY_FAVORITE_ID (3) and its second under
        // KEY_DUST_UPDATE_CONDITION (2); the getInt default 0 would show a missing key.
        assertEquals(3, input(pending[0]).getInt("KEY_FAVORITE_ID", 0))
        assertEquals(2, input(pending[0]).getInt("KEY_DUST_UPDATE_CONDITION", 0))
    }

    @Test
    fun periodicWeatherUpdateFollowsTheIntervalSetting() {
        val prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), 0)
        // commit writes synchronously, so enqueuePeriodic reads the new value.
        prefs.edit().putString(context.getString(R.string.update_interval_key), "3").commit()
        WeatherUpdateWorker.enqueuePeriodic(context)
        val first = infos("WeatherUpdateWorker").single()
        prefs.edit().putString(context.getString(R.string.update_interval_key), "1").commit()
        WeatherUpdateWorker.enqueuePeriodic(context)

        // The schedule starts again (the update runs now) under the new interval.
        val updated = infos("WeatherUpdateWorker").single()
        // single() shows the earlier periodic work is no longer listed under the name, and the new
        // id shows it was replaced rather than kept.
        assertNotEquals(first.id, updated.id)
        assertEquals(TimeUnit.MINUTES.toMillis(30), updated.periodicityInfo!!.repeatIntervalMillis)
    }

    @Test
    fun dustChangeAlarmRunsPeriodicDustWorkForItsFavorite() = runBlocking(Dispatchers.IO) {
        AlarmUtils.setEnabled(context, 0, 4, 2, true)
        // The unique name ends with the favorite id, so each favorite's dust work is kept apart.
        val work = infos("DustFigureUpdateWorker4").single()
        assertEquals(TimeUnit.MINUTES.toMillis(150), work.periodicityInfo!!.repeatIntervalMillis)
        assertEquals(4, input(work).getInt("KEY_FAVORITE_ID", 0))

        // Enabling passed id 0, so the alarm's stored id is read back from the dao for the disable
        // call.
        val id = FavoriteDatabase.getInstance(context).alarmDao().getIds(4).single()
        AlarmUtils.setEnabled(context, id, 4, 2, false)
        assertEquals(WorkInfo.State.CANCELLED, infos("DustFigureUpdateWorker4").single().state)
    }

    @Test
    fun warningWorkStaysUntilTheLastWarningAlarmIsOff() = runBlocking(Dispatchers.IO) {
        AlarmUtils.setEnabled(context, 0, 1, 3, true)
        AlarmUtils.setEnabled(context, 0, 2, 3, true)
        val dao = FavoriteDatabase.getInstance(context).alarmDao()

        AlarmUtils.setEnabled(context, dao.getIds(1).single(), 1, 3, false)
        // Both favorites' warning alarms share one unique work, so turning off favorite 1's keeps
        // it scheduled.
        assertFalse(infos(WarningUpdateWorker.PERIODIC_WORK_NAME).single().state.isFinished)
        AlarmUtils.setEnabled(context, dao.getIds(2).single(), 2, 3, false)
        assertEquals(WorkInfo.State.CANCELLED, infos(WarningUpdateWorker.PERIODIC_WORK_NAME).single().state)
    }

    @Test
    fun deletingOrDisablingATimeAlarmTakesItOutOfAlarmManager() = runBlocking(Dispatchers.IO) {
        val dao = FavoriteDatabase.getInstance(context).alarmDao()
        val alarms = listOf(Alarm(5, 1, 0, 0, true, getKstCalendar()), Alarm(6, 1, 1, 2, true, getKstCalendar()))
        alarms.forEach { dao.insert(it) }
        TimeAlarmRegister.register(alarms, context)
        val alarmManager = shadowOf(context.getSystemService(AlarmManager::class.java))
        // Both enabled alarms reach the shadow AlarmManager; delete and the two-argument
        // setEnabled then each take one out.
        assertEquals(2, alarmManager.scheduledAlarms.size)

        AlarmUtils.delete(context, 5)
        assertEquals(1, alarmManager.scheduledAlarms.size)
        AlarmUtils.setEnabled(context, 6, false)
        assertEquals(0, alarmManager.scheduledAlarms.size)
    }
}
