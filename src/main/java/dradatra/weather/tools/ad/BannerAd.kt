/*
 * Hands the screen's ad layout to BannerAdLoader with four banner sources in a fixed order, each
 * given the activity's lifecycle. A later source is tried only after the ones before it fail.
 */
package dradatra.weather.tools.ad

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import dradatra.library.ad.banner.BannerAdLoader
import dradatra.library.ad.banner.PredefinedBannerAdfit
import dradatra.library.ad.banner.PredefinedBannerAdmob
import dradatra.library.ad.banner.PredefinedBannerCauly
import dradatra.library.ad.banner.PredefinedBannerDawinClick
import dradatra.weather.R

/** The banner at the bottom of a screen (R.id.ad_layout): the library's banners, loaded in order. */
object BannerAd {
    fun register(activity: AppCompatActivity) {
        // Screens whose layout has no ad_layout view return here without loading anything.
        val adLayout = activity.findViewById<ViewGroup>(R.id.ad_layout) ?: return
        val lifecycle = activity.lifecycle
        // When all four fail, loadInOrder sets the layout's height to wrap its content.
        BannerAdLoader.loadInOrder(adLayout, listOf(
            PredefinedBannerAdmob(activity, lifecycle, adLayout, "YOUR_BANNER_AD_UNIT_ID"),
            PredefinedBannerAdfit(lifecycle, adLayout, "YOUR_ADFIT_CLIENT_ID"),
            PredefinedBannerCauly(activity, lifecycle, adLayout, "YOUR_CAULY_APP_CODE"),
            PredefinedBannerDawinClick(activity, lifecycle, adLayout, "YOUR_TAD_CLIENT_ID")
        ))
    }
}
