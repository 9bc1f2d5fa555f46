package dradatra.weather.activity.main

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The whole-country and fine-dust pages of the main screen, opened as the user opens them. */
@RunWith(RobolectricTestRunner::class)
class PagesTest {

    @org.junit.After
    fun resetWorkManager() = androidx.work.impl.WorkManagerImpl.setDelegate(null)

    private fun start(intent: Intent? = null): MainActivity {
        // The app gets its WorkManager from App Startup, which Robolectric does not run.
        androidx.work.WorkManager.initialize(org.robolectric.RuntimeEnvironment.getApplication(), androidx.work.Configuration.Builder().setExecutor { }.build())
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.bottomButtons.size() == 4) return activity
            Thread.sleep(25)
        }
        error("The main screen did not finish its start.")
    }

    private inline fun <reified T : Fragment> MainActivity.page(): View {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        return supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.first { it is T }.requireView()
    }

    @Test
    fun bottomButtonsOpenThePagesAndTheirTabsSwitch() {
        val activity = start()
        activity.findViewById<View>(R.id.bottom_button_dust).performClick()
        val dust = activity.page<DustFragment>()
        assertEquals(3, activity.viewPager.currentItem)
        val dustTabs = dust.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(5, dustTabs.tabCount)
        dustTabs.getTabAt(2)!!.select()
        assertEquals(2, dust.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        dustTabs.getTabAt(4)!!.select()
        assertNotNull(activity.page<AdFragment>().findViewById<View>(R.id.ad_view))

        activity.findViewById<View>(R.id.bottom_button_whole_country).performClick()
        val wholeCountry = activity.page<WholeCountryFragment>()
        assertEquals(2, activity.viewPager.currentItem)
        assertTrue(activity.findViewById<View>(R.id.bottom_button_whole_country).isSelected)
        assertEquals(5, wholeCountry.findViewById<TabLayout>(R.id.tab_layout).tabCount)
    }

    @Test
    fun anIntentOpensAWholeCountryTab() {
        val activity = start(Intent(Intent.ACTION_MAIN).putExtra("KEY_WHOLE_COUNTRY", 3))
        val wholeCountry = activity.page<WholeCountryFragment>()
        assertEquals(2, activity.viewPager.currentItem)
        assertEquals(3, wholeCountry.findViewById<ViewPager2>(R.id.view_pager).currentItem)
    }
}
