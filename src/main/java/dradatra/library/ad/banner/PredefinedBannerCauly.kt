/*
 * Loads a Cauly banner into a container and reports the result through a BannerAdLoaderCallback.
 * It does not use PredefinedBannerObserver; its own lifecycle observer only destroys the view on
 * destroy, with no pause or resume handling. load sets the container height from the AdMob
 * adaptive size so this banner takes the same space as the AdMob one, then builds the view with
 * its ad info and listener and attaches it.
 */
package dradatra.library.ad.banner

import android.util.TypedValue
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.fsn.cauly.CaulyAdInfoBuilder
import com.fsn.cauly.CaulyAdView
import com.fsn.cauly.CaulyAdViewListener

import dradatra.library.tools.Log

/** Cauly Banner AD */
class PredefinedBannerCauly(
    private val activity: AppCompatActivity,
    lifecycle: Lifecycle,
    private val adLayout: ViewGroup,
    private val adId: String
) : BannerAd {

    private val log = Log("PredefinedBannerCauly")

    /**
     * Holds a CaulyAdView after load; the destroy observer casts it back and does nothing while it
     * is still null.
     */
    var adView: ViewGroup? = null

    init {
        lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    (adView as CaulyAdView?)?.destroy()
                }
            }
        )
    }

    override fun load(o: BannerAdLoaderCallback) {
        var t1 = System.currentTimeMillis()

        log.i("APP_LOADING", "being to load")

        // Height comes from PredefinedBannerAdmob.adSize, converted from dp to pixels and
        // truncated, so the container matches the AdMob banner height on the same screen.
        var height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            PredefinedBannerAdmob.adSize(activity).height.toFloat(),
            adLayout.resources.displayMetrics
        ).toInt()
        if (adLayout.layoutParams.height != height) {
            adLayout.layoutParams.apply {
                this.height = height
                adLayout.layoutParams = this
            }
        }

        val view = CaulyAdView(adLayout.context).apply {
            setAdInfo(
                CaulyAdInfoBuilder(adId)
                    .effect("TopSlide")
                    .bannerHeight("Adaptive")
                    .setBannerSize(320, 50)
                    .reloadInterval(15)
                    .enableDefaultBannerAd(false)
                    .build()
            )
            setShowPreExpandableAd(false)
            setAdViewListener(
                object : CaulyAdViewListener {
                    // Elapsed time is measured from t1, captured at the start of load;
                    // isChargeableAd is not used.
                    override fun onReceiveAd(adView: CaulyAdView?, isChargeableAd: Boolean) {
                        log.i("APP_LOADING", "success to load, costs ${System.currentTimeMillis() - t1} ms")
                        o.onAdLoaded()
                    }

                    override fun onFailedToReceiveAd(adView: CaulyAdView?, errorCode: Int, errorMsg: String?) {
                        o.onAdFailedToLoad()
                        log.i("APP_LOADING", "failed to load, reason=$errorCode, costs ${System.currentTimeMillis() - t1} ms")
                    }

                    override fun onShowLandingScreen(adView: CaulyAdView?) {
                    }

                    override fun onCloseLandingScreen(adView: CaulyAdView?) {
                    }
                }
            )
        }
        adView = view
        // The view fills the container width and takes its own height, inside the container whose
        // height was set above.
        adLayout.addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }
}
