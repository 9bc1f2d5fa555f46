/*
 * Starts the main screen with setting_lab_main_alert on and one favorite at address 14, then waits
 * until the living index worker has stored rows for it. It then checks that the favorite's area
 * was requested once, and checks the stored values grouped by index type. No test code enqueues
 * the work itself; the screen's start is what leads to the fetch.
 */
package dradatra.weather.update

import androidx.preference.PreferenceManager
import dradatra.weather.WeatherServices
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.releaseWorkAndDatabases
import dradatra.weather.runWork
import dradatra.weather.runningWorkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The living indexes, fetched by their worker from the weather services' stand-in (stubs/server, clear.csv). */
@RunWith(RobolectricTestRunner::class)
class LivingIndexUpdateWorkerTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = releaseWorkAndDatabases(app)

    // Index type and value of each stored row.
    private fun stored(): Map<Int, List<String>> = runBlocking(Dispatchers.IO) {
        // Rows come ordered by time, and groupBy keeps that order within each list, so each type
        // maps to a time series, e.g. type 0 to six values in time order.
        WeatherDatabase.getInstance(app).openHelper.readableDatabase.query("SELECT type, value FROM living_index WHERE favorite_id = 1 ORDER BY time").use { cursor ->
            List(cursor.count) { cursor.moveToPosition(it); cursor.getInt(0) to cursor.getString(1) }
        }.groupBy({ it.first }, { it.second })
    }

    @Test
    fun theLabStripFetchesTheIndexesOfAFavoriteThatHasNone() {
        runningWorkManager(app)
        // The check time is set to now and committed before the activity is built, so the screen's
        // start reads these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("record_notice_version", 88).putBoolean("setting_lab_main_alert", true)
            .putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
        runBlocking(Dispatchers.IO) {
            // Id 1 is the favorite_id the stored() query filters on.
            FavoriteDatabase.getInstance(app).favoriteDao().insert(Favorite().apply { id = 1; addressId = 14; enabled = true })
        }
        WeatherServices("clear.csv").use { services ->
            Robolectric.buildActivity(MainActivity::class.java).setup()
            // The wait ends at the first stored row; the following count shows that the area was
            // requested once rather than once per poll.
            runWork(app) { stored().isNotEmpty() }
            assertEquals(1, services.requests.count { "area_life_new.json.jsp?area=2635052000" in it })
        }
        // A09's "1" is no index; A07_2 every 3 hours; the pollen (D06) by day.
        assertEquals(mapOf(0 to listOf("2", "2", "3", "3", "2", "2"), 100 to listOf("0", "1", "3", "5", "4", "2", "0", "0", "0", "1", "3", "5", "4", "2", "0", "0"), 200 to listOf("1", "2", "2", "1")),
            stored())
    }
}
