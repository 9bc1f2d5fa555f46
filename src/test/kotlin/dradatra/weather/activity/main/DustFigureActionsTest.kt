/*
 * Drives the dust figures tab through MainActivity the way a user would, and checks what its two
 * controls leave behind. Each test first goes through figuresTab, which stores a favorite and
 * optional dust figures in the Room databases. It then gives WorkManager an executor that never
 * runs anything and presses the dust bottom button until the figures fragment has a view. Refresh
 * clicks are judged by the unique work they enqueue or by the toast they raise. The standard
 * toggle is judged by the preference it writes and the figure it redraws.
 */
package dradatra.weather.activity.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import dradatra.library.tools.getKstCalendar
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.Dust
import dradatra.weather.database.weather.WeatherDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The dust figures tab's refresh button (J38b) and standard toggle (J38c), clicked as the user clicks them. */
@RunWith(RobolectricTestRunner::class)
class DustFigureActionsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Clearing the WorkManager delegate after each test lets the next figuresTab call
     * WorkManager.initialize again; initialize throws when an instance is already set.
     */
    @After
    fun resetWorkManager() = WorkManagerImpl.setDelegate(null)

    /** Starts the main screen on favorite 1 with [dust] stored and opens the dust page's figures tab. */
    private fun figuresTab(dust: Dust?): View {
        // Room refuses queries on the main thread by default, so the rows are written on the IO
        // dispatcher and the test blocks until they are stored.
        runBlocking(Dispatchers.IO) {
            FavoriteDatabase.getInstance(app).favoriteDao().insert(Favorite().apply { id = 1; addressId = 1; enabled = true })
            // With a null dust the favorite exists but has no figures, which is the case the
            // refresh test needs.
            dust?.let { WeatherDatabase.getInstance(app).dustDao().set(listOf(it)) }
        }
        // Work is enqueued but never run; work the tests before left is dropped.
        WorkManager.initialize(app, Configuration.Builder().setExecutor { }.build())
        // Both results are awaited so that dustWork() sees only what this test enqueues.
        WorkManager.getInstance(app).apply { cancelAllWork().result.get(); pruneWork().result.get() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Up to 200 rounds of idling plus a 25 ms sleep, about 5 s of real time, before giving up.
        repeat(200) {
            idle()
            // The dust button is clicked only while it is not selected, so later rounds do not
            // click it again.
            activity.findViewById<View>(R.id.bottom_button_dust).takeIf { !it.isSelected }?.performClick()
            // The figures tab is a fragment nested inside a top-level page, so the child fragment
            // managers are searched.
            val pages = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            pages.firstOrNull { it is DustFigureFragment }?.view?.let { return it }
        }
        error("The dust figures tab did not open.")
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(25)
    }

    /**
     * Reads the unique work named "DustFigureUpdateWorker" synchronously.
     */
    private fun dustWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("DustFigureUpdateWorker").get()

    @Test
    fun refreshEnqueuesTheDustUpdateWhenAFavoriteHasNoFigures() {
        figuresTab(null).findViewById<View>(R.id.dust_figure_update_button).performClick()
        // Keeps idling only while no work has appeared, then asserts exactly one entry.
        repeat(200) { if (dustWork().isEmpty()) idle() }
        assertEquals(1, dustWork().size)
    }

    @Test
    fun refreshOfFreshFiguresOnlySaysTheyAreTheLatest() {
        // The figures carry the current KST time, so they count as current and refresh must not
        // enqueue work.
        val view = figuresTab(Dust(0, 1, getKstCalendar(), 87, 20, 0.03f, 0.02f, 0.4f, 0.003f))
        view.findViewById<View>(R.id.dust_figure_update_button).performClick()
        repeat(200) { if (ShadowToast.getTextOfLatestToast() == null) idle() }
        assertEquals(app.getString(R.string.this_is_the_latest_data), ShadowToast.getTextOfLatestToast())
        assertEquals(0, dustWork().size)
    }

    @Test
    fun theStandardToggleSwitchesToTheKoreanScale() {
        val view = figuresTab(null)
        val pm10Bad = view.findViewById<View>(R.id.dust_figure_pm10).findViewById<TextView>(R.id.dust_bad_figure)
        // Before the toggle the stored standard is the default 0 and the PM10 bad threshold reads
        // 75; after the click the preference is 1 and it reads 150.
        assertEquals("75", pm10Bad.text.toString())
        view.findViewById<View>(R.id.dust_figure_standard_layout).performClick()
        idle()
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("setting_dust_standard", 0))
        assertEquals("150", pm10Bad.text.toString())
    }
}
