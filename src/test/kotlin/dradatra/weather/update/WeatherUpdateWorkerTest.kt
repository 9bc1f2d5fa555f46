/*
 * Runs the weather update from each trigger through the running WorkManager against
 * WeatherServices. The triggers are direct beginUnique calls, saving a favorite, the main screen's
 * start and update button, and the yesterday alarm. Each test inserts favorites and lets the work
 * run under runWork. It then reads the stored rows back through WeatherDatabase's daos, or through
 * raw SQL via column. clear.csv and snow.csv give different values. A changed temperature shows
 * that a later run replaced the stored weather; an unchanged one shows that a failed run left it
 * in place.
 */
package dradatra.weather.update

import android.app.Activity
import android.app.AlarmManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import dradatra.weather.R
import dradatra.weather.WeatherServices
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.releaseWorkAndDatabases
import dradatra.weather.runWork
import dradatra.weather.runningWorkManagerWithAddresses
import dradatra.weather.tools.TimeAlarmRegister
import dradatra.weather.tools.migrate.AddressUpdater
import dradatra.weather.tools.yesterday.YesterdayReceiver
import dradatra.weather.util.database.FavoriteUtils
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The weather update from each trigger, through the real WorkManager and worker, against the
 * weather services' stand-in (stubs/server) and its data files clear.csv and snow.csv. Address 14
 * is 우1동 in Busan (town 2635052000, station 159), address 1 청운효자동 in Seoul (1111051500, 108).
 */
