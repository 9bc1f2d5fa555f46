package dradatra.weather.update

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import androidx.work.WorkQuery
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.tabs.TabLayout
import dradatra.library.tools.getKstCalendar
import dradatra.weather.R
import dradatra.weather.WeatherServices
import dradatra.weather.activity.MainActivity
import dradatra.weather.activity.main.RadarFragment
import dradatra.weather.activity.main.SatelliteFragment
import dradatra.weather.constant.ANNOUNCED_TIME_FORMAT
import dradatra.weather.constant.RADAR_IMAGE_FILE_NAME_PREFIXES
import dradatra.weather.database.weather.pojo.Image
import dradatra.weather.releaseWorkAndDatabases
import dradatra.weather.runWork
import dradatra.weather.runningWorkManager
import dradatra.weather.startMainActivity
import dradatra.weather.util.putImageFiles
import java.io.File
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The radar and satellite frames, fetched by their workers from the weather services' stand-in
 * (stubs/server, clear.csv: HSR frames 15 to 0 minutes ago, the 480 km scope 30 to 0, the
 * prediction's 7 frames up to now; satellite frames 20 to 0 minutes ago, the whole disc 40 to 0).
 */
@RunWith(RobolectricTestRunner::class)
class RadarSatelliteUpdateWorkerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        runningWorkManager(app)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("record_notice_version", 88)
            .putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
    }

    @After
    fun tearDown() = releaseWorkAndDatabases(app)

    // The middle colours of the stored frames whose names start with [prefix] and end with [extension].
    private fun colours(prefix: String, extension: String = ".png") = app.filesDir.listFiles { _, name -> name.startsWith(prefix) && name.endsWith(extension) }!!
        .map { BitmapFactory.decodeFile(it.path).run { getPixel(width / 2, height / 2) } }

    // The time text of a frame [minutesAgo] before the latest five-minute mark.
    private fun label(minutesAgo: Int) = ANNOUNCED_TIME_FORMAT.format(getKstCalendar().apply { add(Calendar.MINUTE, -get(Calendar.MINUTE) % 5 - minutesAgo) }.time)

    /** Runs the work with the whole-country page's tab [tab] selected until it shows the frame [minutesAgo]. */
    private inline fun <reified T : Fragment> shown(activity: MainActivity, tab: Int, minutesAgo: Int): View {
        val labels = setOf(label(minutesAgo))
        var view: View? = null
        runWork(app) {
            val pages = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            pages.firstOrNull { page -> page.childFragmentManager.fragments.any { it is T } }?.view
                ?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(tab)?.takeIf { !it.isSelected }?.select()
            view = pages.firstOrNull { it is T && it.isResumed }?.view
            view?.findViewById<TextView>(R.id.image_time)?.text.toString() in labels + label(minutesAgo)
        }
        return view!!
    }

    /** Picks row [row] of the tab's scope dialog, then presses the tab's update button. */
    private fun pickScopeAndUpdate(view: View, row: Int) {
        view.findViewById<View>(R.id.image_scope_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        shadowOf(Looper.getMainLooper()).idle()
        // An update still running would keep the button's request from being enqueued.
        runWork(app) {
            WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)).get()
                .none { it.periodicityInfo == null }
        }
        view.findViewById<View>(R.id.image_update_button).performClick()
    }

    @Test
    fun theRadarTabFetchesEachScopeItOffersAndShowsTheFrameAtItsSeekPosition() {
        WeatherServices("clear.csv").use { services ->
            val activity = startMainActivity()
            activity.findViewById<View>(R.id.bottom_button_whole_country).performClick()
            // Opened without frames, the tab fetches the HSR scope and shows its second frame.
            var view = shown<RadarFragment>(activity, 1, 10)
            // The 480 km scope, again at its second frame; the prediction at its first, an hour
            // before its time.
            pickScopeAndUpdate(view, 1)
            view = shown<RadarFragment>(activity, 1, 20)
            pickScopeAndUpdate(view, 2)
            shown<RadarFragment>(activity, 1, 60)
            assertTrue(services.requests.any { it.startsWith("200 data.kma.go.kr/cmmn/mapUtl/initMap9.do?fileNo=https://www.weather.go.kr/") })
        }
        assertEquals(listOf(4, 4, 7), listOf(0, 1, 2).map { colours(RADAR_IMAGE_FILE_NAME_PREFIXES.getValue(it)).distinct().size })
    }

    @Test
    fun theSatelliteTabFetchesItsScopeAndAfterAScopeChangeTheNewOne() {
        WeatherServices("clear.csv").use { services ->
            val activity = startMainActivity()
            activity.findViewById<View>(R.id.bottom_button_whole_country).performClick()
            pickScopeAndUpdate(shown<SatelliteFragment>(activity, 2, 10), 2)
            shown<SatelliteFragment>(activity, 2, 20)
            assertTrue(services.requests.any { it.startsWith("200 www.weather.go.kr/w/wnuri-img/rest/sat/images/gk2a.do?data=ir105&area=fd020ge") })
        }
        // The Korean peninsula's frames are stored as JPEG, the whole disc's as PNG.
        assertEquals(3, colours("satellite_korean_peninsular_", ".jpg").distinct().size)
        assertEquals(3, colours("satellite_earth_").distinct().size)
    }

    /**
     * A data file without radar frames: radar.do answers 404, the hub, whose addresses no file
     * defines, lists nothing, and the work fails with the stored frames kept.
     */
    @Test
    fun withoutRadarFramesTheWorkFailsAndKeepsTheStoredFrames() {
        putImageFiles(app, listOf(Image(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), getKstCalendar())), "radar_hsr_", Bitmap.CompressFormat.PNG)
        val data = File.createTempFile("no-radar", ".csv").apply { writeText("# no radar frames\n"); deleteOnExit() }
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork(RadarUpdateWorker.TAG).get().singleOrNull() }
        WeatherServices(data.path).use { services ->
            RadarUpdateWorker.beginUnique(app, false)
            runWork(app) { work()?.state?.isFinished == true }
            runWork(app) { services.requests.any { "radar.do" in it } }
            assertEquals(listOf("404 www.weather.go.kr/w/weather/radar.do?scope=SFC-HSR"), services.requests.filter { "radar" in it || "apihub" in it })
        }
        assertEquals(WorkInfo.State.FAILED, work()?.state)
        assertEquals(1, app.filesDir.list { _, name -> name.startsWith("radar_hsr_") }!!.size)
    }
}
