/*
 * Writes image frames with putImageFiles, under the same prefixes the update workers use, then
 * opens the radar, satellite and dust image tabs and waits for their time label. store returns the
 * frame times so each test can format the label it expects with ANNOUNCED_TIME_FORMAT or a KST
 * date format. openTab presses a bottom button and selects a tab inside the page that hosts the
 * wanted fragment type. It polls until that fragment is resumed and its time text passes a check.
 * pickScope opens a tab's scope dialog and clicks one row, after which openTab is called again to
 * wait for the reload.
 */
package dradatra.weather.activity.main

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.android.material.tabs.TabLayout
import dradatra.library.tools.getKstCalendar
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.constant.ANNOUNCED_TIME_FORMAT
import dradatra.weather.constant.DUST_IMAGE_FILE_NAME_PREFIXES
import dradatra.weather.constant.RADAR_IMAGE_FILE_NAME_PREFIXES
import dradatra.weather.constant.SATELLITE_IMAGE_FILE_NAME_PREFIXES
import dradatra.weather.database.weather.pojo.Image
import dradatra.weather.util.putImageFiles
import java.util.Calendar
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
import org.robolectric.shadows.ShadowDialog

/** Images stored as the update workers store them show on the radar and dust image tabs. */
@RunWith(RobolectricTestRunner::class)
class ImageTabsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every test gets a WorkManager whose executor drops work, so enqueued updates can be counted
     * but never run.
     */
    @Before
    fun initWorkManager() = WorkManager.initialize(app, Configuration.Builder().setExecutor { }.build())

    @After
    fun resetWorkManager() = WorkManagerImpl.setDelegate(null)

    /** Frames [minutes] apart, the last one [minutesAgo] before now, written as the workers write them. */
    private fun store(prefix: String, count: Int, minutesAgo: Int, minutes: Int = 10): List<Calendar> {
        // Seconds and milliseconds are zeroed so the formatted times match the labels. For count
        // 3, minutesAgo 5, minutes 10 the offsets are −25, −15 and −5 minutes; a negative
        // minutesAgo puts frames in the future.
        val times = List(count) { getKstCalendar().apply { set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0); add(Calendar.MINUTE, -minutesAgo - (count - 1 - it) * minutes) } }
        // A tiny blank bitmap is enough because only the stored times are checked.
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        putImageFiles(app, times.map { Image(bitmap, it) }, prefix, Bitmap.CompressFormat.PNG)
        return times
    }

    /** Opens the bottom button's page and its tab, and waits until the tab's time text satisfies [done]. */
    private inline fun <reified T : Fragment> openTab(activity: MainActivity, bottomButton: Int, tab: Int, done: (TextView) -> Boolean): View {
        // The bottom button is clicked once; the loop below selects the tab and waits.
        activity.findViewById<View>(bottomButton).performClick()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // Both the top-level pages and their direct children are searched, since the image
            // tabs sit one level down.
            val pages = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            // Selects the tab only while it is not yet selected, on the page whose children
            // include a fragment of type T.
            pages.firstOrNull { page -> page.childFragmentManager.fragments.any { it is T } }?.view
                ?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(tab)?.takeIf { !it.isSelected }?.select()
            // Only a resumed T counts, so a fragment the pager keeps for another tab is not taken
            // for the visible one.
            val view = pages.firstOrNull { it is T && it.isResumed }?.view
            if (view != null && done(view.findViewById(R.id.image_time))) return view
            Thread.sleep(25)
        }
        error("The tab did not show its images.")
    }

    /**
     * Built with an ACTION_MAIN intent rather than the default one.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()

    private fun radarWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("RadarUpdateWorker").get()

    @Test
    fun theRadarTabShowsTheStoredFramesAndItsButtonRequestsAnUpdate() {
        // Three frames at −25, −15 and −5 minutes; the tab is expected to show the middle one, and
        // the seek bar spans positions 0 to 2.
        val times = store(RADAR_IMAGE_FILE_NAME_PREFIXES.getValue(0), 3, 5)
        val expected = ANNOUNCED_TIME_FORMAT.format(times[1].time)
        val view = openTab<RadarFragment>(start(), R.id.bottom_button_whole_country, 1) { it.text == expected }

        assertEquals(2, view.findViewById<SeekBar>(R.id.image_seek_bar).max)
        // Fresh frames need no update on resume; the button asks for one.
        assertTrue(radarWork().isEmpty())
        view.findViewById<View>(R.id.image_update_button).performClick()
        assertEquals(1, radarWork().size)
    }

    /** Picks row [row] of the scope dialog that the tab's scope button opens. */
    private fun pickScope(view: View, row: Int) {
        view.findViewById<View>(R.id.image_scope_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The row's view comes from the dialog's adapter so the click carries a real item view,
        // position and id.
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
    }

    @Test
    fun aScopePickedInTheDialogReloadsTheRadarTab() {
        store(RADAR_IMAGE_FILE_NAME_PREFIXES.getValue(0), 2, 5)
        // Two frames 20 and 30 minutes ahead under the third radar prefix; row 2 of the dialog
        // picks that scope.
        val predicted = store(RADAR_IMAGE_FILE_NAME_PREFIXES.getValue(2), 2, -30)
        val activity = start()
        pickScope(openTab<RadarFragment>(activity, R.id.bottom_button_whole_country, 1) { it.text.isNotEmpty() }, 2)
        // The short-term prediction opens at its first frame.
        val expected = ANNOUNCED_TIME_FORMAT.format(predicted[0].time)
        openTab<RadarFragment>(activity, R.id.bottom_button_whole_country, 1) { it.text == expected }
    }

    @Test
    fun aSatelliteScopeShowsItsOwnFrameAtTheSameSeekPosition() {
        store(SATELLITE_IMAGE_FILE_NAME_PREFIXES.getValue(0), 2, 5)
        // Two frames 30 and 20 minutes ago under the second satellite prefix; after row 1 is
        // picked, the later one is expected.
        val asia = store(SATELLITE_IMAGE_FILE_NAME_PREFIXES.getValue(1), 2, 20)
        val activity = start()
        pickScope(openTab<SatelliteFragment>(activity, R.id.bottom_button_whole_country, 2) { it.text.isNotEmpty() }, 1)
        val expected = ANNOUNCED_TIME_FORMAT.format(asia[1].time)
        openTab<SatelliteFragment>(activity, R.id.bottom_button_whole_country, 2) { it.text == expected }
    }

    @Test
    fun theDustImageTabShowsTheStoredPm10Forecast() {
        // Four hourly frames at −120, −60, 0 and +60 minutes, so times[2] is the frame at the
        // current minute.
        val times = store(DUST_IMAGE_FILE_NAME_PREFIXES.getValue(0), 4, -60, 60)
        // The dust tab's label is the date and time, two spaces, and the PM10 name in parentheses.
        val expected = dradatra.library.tools.kstDateFormat("yyyy-MM-dd HH:mm").format(times[2].time) + "  (" + app.getString(R.string.pm10) + ")"
        openTab<DustImageFragment>(start(), R.id.bottom_button_dust, 2) { it.text == expected }
    }
}
