/*
 * Checks that a Now row stored for favorite 1 in weather.db reaches the main screen's background.
 * start writes the favorite and the Now row on the IO dispatcher, then gives WorkManager an
 * executor that never runs work. It builds MainActivity and waits until the bottom buttons and
 * favorite buttons exist. idle then advances the main looper so the view model's load can set the
 * background.
 */
package dradatra.weather.activity.main

import android.os.Looper
import android.view.View
import dradatra.library.tools.getKstCalendar
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.Now
import dradatra.weather.database.weather.WeatherDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The main screen showing what weather.db holds for the current favorite. */
@RunWith(RobolectricTestRunner::class)
class HourWeekTest {

    /**
     * Resets WorkManager so a later test class can call initialize again.
     */
    @org.junit.After
    fun resetWorkManager() = androidx.work.impl.WorkManagerImpl.setDelegate(null)

    private val context = RuntimeEnvironment.getApplication()

    private fun start(): MainActivity {
        // Room refuses main-thread queries by default, so the rows are stored on the IO dispatcher
        // before the activity starts.
        runBlocking(Dispatchers.IO) {
            val favorites = FavoriteDatabase.getInstance(context).favoriteDao()
            favorites.insert(Favorite().apply { id = 1; addressId = 1; enabled = true })
            WeatherDatabase.getInstance(context).nowDao().replace(listOf(Now(1, 1, getKstCalendar(), getKstCalendar(), "맑음", 1, 11f, 9f, 0f, 0f, 50, 1f, "북")))
        }
        // The app gets its WorkManager from App Startup, which Robolectric does not run.
        androidx.work.WorkManager.initialize(RuntimeEnvironment.getApplication(), androidx.work.Configuration.Builder().setExecutor { }.build())
        // Waits up to 200 rounds, about 5 s of real time, for four bottom buttons and loaded
        // favorite buttons.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.bottomButtons.size() == 4 && activity.favoriteButtonViewModel.favoriteButtons.value != null) return activity
            Thread.sleep(25)
        }
        error("The main screen did not finish its start.")
    }

    // Lets the view models' background work deliver to the main thread.
    private fun idle() = repeat(40) {
        // Forty rounds of 500 ms looper time, 20 s simulated, with short real sleeps so background
        // threads can post results.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        Thread.sleep(25)
    }

    @Test
    fun theStoredNowWeatherDrawsTheBackground() {
        val activity = start()
        idle()
        // Only the presence of a background drawable is checked, not which one.
        assertNotNull(activity.findViewById<View>(R.id.main_background_upper).background)
    }
}
