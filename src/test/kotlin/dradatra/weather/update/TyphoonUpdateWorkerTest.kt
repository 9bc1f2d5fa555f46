/*
 * Starts the main screen with one favorite and setting_lab_main_alert on, then waits until five
 * typhoon rows are stored. It then walks to the whole-country page's warnings tab and taps its
 * update button and then its typhoon button. It checks that the list scrolls to the first
 * typhoon's entry. Once the screen steps are done, it checks the stored rows field by field and
 * checks each typhoon's track image by its centre colour.
 */
package dradatra.weather.update

import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import dradatra.library.tools.getKstCalendar
import dradatra.weather.R
import dradatra.weather.WeatherServices
import dradatra.weather.activity.MainActivity
import dradatra.weather.activity.main.WarningFragment
import dradatra.weather.activity.main.WholeCountryFragment
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.releaseWorkAndDatabases
import dradatra.weather.runWork
import dradatra.weather.runningWorkManager
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The typhoons, fetched by their worker from the weather services' stand-in (stubs/server,
 * snow.csv: typhoon 27 with three positions and tropical depression 28 with two, announced 3 hours
 * ago, on two tabs of the report).
 */
@RunWith(RobolectricTestRunner::class)
class TyphoonUpdateWorkerTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = releaseWorkAndDatabases(app)

    // Order, name, time, intensity, pressure, wind speed and movement speed of each stored row.
    private fun stored(): List<String> = runBlocking(Dispatchers.IO) {
        // The seven columns are joined with commas, so later assertions split on commas: fields 0
        // and 1 are order and name, field 2 the time text, fields 3 to 6 intensity, pressure, wind
        // speed and movement speed.
        WeatherDatabase.getInstance(app).openHelper.readableDatabase
            .query("SELECT `order`, name, time, intensity, pressure, wind_speed, movement_speed FROM typhoon ORDER BY id").use { cursor ->
                List(cursor.count) { cursor.moveToPosition(it); (0 until 7).joinToString(",") { column -> cursor.getString(column) } }
            }
    }

    /**
     * Masking with 0xFFFFFF drops the alpha byte, so the pixel compares with a plain RGB literal
     * such as 0x5E35B1.
     */
    private fun colour(name: String) = BitmapFactory.decodeFile(File(app.filesDir, name).path).run { getPixel(width / 2, height / 2) and 0xFFFFFF }

    @Test
    fun theLabStripFetchesTheTyphoonsAndTheWarningsTabsTyphoonButtonShowsThem() {
        runningWorkManager(app)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("record_notice_version", 88).putBoolean("setting_lab_main_alert", true)
            .putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
        runBlocking(Dispatchers.IO) {
            FavoriteDatabase.getInstance(app).favoriteDao().insert(Favorite().apply { id = 1; addressId = 14; enabled = true })
        }
        // The year is taken three hours back, at the announcement time, so a run at 01:00 on 1
        // January still expects the previous year in the order column and the file names.
        val year = getKstCalendar().apply { add(Calendar.HOUR_OF_DAY, -3) }.get(Calendar.YEAR)
        WeatherServices("snow.csv").use { services ->
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Five rows are the three positions of one typhoon and the two of the other.
            runWork(app) { stored().size == 5 }
            // The report shows the first tab; the second is fetched by its index.
            assertTrue(services.requests.contains("200 www.weather.go.kr/w/hazard/typhoon/report.do?tIdx=1"))

            // The warnings tab, whose list shows once its update button fetched the warnings.
            activity.findViewById<View>(R.id.bottom_button_whole_country).performClick()
            // lateinit because the list is found only inside the wait loop; header() returns null
            // until row 0 has a laid-out holder.
            lateinit var list: RecyclerView
            fun header() = list.findViewHolderForAdapterPosition(0)?.itemView
            // Each pass finds the page again and selects tab 3 if it is not selected; the loop
            // ends once the resumed warnings fragment's list has laid out row 0.
            runWork(app) {
                val page = activity.supportFragmentManager.fragments.firstOrNull { it is WholeCountryFragment }
                page?.view?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(3)?.takeIf { !it.isSelected }?.select()
                (page?.childFragmentManager?.fragments?.firstOrNull { it is WarningFragment && it.isResumed }?.view as RecyclerView?)?.also { list = it }
                    ?.findViewHolderForAdapterPosition(0) != null
            }
            header()!!.findViewById<View>(R.id.warning_update_button).performClick()
            // The wait ends when the typhoon button becomes visible after the update has run.
            runWork(app) { header()?.findViewById<View>(R.id.warning_typhoon_button)?.visibility == View.VISIBLE }
            // The typhoon button scrolls the list to the first typhoon's track image.
            header()!!.findViewById<View>(R.id.warning_typhoon_button).performClick()
            // The scroll has happened once the first visible position moves past the header at
            // position 0.
            runWork(app) { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0 }
            val first = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            // The first visible row is checked both by its view type and by the typhoon name in
            // its text.
            assertEquals(2, list.adapter!!.getItemViewType(first))
            assertEquals("27호 태풍 파북", list.findViewHolderForAdapterPosition(first)!!.itemView.findViewById<TextView>(R.id.typhoon_name).text.toString())
        }
        // The order column is the announcement year followed by the number, so for year Y the rows
        // read "Y27,27호 태풍 파북" three times, then "Y28TD,28호 열대저압부" twice.
        assertEquals(List(3) { "${year}27,27호 태풍 파북" } + List(2) { "${year}28TD,28호 열대저압부" }, stored().map { it.split(",").take(2).joinToString(",") })
        // drop(3) skips order, name and time, leaving intensity, pressure, wind speed and movement
        // speed.
        assertEquals(listOf("중,975,32,18", "강,965,37,20", "강,960,39,22", "-,1002,15,25", "-,1000,17,24"), stored().map { it.split(",").drop(3).joinToString(",") })
        // The time text varies with the clock, so only its shape is checked: a day number with 일,
        // a two-digit hour with 시, then 현재 or 예상.
        assertTrue(stored().all { Regex("""\d+일 \d\d시 (현재|예상)""").matches(it.split(",")[2]) })
        // The image file name is typhoon_ followed by the order column, so each typhoon's track is
        // checked by its own file.
        assertEquals(0x5E35B1, colour("typhoon_${year}27.png"))
        assertEquals(0x26A69A, colour("typhoon_${year}28TD.png"))
    }
}
