package dradatra.weather.update

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.tabs.TabLayout
import dradatra.weather.R
import dradatra.weather.WeatherServices
import dradatra.weather.activity.MainActivity
import dradatra.weather.activity.main.DustForecastFragment
import dradatra.weather.activity.main.DustFragment
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.releaseWorkAndDatabases
import dradatra.weather.runWork
import dradatra.weather.runningWorkManagerWithAddresses
import dradatra.weather.tools.migrate.AddressUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The daily and weekly dust forecasts from the forecast tab's update button, through the real
 * WorkManager and workers, against the weather services' stand-in (airkorea's PC pages; the open
 * API, whose key the app does not hold, is not reached) to weather.db and the tab. Address 14 is in
 * Busan (region 부산), address 1 in Seoul (서울).
 */
@RunWith(RobolectricTestRunner::class)
// A tall screen, so the whole forecast list is laid out.
@Config(qualifiers = "h2000dp")
class DustForecastUpdateWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val workManager get() = WorkManager.getInstance(app)
    private var activity: ActivityController<MainActivity>? = null

    @Before
    fun init() {
        runningWorkManagerWithAddresses(app)
    }

    @After
    fun tearDown() {
        // The screen's work ends with it.
        activity?.pause()?.stop()?.destroy()
        releaseWorkAndDatabases(app)
    }

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    private fun column(sql: String): List<String> = runBlocking(Dispatchers.IO) {
        WeatherDatabase.getInstance(app).openHelper.readableDatabase.query(sql).use { cursor -> List(cursor.count) { cursor.moveToPosition(it); cursor.getString(0) } }
    }

    private fun state(worker: String) = workManager.getWorkInfosForUniqueWork(worker).get().singleOrNull()?.state

    /** The favorite's main screen on the fine-dust page's forecast tab, whose view [tab] gives. */
    private fun forecastTab(addressId: Int): () -> View? {
        runBlocking(Dispatchers.IO) {
            FavoriteDatabase.getInstance(app).favoriteDao().insert(Favorite().apply { id = 1; this.addressId = addressId; enabled = true })
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { this.activity = it }.get()
        activity.findViewById<View>(R.id.bottom_button_dust).performClick()
        return {
            val pages = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            pages.firstOrNull { it is DustFragment }?.view?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(1)?.takeIf { !it.isSelected }?.select()
            pages.firstOrNull { it is DustForecastFragment }?.view
        }
    }

    /** Taps the tab's update button and runs the work until both forecast updates ended and the tab's texts are [shown]. */
    private fun update(tab: () -> View?, shown: (List<String>) -> Boolean): List<String> {
        runWork(app) { tab()?.findViewById<View>(R.id.dust_forecast_update_button) != null }
        tab()!!.findViewById<View>(R.id.dust_forecast_update_button).performClick()
        runWork(app) { state(DustForecastUpdateWorker.TAG)?.isFinished == true && state(DustForecastWeeklyUpdateWorker.TAG)?.isFinished == true }
        assertEquals(WorkInfo.State.SUCCEEDED, state(DustForecastUpdateWorker.TAG))
        assertEquals(WorkInfo.State.SUCCEEDED, state(DustForecastWeeklyUpdateWorker.TAG))
        runWork(app) { shown(texts(tab()!!)) }
        return texts(tab()!!)
    }

    @Test
    fun theUpdateButtonStoresAndShowsTodaysAndTomorrowsForecast() {
        WeatherServices("clear.csv").use { services ->
            val tab = forecastTab(14)
            update(tab) { texts -> texts.any { "전 권역이 '좋음'으로 예상됩니다." in it } && texts.any { "(원인) 북서풍이 불어 대기 상태가 청정하겠습니다." in it } }
            assertTrue(services.requests.contains("200 www.airkorea.or.kr/web/dustForecast?pMENU_NO=113"))
        }
        // Each day's text and cause, and each region's PM10 and PM2.5 grades (O3 from April 15 to October 15).
        assertTrue("[미세먼지] 전 권역이 '좋음'∼'보통'으로 예상됩니다." in column("SELECT forecast FROM dust_forecast"))
        assertTrue("[미세먼지] 원활한 대기 확산으로 대기 상태가 대체로 청정할 것으로 예상됩니다." in column("SELECT cause FROM dust_forecast"))
        assertEquals(listOf("보통", "보통", "좋음", "좋음", "좋음", "좋음"),
            column("SELECT state FROM dust_forecast_level WHERE location = '서울' AND air_pollution_substance < 2 AND date % 60000 = 0 ORDER BY date, air_pollution_substance"))
        assertEquals(19 * 6, column("SELECT state FROM dust_forecast_level WHERE air_pollution_substance < 2 AND date % 60000 = 0").size)
    }

    @Test
    fun theUpdateButtonStoresAndShowsTheWeeklyForecast() {
        WeatherServices("snow.csv").use { services ->
            val tab = forecastTab(1)
            // The weekly part: Seoul's grades of the days after the daily forecast's, and the weekly text.
            val weekly = listOf("주간", "높음", "높음", "낮음", "낮음")
            val texts = update(tab) { texts -> texts.filter { it in weekly } == weekly }
            assertTrue(texts.any { "대기 정체가 이어져 수도권은 '높음', 그 밖의 권역은 '낮음'으로 예상됩니다." in it })
            assertTrue(services.requests.contains("200 www.airkorea.or.kr/web/dustForecastWeek?pMENU_NO=193"))
        }
        // Weekly rows carry second 1 in their date.
        assertEquals(listOf("[주간예보] 대기 정체가 이어져 수도권은 '높음', 그 밖의 권역은 '낮음'으로 예상됩니다."),
            column("SELECT forecast FROM dust_forecast WHERE date % 60000 = 1000"))
        assertEquals(listOf("높음", "높음", "낮음", "낮음"), column("SELECT state FROM dust_forecast_level WHERE location = '경기북부' AND date % 60000 = 1000 ORDER BY date"))
    }

    @Test
    fun aTapWhileBothForecastsAreCurrentStartsNoUpdate() {
        WeatherServices("clear.csv").use { services ->
            val tab = forecastTab(14)
            update(tab) { texts -> texts.any { "북서풍이 불어 대기 상태가 청정하겠습니다." in it } }
            val requests = services.requests.count { "airkorea" in it }
            tab()!!.findViewById<View>(R.id.dust_forecast_update_button).performClick()
            runWork(app) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.this_is_the_latest_data) }
            assertEquals(requests, services.requests.count { "airkorea" in it })
        }
    }
}
