/*
 * Drives the warnings update end to end. The main screen's warnings tab button or a warning alarm
 * enqueues WarningUpdateWorker, which fetches from WeatherServices. It then stores one row in the
 * warning table, writes warning.png and preliminary.png into filesDir and may post notifications.
 * The tests read these back through stored, bands and the tab's RecyclerView. They wait on runWork
 * with a condition because the work and the UI settle asynchronously.
 */
package dradatra.weather.update

import org.robolectric.Shadows.shadowOf
import dradatra.weather.tools.migrate.AddressUpdater
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.favorite.Favorite
import androidx.core.app.NotificationCompat
import android.app.NotificationManager
import android.Manifest
import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.tabs.TabLayout
import dradatra.weather.R
import dradatra.weather.WeatherServices
import dradatra.weather.activity.MainActivity
import dradatra.weather.activity.main.WarningFragment
import dradatra.weather.activity.main.WholeCountryFragment
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.releaseWorkAndDatabases
import dradatra.weather.runWork
import dradatra.weather.runningWorkManager
import dradatra.weather.startMainActivity
import dradatra.weather.util.database.AlarmUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The warnings, fetched by their worker from the weather services' stand-in (stubs/server): snow.csv
 * has four in effect (the latest 2 hours ago) and a preliminary one, clear.csv none.
 */
