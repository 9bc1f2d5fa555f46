/*
 * Checks the hourly page of MainActivity against rows written straight into weather.db for
 * favorite 1. start stores a Now row, three hourly rows from the current hour and two living-index
 * rows. It also marks the update notice as read, installs a WorkManager that drops its work, and
 * waits until the bottom buttons and favorite buttons exist. Each test then clicks a control and
 * runs idle, which advances the main looper so the view models' background results reach the
 * views. Panels and dialogs are found through HourFragment's child fragment manager by tag, or as
 * the latest shown dialog.
 */
package dradatra.weather.activity.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import dradatra.library.tools.copy
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.getKstCalendar
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.LivingIndex
import dradatra.weather.database.weather.Now
import dradatra.weather.database.weather.WeatherDatabase
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The hourly page: Now panel and hours from weather.db, the more-info panel, yesterday, interval and the lab strip. */
@RunWith(RobolectricTestRunner::class)
class HourPageTest {

    /**
     * Clearing the delegate lets the next start call WorkManager.initialize without it throwing.
     */
    @After
    fun resetWorkManager() = androidx.work.impl.WorkManagerImpl.setDelegate(null)

    private val context = RuntimeEnvironment.getApplication()

    /**
     * The rows are written before the activity is built, so the first load already finds them.
     */
    private fun start(): MainActivity {
        runBlocking(Dispatchers.IO) {
            FavoriteDatabase.getInstance(context).favoriteDao().insert(Favorite().apply { id = 1; addressId = 1; enabled = true })
            val database = WeatherDatabase.getInstance(context)
            val now = getKstCalendar()
            database.nowDao().replace(listOf(Now(1, 1, now, now, "맑음", 1, 11f, 9f, 0f, 0f, 50, 1f, "북")))
            // Today's date at the current hour, with minutes and smaller fields taken from
            // copyUntilDate.
            val hour = now.copyUntilDate().apply { set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY)) }
            // Three hours from the current one: temperatures 10, 11 and 12, humidity 40 in each
            // row.
            database.hourDao().replace((0..2).map { Hour(0, 1, now, hour.copy().apply { add(Calendar.HOUR_OF_DAY, it) }, "맑음", 1, 10f + it, 20, 0f, 0f, 40, 2f, "서") })
            val noon = now.copyUntilDate().apply { set(Calendar.HOUR_OF_DAY, 12) }
            // One living-index row dated today at noon and one at today's midnight.
            database.livingIndexDaoDao().replace(listOf(LivingIndex(0, 100, 1, now, noon, "9"), LivingIndex(0, 200, 1, now, now.copyUntilDate(), "2")))
        }
        // The update notice was read, so Back reaches the page's panels.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("record_notice_version", 88).commit()
        // The app gets its WorkManager from App Startup, which Robolectric does not run; work is dropped.
        androidx.work.WorkManager.initialize(context, androidx.work.Configuration.Builder().setExecutor { }.build())
        // The page is usable only once there are four bottom buttons and the favorite buttons have
        // loaded; one more idle then lets the page fill.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.bottomButtons.size() == 4 && activity.favoriteButtonViewModel.favoriteButtons.value != null) return activity.also { idle() }
            Thread.sleep(25)
        }
        error("The main screen did not finish its start.")
    }

    // Lets the view models' background work deliver to the main thread.
    private fun idle() = repeat(40) {
        // Forty rounds of 500 ms looper time, 20 s of simulated time, each with a 25 ms real sleep
        // for work on other threads.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        Thread.sleep(25)
    }

    /**
     * HourFragment is a top-level fragment of the activity, not a nested one.
     */
    private fun MainActivity.hourFragment(): Fragment = supportFragmentManager.fragments.first { it is HourFragment }

    @Test
    fun theHourlyPageShowsTheStoredNowAndHours() {
        val page = start().hourFragment().requireView()
        // The stored Now temperature 11f is shown with one decimal and the degree sign.
        assertEquals("11.0˚", page.findViewById<TextView>(R.id.now_temperature).text.toString())
        val hours = page.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(3, hours.adapter!!.itemCount)
        // Position 0 is the first stored hour, whose humidity 40 is shown with a percent sign.
        assertEquals("40%", hours.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.hour_humidity).text.toString())
    }

    @Test
    fun theMoreInfoButtonOpensSunTimesAndLivingIndexes() {
        val activity = start()
        activity.findViewById<View>(R.id.now_more_info_button).performClick()
        idle()
        val moreInfo = activity.hourFragment().childFragmentManager.findFragmentByTag("MoreInfoFragment")!!.requireView()
        // Only the HH:mm shape of the sunrise time is checked, since its value depends on the
        // date.
        assertTrue(moreInfo.findViewById<TextView>(R.id.sun_time_rise).text.matches(Regex("\\d\\d:\\d\\d")))
        assertEquals(1, moreInfo.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        // The pollen table: the day row and the oak row
        assertEquals(2, moreInfo.findViewById<RecyclerView>(R.id.recycler_view_pollen).adapter!!.itemCount)
        // Back closes the more-info panel; the notice preference set in start keeps Back from
        // being taken by the notice.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(null, activity.hourFragment().childFragmentManager.findFragmentByTag("MoreInfoFragment"))
    }

    @Test
    fun yesterdayWithoutStoredRowsOpensTheGuide() {
        val activity = start()
        activity.hourFragment().requireView().findViewById<View>(R.id.hour_yesterday_button).performClick()
        idle()
        // No yesterday rows were stored, so the button opens the guide dialog instead of the data.
        assertNotNull(activity.hourFragment().childFragmentManager.findFragmentByTag("YesterdayGuideDialogFragment"))
    }

    @Test
    fun theIntervalDialogStoresOneHourAndRelabelsTheButton() {
        val activity = start()
        val button = activity.findViewById<TextView>(R.id.hour_interval_button)
        // The label before any choice is the default interval.
        assertEquals("3시간", button.text.toString())
        button.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Picks the second row of the dialog's list, position 1.
        dialog.listView.performItemClick(null, 1, 1)
        idle()
        // Row 1 is stored as the string "2" and relabels the button "1시간".
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(context).getString("hourly_forecast_interval_key", null))
        assertEquals("1시간", button.text.toString())
    }

    @Test
    fun theLabStripShowsAlertsAndOpensMoreInfo() {
        // The lab strip appears only with this preference set, so it is written before start
        // builds the activity.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setting_lab_main_alert", true).commit()
        val activity = start()
        // The strip fragment's root view is the RecyclerView itself.
        val strip = activity.hourFragment().childFragmentManager.findFragmentByTag("MainAlertFragment")!!.requireView() as RecyclerView
        // The oak pollen (level 2) and the ultraviolet index when it is daytime
        assertTrue(strip.adapter!!.itemCount >= 1)
        // Clicking the first alert opens the same more-info panel as the now panel's button.
        strip.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertNotNull(activity.hourFragment().childFragmentManager.findFragmentByTag("MoreInfoFragment"))
    }
}
