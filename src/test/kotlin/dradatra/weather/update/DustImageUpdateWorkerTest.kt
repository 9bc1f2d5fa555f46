/*
 * Opens the main screen, switches to the fine-dust page and its image tab, and pumps the work
 * until the image fragment shows a time label. It then checks the frames the worker wrote to the
 * files directory. Preferences are committed before the activity starts. The label is checked
 * against values computed before and after the wait. Each stored frame is judged by its centre
 * pixel, and the test counts distinct colours per file prefix.
 */
package dradatra.weather.update

import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.google.android.material.tabs.TabLayout
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.kstDateFormat
import dradatra.weather.R
import dradatra.weather.WeatherServices
import dradatra.weather.activity.MainActivity
import dradatra.weather.activity.main.DustImageFragment
import dradatra.weather.releaseWorkAndDatabases
import dradatra.weather.runWork
import dradatra.weather.runningWorkManager
import dradatra.weather.startMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The fine-dust model frames, fetched by their worker from the weather services' stand-in
 * (stubs/server, clear.csv: PM10 in 6 colours and PM2.5 in 5, announced 3 hours ago).
 */
@RunWith(RobolectricTestRunner::class)
class DustImageUpdateWorkerTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = releaseWorkAndDatabases(app)

    // The middle colour of each stored frame of [prefix].
    private fun colours(prefix: String) = app.filesDir.listFiles { _, name -> name.startsWith(prefix) }!!
        .map { BitmapFactory.decodeFile(it.path).run { getPixel(width / 2, height / 2) } }

    @Test
    fun theImageTabFetchesTheModelFramesAndShowsTheOneAtItsSeekPosition() {
        runningWorkManager(app)
        // commit() writes synchronously, so the values are in place before startMainActivity reads
        // them on the first launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("record_notice_version", 88)
            .putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
        // The tab opens at its third frame, 3 hours after the announcement (the current hour).
        fun label() = kstDateFormat("yyyy-MM-dd HH:00").format(getKstCalendar().time) + "  (" + app.getString(R.string.pm10) + ")"
        // The label is computed once before the wait and again in the assertion, so a clock
        // passing the hour while work runs still matches one of them.
        val hour = label()
        var shown: CharSequence? = null
        WeatherServices("clear.csv").use { services ->
            val activity = startMainActivity()
            activity.findViewById<View>(R.id.bottom_button_dust).performClick()
            runWork(app) {
                // The search covers the top-level fragments and one level of their children.
                val pages = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
                // Each pass selects tab 2 only if it is not already selected, since the page may
                // not exist yet on early passes.
                pages.firstOrNull { page -> page.childFragmentManager.fragments.any { it is DustImageFragment } }?.view
                    ?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(2)?.takeIf { !it.isSelected }?.select()
                // Only a resumed fragment counts, so an image fragment that is not in front cannot
                // supply the text.
                shown = pages.firstOrNull { it is DustImageFragment && it.isResumed }?.view?.findViewById<TextView>(R.id.image_time)?.text
                !shown.isNullOrEmpty()
            }
            assertTrue(services.requests.contains("200 m.airkorea.or.kr/air/forecast/model/pm25.gif"))
        }
        // The shown text doubles as the failure message, so a mismatch reports what was actually
        // displayed.
        assertTrue("$shown", shown.toString() in setOf(hour, label()))
        // Six distinct centre colours mean that frames in each of the data's six colours were
        // stored and decoded; a missing or unreadable frame lowers the count.
        assertEquals(6, colours("pm10_model_").distinct().size)
        assertEquals(5, colours("pm25_model_").distinct().size)
    }
}