@RunWith(RobolectricTestRunner::class)
class WarningUpdateWorkerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun init() {
        runningWorkManager(app)
        // The preferences are committed synchronously before any activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("record_notice_version", 88)
            .putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
    }

    @After
    fun tearDown() = releaseWorkAndDatabases(app)

    // The stored warning's announced time, content and preliminary content.
    private fun stored(): List<Any>? = runBlocking(Dispatchers.IO) {
        // Reads through the raw open helper and returns null when the table has no row. Otherwise
        // it returns the first row's three columns in select order, which the tests destructure
        // and cast.
        WeatherDatabase.getInstance(app).openHelper.readableDatabase.query("SELECT announced_time, content, content_preliminary FROM warning").use {
            if (it.moveToFirst()) listOf(it.getLong(0), it.getString(1), it.getString(2)) else null
        }
    }

    // The colours of the stored map's bands, left to right.
    private fun bands(name: String) = BitmapFactory.decodeFile(File(app.filesDir, name).path).run {
        (0 until width).map { getPixel(it, height / 2) and 0xFFFFFF }.fold(listOf<Int>()) { bands, colour -> if (bands.lastOrNull() == colour) bands else bands + colour }
    }

    // The main screen's warnings tab, opened; its list once it shows a stored warning.
    private fun warningsTab(activity: MainActivity): RecyclerView? {
        val page = activity.supportFragmentManager.fragments.firstOrNull { it is WholeCountryFragment }
        // Selecting only an unselected tab keeps repeated condition checks from selecting it again
        // each time.
        page?.view?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(3)?.takeIf { !it.isSelected }?.select()
        // Returns null until the warning fragment exists and is resumed, so callers must allow for
        // it appearing late.
        return page?.childFragmentManager?.fragments?.firstOrNull { it is WarningFragment && it.isResumed }?.view as RecyclerView?
    }

    /**
     * Position 1 holds the warning texts; position 0 is the row with the update and typhoon
     * buttons.
     */
    private fun RecyclerView.text(id: Int) = findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(id)?.text?.toString()

    // Opens the main screen's warnings tab and taps its update button; the tab's list.
    private fun updateWarningsTab(): RecyclerView {
        val activity = startMainActivity()
        activity.findViewById<View>(R.id.bottom_button_whole_country).performClick()
        lateinit var list: RecyclerView
        // list is assigned inside the condition once position 0 has a view holder, which is also
        // when the condition turns true, so it is set before the click below.
        runWork(app) { warningsTab(activity)?.findViewHolderForAdapterPosition(0)?.also { list = warningsTab(activity)!! } != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.warning_update_button).performClick()
        return list
    }

    @Test
    fun theUpdateButtonFetchesTheWarningsAndTheTabListsThem() {
        val content = "- 대설주의보 : 서울, 경기도\n\n- 한파경보 : 강원도\n\n- 풍랑주의보 : 울릉도.독도"
        WeatherServices("snow.csv").use { services ->
            val list = updateWarningsTab()
            runWork(app) { list.text(R.id.warning_content) == content }
            // Requests are recorded as status, then host and path, so this checks that the
            // preliminary map image was fetched with status 200.
            assertTrue(services.requests.contains("200 www.weather.go.kr/w/repositary/image/wrn/img/preliminary.png"))
            val (announced, _, preliminary) = stored()!!
            // 7,200,000 ms is 2 hours and 10,800,000 ms is 3 hours, so the announced time lies
            // from 2 to under 3 hours before now.
            assertTrue(System.currentTimeMillis() - announced as Long in 7_200_000 until 10_800_000)
            assertTrue("$preliminary", Regex("""\(1\) 건조 예비특보 : \d+월 \d+일 \d\d시 : 부산""").matches(preliminary as String))
            assertEquals(preliminary, list.text(R.id.warning_content_preliminary))
        }
        // The map: a band an area, 주의보 amber and 경보 red; the preliminary map's one area purple.
        assertEquals(listOf(0xFFC107, 0xE53935, 0xFFC107), bands("warning.png"))
        assertEquals(listOf(0x7E57C2), bands("preliminary.png"))
    }

    @Test
    fun withNoWarningsAndNoTyphoonsTheUpdateButtonListsNoneAndHidesTheTyphoonButton() {
        WeatherServices("clear.csv").use { services ->
            val list = updateWarningsTab()
            val workManager = WorkManager.getInstance(app)
            runWork(app) {
                // Both unique works must exist and be finished, since on an empty list all() would
                // be true before anything was enqueued.
                listOf(WarningUpdateWorker::class.java.simpleName, TyphoonUpdateWorker::class.java.simpleName)
                    .all { name -> workManager.getWorkInfosForUniqueWork(name).get().let { it.isNotEmpty() && it.all { work -> work.state.isFinished } } } &&
                    list.text(R.id.warning_content) == "- 없음"
            }
            assertTrue(services.requests.contains("200 www.weather.go.kr/w/hazard/typhoon/report.do"))
            assertEquals("- 없음", list.text(R.id.warning_content_preliminary))
            // With no typhoon reported, the button row hides the typhoon button.
            assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.warning_typhoon_button).visibility)
        }
        // With no warnings, the whole map is one grey band.
        assertEquals(listOf(0xDDDDDD), bands("warning.png"))
    }

    @Test
    fun aWarningAlarmRunsThePeriodicUpdateWhichNotifiesTheFavoritesWarningOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = app.getSystemService(NotificationManager::class.java)
        fun posted() = shadowOf(notifications).allNotifications.map {
            it.extras.getString(NotificationCompat.EXTRA_TITLE) + ": " + it.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)
        }
        // Favorite 1 is in Seoul (서울 종로구), where snow.csv has a snow warning.
        runBlocking(Dispatchers.IO) {
            // Fills the address table so the favorite's addressId 1 resolves.
            AddressUpdater.update(app)
            FavoriteDatabase.getInstance(app).favoriteDao().insert(Favorite().apply { id = 1; addressId = 1; enabled = true })
        }
        fun periodic() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(WarningUpdateWorker.PERIODIC_WORK_NAME).get().single()
        WeatherServices("snow.csv").use {
            // Enables favorite 1's type 3 alarm, which enqueues the periodic warning work.
            runBlocking(Dispatchers.IO) { AlarmUtils.setEnabled(app, 0, 1, 3, true) }
            // Run, stored, and enqueued again for the next hour.
            runWork(app) { stored() != null && periodic().state == WorkInfo.State.ENQUEUED }
            assertEquals(listOf("청운효자동: 대설주의보"), posted())
            // The same warning again is not notified again.
            notifications.cancelAll()
            WarningUpdateWorker.beginUnique(app)
            runWork(app) { WorkManager.getInstance(app).getWorkInfosForUniqueWork(WarningUpdateWorker::class.java.simpleName).get().let { it.isNotEmpty() && it.all { work -> work.state.isFinished } } }
            assertEquals(emptyList<String>(), posted())
        }
        // 3,600,000 ms is one hour, the periodic warning work's repeat interval.
        assertEquals(3_600_000L, periodic().periodicityInfo!!.repeatIntervalMillis)
        assertTrue(stored()!![1].toString().startsWith("- 대설주의보 : 서울, 경기도"))
    }
}