@RunWith(RobolectricTestRunner::class)
class WeatherUpdateWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are getters rather than stored values, so each use calls getInstance again instead of
     * keeping an instance from construction.
     */
    private val workManager get() = WorkManager.getInstance(app)
    private val database get() = WeatherDatabase.getInstance(app)

    @Before
    fun init() {
        runningWorkManagerWithAddresses(app)
    }

    @After
    fun tearDown() = releaseWorkAndDatabases(app)

    private fun favorite(id: Int, addressId: Int) = runBlocking(Dispatchers.IO) {
        // Every favorite is inserted enabled, with the given id and address id.
        FavoriteDatabase.getInstance(app).favoriteDao().insert(Favorite().apply { this.id = id; this.addressId = addressId; enabled = true })
    }

    private fun oneTimeUpdate(): WorkInfo.State {
        // Waits until every one-time work under the name is finished. single() then requires
        // exactly one entry and returns its end state, such as SUCCEEDED or FAILED.
        runWork(app) { workManager.getWorkInfosForUniqueWork(WeatherUpdateWorker.ONE_TIME_WORK_NAME).get().all { it.state.isFinished } }
        return workManager.getWorkInfosForUniqueWork(WeatherUpdateWorker.ONE_TIME_WORK_NAME).get().single().state
    }

    /**
     * Periodic work waiting between runs stays ENQUEUED, so this is true only when no periodic
     * work is scheduled and every one-time work has ended.
     */
    private fun allWorkEnded() = workManager.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)).get().isEmpty()

    private fun now(favoriteId: Int) = runBlocking(Dispatchers.IO) { database.nowDao().get(favoriteId) }

    private fun hours(favoriteId: Int) = runBlocking(Dispatchers.IO) { database.hourDao().get(favoriteId) }

    private fun column(sql: String): List<String> = runBlocking(Dispatchers.IO) {
        // Returns each row's first column as a string; callers convert numeric columns such as
        // temperature back with toFloat.
        database.openHelper.readableDatabase.query(sql).use { cursor -> List(cursor.count) { cursor.moveToPosition(it); cursor.getString(0) } }
    }

    @Test
    fun updatingAllFavoritesStoresEachOnesWeatherFromTheServices() {
        favorite(1, 14)
        favorite(2, 1)
        WeatherServices("clear.csv").use { services ->
            WeatherUpdateWorker.beginUnique(app, 0)
            assertEquals(WorkInfo.State.SUCCEEDED, oneTimeUpdate())
            // 2635052000 is address 14's town, so favorite 1's forecast was requested by its town
            // code.
            assertTrue(services.requests.contains("200 www.weather.go.kr/w/wnuri-fct2021/main/digital-forecast.do?hr1=Y&unit=m%2Fs&code=2635052000"))
        }
        // The town's current weather over its station's observation, hourly rows in 3-hour steps.
        assertEquals(7.5f, now(1)!!.temperature)
        assertEquals("맑음", now(1)!!.state)
        assertEquals(6.0f, now(2)!!.temperature)
        // With the default setting, every hourly row falls on an hour divisible by 3, for example
        // 0, 3 or 21.
        assertTrue(hours(1).isNotEmpty() && hours(1).all { it.time.get(Calendar.HOUR_OF_DAY) % 3 == 0 })
        assertTrue(runBlocking(Dispatchers.IO) { database.weekDao().get(1) }.size >= 15)
        assertEquals(listOf("● (강수) 이번 주는 대체로 맑겠습니다.\n\n● (기온) 아침 기온은 0~5도, 낮 기온은 9~13도로 평년보다 조금 높겠습니다."),
            column("SELECT explain FROM week_explain WHERE favorite_id = 1"))
        assertEquals(20, column("SELECT name FROM whole_country").size)
        assertEquals(listOf(3.0f), column("SELECT temperature FROM whole_country WHERE name = '서울'").map { it.toFloat() })

        // Another data file gives other values; the hourly setting "2" keeps 1-hour steps.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.hourly_forecast_interval_key), "2").commit()
        WeatherServices("snow.csv").use {
            WeatherUpdateWorker.beginUnique(app, 0)
            assertEquals(WorkInfo.State.SUCCEEDED, oneTimeUpdate())
        }
        assertEquals(-2.5f, now(1)!!.temperature)
        assertEquals("눈", now(1)!!.state)
        // 72 rows at one-hour steps span three days.
        assertEquals(72, hours(1).size)
        assertEquals(listOf(-7.0f), column("SELECT temperature FROM whole_country WHERE name = '서울'").map { it.toFloat() })
    }

    @Test
    fun savingAFavoriteUpdatesThatFavoriteOnly() {
        favorite(1, 1)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        WeatherServices("clear.csv").use { services ->
            // add enqueues the update on the main thread, which runWork runs.
            val saved = CoroutineScope(Dispatchers.IO).async { FavoriteUtils.add(2, 14, activity) }
            runWork(app) { saved.isCompleted && allWorkEnded() }
            // 1111051500 is favorite 1's town, so no request for it means only the saved favorite
            // was updated.
            assertTrue(services.requests.none { "1111051500" in it })
        }
        assertEquals(7.5f, now(2)!!.temperature)
        // Favorite 1 has no stored current weather, which confirms it was left out.
        assertNull(now(1))
    }

    @Test
    fun theStartsAutoUpdateAndTheUpdateButtonRunTheWeatherUpdate() {
        favorite(1, 14)
        var progressShown = false
        val activity = WeatherServices("clear.csv").use {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            runWork(app) {
                // The flag latches, so the progress bar needs to be visible at only one check,
                // since it may hide again before the weather is stored.
                progressShown = progressShown || activity.findViewById<View>(R.id.progress_bar).visibility == View.VISIBLE
                now(1)?.temperature == 7.5f
            }
            activity
        }
        assertTrue(progressShown)
        WeatherServices("snow.csv").use {
            activity.findViewById<View>(R.id.now_update_button).performClick()
            // Stored, and the periodic work waits for its next interval.
            runWork(app) {
                // Both must hold: the snow.csv temperature is stored, and the periodic work is
                // back to ENQUEUED after its run.
                now(1)?.temperature == -2.5f &&
                    workManager.getWorkInfosForUniqueWork(WeatherUpdateWorker.PERIODIC_WORK_NAME).get().single().state == WorkInfo.State.ENQUEUED
            }
        }
        // The interval's off value runs one update instead.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.update_interval_key), "0").commit()
        WeatherServices("clear.csv").use {
            activity.findViewById<View>(R.id.now_update_button).performClick()
            // With the interval set to "0", the button enqueues one-time work, and oneTimeUpdate
            // waits on that work.
            assertEquals(WorkInfo.State.SUCCEEDED, oneTimeUpdate())
        }
        assertEquals(7.5f, now(1)!!.temperature)
    }

    @Test
    fun theYesterdayAlarmStoresHoursWithoutTheCurrentWeather() {
        favorite(1, 14)
        TimeAlarmRegister.set(app)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .first { shadowOf(it.operation).savedIntent.component?.className == YesterdayReceiver::class.java.name }
        WeatherServices("clear.csv").use { services ->
            alarm.operation!!.send()
            runWork(app) { column("SELECT temperature FROM yesterday").isNotEmpty() && allWorkEnded() }
            // No current-weather request was made, and now(1) below stays null, so the yesterday
            // path stores hourly data only.
            assertTrue(services.requests.none { "current-weather.do" in it })
        }
        // The yesterday table's temperatures, ordered by time, equal the stored hourly rows in
        // order.
        assertEquals(hours(1).map { it.temperature }, column("SELECT temperature FROM yesterday WHERE favorite_id = 1 ORDER BY time").map { it.toFloat() })
        assertNull(now(1))
    }

    @Test
    fun aFailedFetchFailsTheRunAndKeepsTheStoredWeather() {
        favorite(1, 14)
        WeatherServices("clear.csv").use {
            WeatherUpdateWorker.beginUnique(app, 0)
            assertEquals(WorkInfo.State.SUCCEEDED, oneTimeUpdate())
        }
        // The stand-in is down.
        WeatherUpdateWorker.beginUnique(app, 0)
        assertEquals(WorkInfo.State.FAILED, oneTimeUpdate())
        assertEquals(7.5f, now(1)!!.temperature)

        // A favorite whose town the data lacks (address 2, 사직동) fails the run for all.
        favorite(2, 2)
        WeatherServices("clear.csv").use {
            WeatherUpdateWorker.beginUnique(app, 0)
            assertEquals(WorkInfo.State.FAILED, oneTimeUpdate())
        }
        // Favorite 1's stored 7.5 survives the failed run, not replaced by clear.csv's values.
        assertEquals(7.5f, now(1)!!.temperature)
        assertNull(now(2))
    }

    @Test
    fun aFavoriteWhoseAddressIsGoneIsLeftOutAndTheOthersUpdate() {
        favorite(1, 14)
        // No address row has this id, as after an address update that dropped the place.
        favorite(2, 999999)
        WeatherServices("clear.csv").use {
            WeatherUpdateWorker.beginUnique(app, 0)
            // Unlike a missing town, a missing address row does not fail the run.
            assertEquals(WorkInfo.State.SUCCEEDED, oneTimeUpdate())
        }
        assertEquals(7.5f, now(1)!!.temperature)
        assertNull(now(2))
    }

    // The texts on the hourly page's lab strip.
    private fun MainActivity.stripTexts(): List<String> {
        // Walks the view tree depth first: a TextView gives its text, a ViewGroup gives its
        // children's texts in order, and any other view gives nothing.
        fun View.texts(): List<String> = if (this is TextView) listOf(text.toString()) else (this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).texts() } }.orEmpty()
        // first throws if no HourFragment is added; a missing MainAlertFragment or view gives an
        // empty list.
        return supportFragmentManager.fragments.first { it is dradatra.weather.activity.main.HourFragment }.childFragmentManager.findFragmentByTag("MainAlertFragment")?.view?.texts().orEmpty()
    }

    @Test
    fun theLabStripShowsTheTownsWarningsUntilAnUpdateFindsNone() {
        // 청운효자동 is in 서울, under a heavy-snow advisory in snow.csv and under none in clear.csv.
        favorite(1, 1)
        // commit makes the lab setting visible before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("setting_lab_main_alert", true).commit()
        val activity = WeatherServices("snow.csv").use {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            runWork(app) { "대설주의보 특보" in activity.stripTexts() }
            activity
        }
        WeatherServices("clear.csv").use {
            activity.findViewById<View>(R.id.now_update_button).performClick()
            // 6.0 is address 1's clear.csv temperature, so the check waits for the update to be
            // stored before requiring the advisory gone.
            runWork(app) { now(1)?.temperature == 6.0f && "대설주의보 특보" !in activity.stripTexts() }
        }
    }
}
