/*
 * Stores rows in weather.db, opens MainActivity, presses a bottom button, selects a tab, then
 * waits until that tab's fragment shows the expected text. On each round, showsOnTab searches the
 * top-level fragments and their children, selects the tab on the WholeCountryFragment or
 * DustFragment page if it is not selected yet, and looks for the text in the view tree of the
 * fragment of type T.
 */
package dradatra.weather.activity.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.toCalendar
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.Dust
import dradatra.weather.database.weather.DustForecast
import dradatra.weather.database.weather.DustForecastLevel
import dradatra.weather.database.weather.Warning
import dradatra.weather.database.weather.WeatherDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What weather.db holds shows on the whole-country and fine-dust tabs, opened as the user opens them. */
@RunWith(RobolectricTestRunner::class)
class CountryDustTabsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Collects the text of every TextView under the view, depth first. Views that hold no text add
     * nothing.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    /** Opens the bottom button's page, selects the tab and waits until the tab shows [text]. */
    private inline fun <reified T : Fragment> showsOnTab(bottomButton: Int, tab: Int, text: String): Boolean {
        // A fresh main screen is built for each call, so it reads whatever the test stored just
        // before.
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        activity.findViewById<View>(bottomButton).performClick()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // Looks one level into child fragments, where the tabbed pages are hosted.
            val pages = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            pages.firstOrNull { it is WholeCountryFragment || it is DustFragment }?.view
                ?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(tab)?.takeIf { !it.isSelected }?.select()
            val view = pages.firstOrNull { it is T }?.view
            // A substring match, so the expected text can sit inside a longer label.
            if (view != null && texts(view).any { text in it }) return true
            Thread.sleep(25)
        }
        // Returns false after 200 rounds (about five seconds), which makes the test's assertTrue
        // fail.
        return false
    }

    @Test
    fun aStoredWarningShowsOnTheWarningsTab() {
        runBlocking(Dispatchers.IO) {
            val now = getKstCalendar()
            // The current time is used for each of the warning's three time fields.
            WeatherDatabase.getInstance(app).warningDao().insert(Warning(1, now, now, now, "호우주의보 발표", "예비특보 없음"))
        }
        assertTrue(showsOnTab<WarningFragment>(R.id.bottom_button_whole_country, 3, "호우주의보 발표"))
    }

    @Test
    fun aStoredDustForecastShowsOnTheForecastTab() {
        // Today with the time part dropped, so the forecast row's dates fall on today's date.
        val today = getKstCalendar().copyUntilDate()
        runBlocking(Dispatchers.IO) {
            FavoriteDatabase.getInstance(app).favoriteDao().insert(Favorite().apply { id = 1; addressId = 1; enabled = true })
            val database = WeatherDatabase.getInstance(app)
            database.dustForecastDao().insert(listOf(DustForecast(0, 1, today, today, "○ [미세먼지] 서울 '보통'", null)))
            database.DustForecastLevelDao().insert(listOf(DustForecastLevel(0, 1, today, "서울", "보통")))
        }
        assertTrue(showsOnTab<DustForecastFragment>(R.id.bottom_button_dust, 1, "서울 '보통'"))
    }

    @Test
    fun aStoredDustFigureShowsOnTheFiguresTab() {
        runBlocking(Dispatchers.IO) {
            FavoriteDatabase.getInstance(app).favoriteDao().insert(Favorite().apply { id = 1; addressId = 1; enabled = true })
            WeatherDatabase.getInstance(app).dustDao()
                .set(listOf(Dust(0, 1, 1_700_000_000_000L.toCalendar(), 87, 20, 0.03f, 0.02f, 0.4f, 0.003f)))
        }
        // Tab 0 holds the figures, and the 87 stored above must appear there.
        assertTrue(showsOnTab<DustFigureFragment>(R.id.bottom_button_dust, 0, "87"))
    }
}
