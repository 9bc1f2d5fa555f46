/*
 * Shows a banner from the ad SDK's AdView inside a given layout and tears it down when the host
 * lifecycle pauses. The constructor registers the instance as a lifecycle observer. load builds
 * and configures the view, requests an ad and attaches the view to adLayout. The callback hears
 * only about failures, either from the SDK listener or from an exception. onPause removes and
 * destroys the view, so each resume needs a new load call.
 */
package dradatra.library.ad.banner

import android.app.Activity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.skplanet.tad.AdListener
import com.skplanet.tad.AdRequest
import com.skplanet.tad.AdView
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime

class PredefinedBannerDawinClick(
    private val activity: Activity,
    lifecycle: Lifecycle,
    private val adLayout: ViewGroup,
    private val adId: String,
) : BannerAd, DefaultLifecycleObserver {
    private val log = Log(PredefinedBannerDawinClick::class.java.simpleName)
    /**
     * Assigned by load and cleared in onPause; null means no view is attached.
     */
    private var adView: AdView? = null

    init {
        // The lifecycle is used only here and not stored, so onPause is the only link back to the
        // host.
        lifecycle.addObserver(this)
    }

    override fun load(callback: BannerAdLoaderCallback) {
        // Captured so the listener can log the time elapsed since load began.
        val startTime = System.currentTimeMillis()
        log.i { "load()" }

        BannerAdLoader.wrapHeight(adLayout)

        adView = AdView(activity).apply {
            setTestMode(false)
            setSSL(true)
            clientId = adId
            slotNo = 2
            setAnimationType(AdView.AnimationType.ZOOM)
            refreshInterval = 15
            setUseBackFill(true)
            listener = object : AdListener {
                override fun onAdLoaded() {
                    log.i { "onAdLoaded() - ${startTime.consumeTime()}" }
                }

                override fun onAdFailed(errorCode: AdRequest.ErrorCode) {
                    log.w { "onAdFailed() - errorCode: $errorCode, ${startTime.consumeTime()}" }
                    // Stops the view before the failure is reported, since it was set to refresh
                    // on its own.
                    adView?.stopAd()
                    callback.onAdFailedToLoad()
                }

                override fun onAdClicked() {
                    log.i { "onAdClicked()" }
                }

                override fun onAdExpandClosed() {
                    log.i { "onAdExpandClosed()" }
                }

                override fun onAdResizeClosed() {
                    log.i { "onAdResizeClosed()" }
                }

                override fun onAdExpanded() {
                    log.i { "onAdExpanded()" }
                }

                override fun onAdResized() {
                    log.i { "onAdResized()" }
                }

                override fun onAdLeaveApplication() {
                    log.i { "onAdLeaveApplication()" }
                }

                override fun onAdPresentScreen() {
                    log.i { "onAdPresentScreen()" }
                }

                override fun onAdDismissScreen() {
                    log.i { "onAdDismissScreen()" }
                }

                override fun onAdWillLoad() {
                    log.i { "onAdWillLoad()" }
                }
            }
        }

        // Any exception from loadAd or addView is turned into onAdFailedToLoad, but adView stays
        // assigned.
        try {
            adView?.run {
                loadAd(null)
                adLayout.addView(this, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            }
        } catch (e: Exception) {
            callback.onAdFailedToLoad()
            log.e { "load() - $e" }
        }
    }

    /**
     * The run block runs only while adView is non-null, so a second pause with no load in between
     * does nothing.
     */
    override fun onPause(owner: LifecycleOwner) {
        adView?.run {
            adLayout.removeView(this)
            destroyAd()
            adView = null
        }
    }
}
