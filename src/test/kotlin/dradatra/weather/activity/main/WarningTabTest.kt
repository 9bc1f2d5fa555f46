/*
 * Stores a warning and a typhoon in fresh databases, opens the whole-country warnings tab, and
 * checks that the typhoon button shows. It then checks that one click on the update button
 * enqueues both the warning and the typhoon update. reset runs before and after each test and
 * closes both database singletons, so rows from one test are never read by another. WorkManager is
 * rebuilt with an executor that drops work, so the unique work it records can be counted.
 * waitUntil polls the main looper until a condition holds.
 */
package dradatra.weather.activity.main

import android.os.Looper
import android.view.View
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.android.material.tabs.TabLayout
import dradatra.library.tools.getKstCalendar
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.Typhoon
import dradatra.weather.database.weather.Warning
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.update.TyphoonUpdateWorker
import dradatra.weather.update.WarningUpdateWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The whole-country warnings tab: stored typhoons show the typhoon button, the update button starts both updates. */
@RunWith(RobolectricTestRunner::class)
class WarningTabTest {

    // The stored typhoons would reach the next test's lab strip: each test starts and ends with fresh databases.
    @Before
    @After
    fun reset() {
        // The singletons are closed and nulled so the next getInstance call opens a new database.
        WorkManagerImpl.setDelegate(null)
        FavoriteDatabase.INSTANCE?.close()
        FavoriteDatabase.INSTANCE = null
        WeatherDatabase.INSTANCE?.close()
        WeatherDatabase.INSTANCE = null
    }

    private val context = RuntimeEnvironment.getApplication()

    /**
     * 500 rounds of 20 ms looper time, 10 s simulated, each with a 20 ms real sleep.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        error("Timed out.")
    }

    @Test
    fun storedTyphoonsShowTheTyphoonButtonAndTheUpdateButtonStartsBothUpdates() {
        val now = getKstCalendar()
        runBlocking(Dispatchers.IO) {
            val database = WeatherDatabase.getInstance(context)
            // One warning row with every time set to now.
            database.warningDao().insert(Warning(1, now, now, now, "호우주의보 발표", "예비특보 없음"))
            // One typhoon row; its presence is what should make the typhoon button visible.
            database.typhoonDao().replace(listOf(Typhoon(0, "1", "카눈", now, "10일 09시", "강", 970, 35, 20, "태풍 정보")))
        }
        // The app-update check (a store page) counts as just done, so nothing reaches the network.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
        // The static default instance is cleared by reflection as well as the delegate, so
        // initialize below builds a new instance.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManager.initialize(context, Configuration.Builder().setExecutor(Executor { }).setTaskExecutor(Executors.newSingleThreadExecutor()).build())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.bottom_button_whole_country).performClick()
        lateinit var button: View
        waitUntil {
            val page = activity.supportFragmentManager.fragments.firstOrNull { it is WholeCountryFragment }
            // Tab 3 of the whole-country page is the warnings tab; it is selected only while not
            // already selected.
            page?.view?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(3)?.takeIf { !it.isSelected }?.select()
            // WarningFragment's root view is taken as the RecyclerView of warning and typhoon
            // rows.
            val list = page?.childFragmentManager?.fragments?.firstOrNull { it is WarningFragment }?.view as RecyclerView?
            // The typhoon rows stand after the warning, and the button row shows its typhoon button.
            list?.adapter?.let { adapter -> (0 until adapter.itemCount).any { adapter.getItemViewType(it) == 3 } } == true &&
                list.findViewHolderForAdapterPosition(0)?.itemView?.also { button = it }
                    ?.findViewById<View>(R.id.warning_typhoon_button)?.visibility == View.VISIBLE
        }

        // All three counts read unique work by the worker classes' simple names.
        val workManager = WorkManager.getInstance(context)
        // Before the click no typhoon update exists, so the one counted after it comes from the
        // button.
        assertEquals(0, workManager.getWorkInfosForUniqueWork(TyphoonUpdateWorker::class.java.simpleName).get().size)
        // The update button sits in the same row as the typhoon button, captured at position 0
        // while waiting.
        button.findViewById<View>(R.id.warning_update_button).performClick()
        assertEquals(1, workManager.getWorkInfosForUniqueWork(WarningUpdateWorker::class.java.simpleName).get().size)
        assertEquals(1, workManager.getWorkInfosForUniqueWork(TyphoonUpdateWorker::class.java.simpleName).get().size)
    }
}
