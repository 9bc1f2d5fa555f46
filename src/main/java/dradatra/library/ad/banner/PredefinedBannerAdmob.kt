/*
 * Loads an adaptive Google AdMob banner sized to the screen width and reports success or failure
 * through a BannerAdLoaderCallback. The shared adSize function yields the banner size, whose
 * height sets the container height before the AdView is created, attached and given a request from
 * AdmobAdRequest. A PredefinedBannerObserver registered at construction drives pause, resume and
 * destroy on the stored view.
 */
package dradatra.library.ad.banner

import android.util.TypedValue
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import dradatra.library.ad.AdmobAdRequest
import dradatra.library.tools.Log

/** Banner AD */
class PredefinedBannerAdmob(
    private val activity: AppCompatActivity,
    lifecycle: Lifecycle,
    private val adLayout: ViewGroup,
    private val adId: String
) : BannerAd {

    private val log = Log("PredefinedBannerAdmob")

    /**
     * Typed as ViewGroup but holds an AdView once load runs, so PredefinedBannerObserver and load
     * cast it back.
     */
    var adView: ViewGroup? = null

    init {
        lifecycle.addObserver(PredefinedBannerObserver(this))
    }

    override fun load(o: BannerAdLoaderCallback) {
        log.i("APP_LOADING", "being to load")

        val t1 = System.currentTimeMillis()

        val size = adSize(activity)
        var height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            size.height.toFloat(),
            adLayout.resources.displayMetrics
        ).toInt()
        // Writing layoutParams back makes the container apply the new height; the check skips that
        // when the height already matches.
        if (adLayout.layoutParams.height != height) {
            adLayout.layoutParams.apply {
                this.height = height
                adLayout.layoutParams = this
            }
        }

        adView = AdView(adLayout.context).apply {
            adUnitId = adId
            setAdSize(size)
            adListener = object : AdListener() {
                override fun onAdClicked() {
                    log.i("APP_LOADING", "click the ad")
                }

                override fun onAdImpression() {
                    log.i("APP_LOADING", "impressed the ad")
                }

                override fun onAdLoaded() {
                    log.i("APP_LOADING", "success to load, costs ${System.currentTimeMillis() - t1} ms")
                    o.onAdLoaded()
                }

                override fun onAdFailedToLoad(e: LoadAdError) {
                    o.onAdFailedToLoad()
                    log.i("APP_LOADING", "failed to load, reason=$e, costs ${System.currentTimeMillis() - t1} ms")
                }
            }
            adLayout.addView(this)
        }
        val adRequest: AdRequest = AdmobAdRequest.getNewInstance()
        (adView as AdView?)?.loadAd(adRequest)
    }

    /**
     * Width in dp is pixels over density, truncated: 1080 px at density 2.625 gives 411.4, so 411
     * is passed to the SDK, which picks the height for the current orientation.
     * PredefinedBannerCauly reuses this.
     */
    companion object {
        /** 화면 너비에 맞춘 적응형 배너 크기 */
        val adSize: (AppCompatActivity) -> AdSize = { activity ->
            val metrics = activity.resources.displayMetrics
            val widthDp = (metrics.widthPixels / metrics.density).toInt()
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp)
        }
    }
}
