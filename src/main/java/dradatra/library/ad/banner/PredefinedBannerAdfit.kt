/*
 * Loads a Kakao AdFit banner into a given container and reports the outcome to a
 * BannerAdLoaderCallback. Construction registers a PredefinedBannerObserver on the lifecycle,
 * which pauses, resumes and destroys whatever adView holds, so those events only reach a view once
 * load has set it. load sizes the container, builds and attaches the view, then starts the
 * request.
 */
package dradatra.library.ad.banner

import android.util.TypedValue
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle

import com.kakao.adfit.ads.AdListener
import com.kakao.adfit.ads.banner.BannerAdView

import dradatra.library.tools.Log

class PredefinedBannerAdfit(
    lifecycle: Lifecycle,
    private val adLayout: ViewGroup,
    private val adId: String
) : BannerAd {

    private val log = Log("PredefinedBannerAdfit")

    /**
     * Null until load runs; each load call replaces it with a newly built view.
     */
    var adView: BannerAdView? = null

    init {
        lifecycle.addObserver(PredefinedBannerObserver(this))
    }

    override fun load(o: BannerAdLoaderCallback) {
        log.i("APP_LOADING", "being to load")

        var t1 = System.currentTimeMillis()

        // Converts 50 dp to pixels and truncates, so at density 2.75 this is 137.5, stored as 137.
        var height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            50f,
            adLayout.resources.displayMetrics
        ).toInt()
        if (adLayout.layoutParams.height != height) {
            adLayout.layoutParams.apply {
                this.height = height
                adLayout.layoutParams = this
            }
        }

        adView = BannerAdView(adLayout.context).apply {
            setClientId(adId)
            setAdListener(
                object : AdListener {
                    override fun onAdLoaded() {
                        log.i("APP_LOADING", "success to load, costs ${System.currentTimeMillis() - t1} ms")
                        o.onAdLoaded()
                    }

                    override fun onAdFailed(errorCode: Int) {
                        o.onAdFailedToLoad()
                        log.i("APP_LOADING", "failed to load, reason=$errorCode, costs ${System.currentTimeMillis() - t1} ms")
                    }

                    override fun onAdClicked() {
                        log.i("APP_LOADING", "click the ad")
                    }
                }
            )
            adLayout.addView(this)
        }

        adView?.loadAd()
    }
}
