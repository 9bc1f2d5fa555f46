/*
 * Drives FavoriteUtils and AlarmUtils the way the screens do, then reads back favorite names,
 * alarm rows, unique work and AlarmManager schedules. setUp installs a WorkManager whose executor
 * does nothing, builds a MainActivity to pass as the activity argument, and loads the address
 * data. Each test body runs through onMain, which turns the main looper until the coroutine
 * completes. tearDown clears the WorkManager delegate and both database singletons, so every test
 * starts on fresh instances.
 */
package dradatra.weather.util.database

import android.app.AlarmManager
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import dradatra.library.tools.getKstCalendar
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.favorite.pojo.FavoriteName
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.tools.migrate.AddressUpdater
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/**
 * The favorite and alarm utilities as the screens call them, over the bundled address data. Work
 * is enqueued into the real WorkManager, whose executor drops it, so nothing reaches the network.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class FavoriteUtilsTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // The executor lambda ignores every task, so work is recorded but never run. The task
        // executor is a real single thread, so WorkInfo queries still complete.
        WorkManager.initialize(context, Configuration.Builder().setExecutor { }.setTaskExecutor(Executors.newSingleThreadExecutor()).build())
        // get() without setup() hands back the activity instance without running its lifecycle.
        activity = Robolectric.buildActivity(MainActivity::class.java).get()
        runBlocking(Dispatchers.IO) { AddressUpdater.update(context) }
    }

    /** Runs [block] as the screens do, in a coroutine on the main thread, turning its looper. */
    private fun <T> onMain(block: suspend () -> T): T {
        // On Robolectric, Dispatchers.Main runs on the main looper, so this coroutine advances
        // only when the loop below idles that looper.
        val result = CoroutineScope(Dispatchers.Main).async { block() }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets work the block moved to Dispatchers.IO finish before the looper
            // is idled again.
            Thread.sleep(5)
        }
        // getCompleted rethrows any exception the block ended with, so a failed assertion inside
        // fails the test.
        return result.getCompleted()
    }

    @After
    fun tearDown() {
        // Dropping the delegate lets the next setUp call WorkManager.initialize again.
        WorkManagerImpl.setDelegate(null)
        FavoriteDatabase.INSTANCE?.close()
        FavoriteDatabase.INSTANCE = null
        WeatherDatabase.INSTANCE?.close()
        WeatherDatabase.INSTANCE = null
    }

    @Test
    fun addedFavoriteIsNamedAndStartsItsWeatherUpdate() = onMain {
        FavoriteUtils.add(2, 10, activity)

        assertEquals(listOf(FavoriteName(2, "부산광역시 중구 중앙동")), FavoriteUtils.getNames(context))
        // One entry shows the add enqueued the unique update work; with the no-op executor it
        // never runs.
        val update = withContext(Dispatchers.IO) { WorkManager.getInstance(context).getWorkInfosForUniqueWork("OneTimeWeatherUpdateWorker").get() }
        assertEquals(1, update.size)
    }

    @Test
    fun nicknameRenamesAndAnEmptyOneFallsBackToThePlace() = onMain {
        FavoriteUtils.add(1, 4, activity)

        FavoriteUtils.updateNickname(context, 1, "집")
        // A nickname is appended in parentheses after the place name.
        assertEquals("서울특별시 중구 소공동 (집)", FavoriteUtils.getNames(context)[0].name)
        FavoriteUtils.updateNickname(context, 1, "")
        assertEquals("서울특별시 중구 소공동", FavoriteUtils.getNames(context)[0].name)
    }

    @Test
    fun deletingAFavoriteTakesItsAlarmsAndRegisteredTimeAlarmsWithIt() = onMain {
        FavoriteUtils.add(1, 1, activity)
        FavoriteUtils.add(3, 7, activity)
        // Enables an alarm for favorite 3, then gives it a time, so the delete has a timed alarm
        // to take along with its row.
        AlarmUtils.setEnabled(context, 0, 3, 0, true)
        withContext(Dispatchers.IO) {
            val alarmId = FavoriteDatabase.getInstance(context).alarmDao().getIds(3).single()
            FavoriteDatabase.getInstance(context).alarmDao().setTime(alarmId, getKstCalendar())
        }

        FavoriteUtils.delete(activity, 3)

        assertEquals(listOf(1), FavoriteUtils.getNames(context).map { it.favoriteId })
        assertTrue(withContext(Dispatchers.IO) { FavoriteDatabase.getInstance(context).alarmDao().getIds(3) }.isEmpty())
        // No alarm remains scheduled once favorite 3 and its alarm are gone.
        assertTrue(shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.isEmpty())
    }
}
