package dradatra.weather.tools.ad

import android.os.Looper
import android.view.ViewGroup
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The main screen's bottom banner: the library's banners, tried in order on the ad services' stand-ins. */
@RunWith(RobolectricTestRunner::class)
class BannerAdTest {

    private val context = RuntimeEnvironment.getApplication()

    // The start enqueues the periodic update; the executor drops work so no worker runs.
    @Before
    fun initWorkManager() {
        // The app-update check (a store page) counts as just done, so no test reaches the network.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
        WorkManager.initialize(context, Configuration.Builder().setExecutor { }.setTaskExecutor(Executors.newSingleThreadExecutor()).build())
    }

    @After
    fun tearDown() = WorkManagerImpl.setDelegate(null)

    @Test
    fun eachBannerFailsInTurnAndTheLayoutWraps() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val adLayout = activity.findViewById<ViewGroup>(R.id.ad_layout)
        repeat(100) { if (adLayout.childCount < 4) shadowOf(Looper.getMainLooper()).idle() }

        // A banner adds its view as it loads, after the one before it failed; each logged its failure.
        assertEquals(
            listOf(com.google.android.gms.ads.AdView::class.java, com.kakao.adfit.ads.banner.BannerAdView::class.java,
                com.fsn.cauly.CaulyAdView::class.java, com.skplanet.tad.AdView::class.java),
            (0 until adLayout.childCount).map { adLayout.getChildAt(it).javaClass })
        val failed = ShadowLog.getLogs().filter { "failed to load" in it.msg || it.msg.startsWith("onAdFailed()") }.map { it.tag }
        assertEquals(listOf("PredefinedBannerAdmob", "PredefinedBannerAdfit", "PredefinedBannerCauly", "PredefinedBannerDawinClick"), failed)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, adLayout.layoutParams.height)
    }
}
