/*
 * Checks two parts of MainActivity: the weekly page built from stored Week rows, and the progress
 * indicator shown while an update runs. start stores the favorite, four week rows and an
 * explanation, marks the app-update check as done and rebuilds WorkManager with a caller-chosen
 * executor. The default executor drops work; the indicator test passes one that holds each
 * runnable so the test decides when the work runs. waitUntil advances the main looper in 20 ms
 * steps until a condition holds. FailingUpdateWorker lets an enqueued update end in failure.
 */
package dradatra.weather.activity.main

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import dradatra.library.tools.getKstCalendar
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.database.weather.Week
import dradatra.weather.database.weather.WeekExplain
import dradatra.weather.update.LivingIndexUpdateWorker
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
import java.time.Duration
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** An update that fails once WorkManager's executor runs it. */
class FailingUpdateWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    /**
     * Fails at once without doing anything, so the failure path runs as soon as the held runnable
     * is executed.
     */
    override fun doWork(): Result = Result.failure()
}

/** The weekly page and the update indicator of the main screen. */
@RunWith(RobolectricTestRunner::class)
class WeekPageTest {

    @After
    fun resetWorkManager() = WorkManagerImpl.setDelegate(null)

    private val context = RuntimeEnvironment.getApplication()

    /**
     * By default the executor never runs anything, so enqueued work stays pending.
     */
    private fun start(executor: Executor = Executor { }): MainActivity {
        runBlocking(Dispatchers.IO) {
            FavoriteDatabase.getInstance(context).favoriteDao().insert(Favorite().apply { id = 1; addressId = 1; enabled = true })
            // 12/31 morning and afternoon, then 1/1 and 1/2 as whole days.
            fun day(year: Int, month: Int, date: Int, hour: Int = 0) = getKstCalendar().apply { clear(); set(year, month - 1, date, hour, 0) }
            // Two rows on 12/31 at midnight and at noon, then whole days on 1/1 and 1/2; the page
            // shows the two 12/31 rows as one morning and afternoon row, giving three rows.
            WeatherDatabase.getInstance(context).weekDao().replace(listOf(
                Week(0, 1, getKstCalendar(), day(2026, 12, 31), "맑음", 1, 3, 12),
                Week(0, 1, getKstCalendar(), day(2026, 12, 31, 12), "구름많음", 3, 3, 12),
                Week(0, 1, getKstCalendar(), day(2027, 1, 1), "흐리고 비", 8, 5, 9),
                Week(0, 1, getKstCalendar(), day(2027, 1, 2), "맑음", 1, 2, 7),
            ))
            // Stored without a final period; the page adds one.
            WeatherDatabase.getInstance(context).weekExplainDao().replace(listOf(WeekExplain().apply { favoriteId = 1; explain = "주말에 비" }))
        }
        // The app-update check (a store page) counts as just done, so nothing reaches the network.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
        // The sandbox keeps WorkManager's first instance (and its executor) from test to test.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManager.initialize(context, Configuration.Builder().setExecutor(executor).setTaskExecutor(Executors.newSingleThreadExecutor()).build())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The start is done once the four bottom buttons exist.
        waitUntil { activity.bottomButtons.size() == 4 }
        return activity
    }

    // Lets the database, WorkManager and the view models deliver to the main thread.
    private fun waitUntil(condition: () -> Boolean) {
        // Under 15 s of main-looper time, when the indicator hides itself anyway.
        repeat(500) {
            // Each round advances 20 ms of looper time and sleeps 20 ms so database and
            // WorkManager threads can post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        error("Timed out.")
    }

    @Test
    fun theWeeklyButtonShowsTheStoredWeekWithItsDates() {
        val activity = start()
        activity.findViewById<View>(R.id.bottom_button_week).performClick()
        // WeekFragment is a top-level fragment; its rows are bound lazily, so the test waits for
        // each position it reads.
        val page = activity.supportFragmentManager.fragments.first { it is WeekFragment }.requireView()
        val rows = page.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { rows.findViewHolderForAdapterPosition(1) != null }
        // The weekly page is item 1 of the main pager.
        assertEquals(1, activity.viewPager.currentItem)
        assertEquals(3, rows.adapter!!.itemCount)
        val amPm = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("12/31 목", amPm.findViewById<TextView>(R.id.week_date).text)
        // The afternoon state of the combined 12/31 row comes from the noon row.
        assertEquals("구름많음", amPm.findViewById<TextView>(R.id.week_state_pm).text)
        val day = rows.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("1/1 금", day.findViewById<TextView>(R.id.week_date).text)
        assertEquals("흐리고 비", day.findViewById<TextView>(R.id.week_state).text)
        waitUntil { rows.findViewHolderForAdapterPosition(2) != null }
        // The third row's label shows only the day of the month, without the month.
        assertEquals("2 토", rows.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.week_date).text)
        assertEquals("주말에 비.", page.findViewById<TextView>(R.id.week_explain).text.toString())
    }

    @Test
    fun theIndicatorShowsWhileAnUpdateRunsAndReportsItsFailure() {
        // Runnables handed to WorkManager's executor are collected here instead of run.
        val held = ArrayList<Runnable>()
        val activity = start { synchronized(held) { held.add(it) } }
        val progressBar = activity.findViewById<View>(R.id.progress_bar)
        // Enqueued under the living-index worker's tag with REPLACE, so the indicator treats it as
        // that update and reports its failure.
        WorkManager.getInstance(context).enqueueUniqueWork(LivingIndexUpdateWorker.TAG, ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.from(FailingUpdateWorker::class.java))
        // Running: WorkManager has handed the work to its executor, which holds it.
        waitUntil { progressBar.visibility == View.VISIBLE && synchronized(held) { held.isNotEmpty() } }
        // Runs the held work; FailingUpdateWorker returns failure.
        synchronized(held) { held.forEach(Runnable::run) }
        // The indicator hides once the work has ended.
        waitUntil { progressBar.visibility == View.GONE }
        // The failure toast names the living-index update.
        assertEquals("생활기상지수 업데이트에 실패했습니다", ShadowToast.getTextOfLatestToast())
    }
}
