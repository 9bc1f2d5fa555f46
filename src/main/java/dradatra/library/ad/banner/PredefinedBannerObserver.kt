/*
 * Forwards lifecycle pause, resume and destroy to the banner view of a PredefinedBannerAdfit or
 * PredefinedBannerAdmob. For any other BannerAd each callback does nothing, and a view still null
 * before load is skipped by the safe calls.
 */
package dradatra.library.ad.banner

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.google.android.gms.ads.AdView

/** Lifecycle에 맞춰 배너 광고를 일시정지, 재개, 해제합니다 */
class PredefinedBannerObserver(private val ad: BannerAd) : DefaultLifecycleObserver {

    /**
     * The AdMob view is stored as a ViewGroup, so it is cast to AdView before the call.
     */
    override fun onPause(owner: LifecycleOwner) {
        if (ad is PredefinedBannerAdfit) {
            ad.adView?.pause()
        } else if (ad is PredefinedBannerAdmob) {
            (ad.adView as AdView?)?.pause()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        if (ad is PredefinedBannerAdfit) {
            ad.adView?.resume()
        } else if (ad is PredefinedBannerAdmob) {
            (ad.adView as AdView?)?.resume()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (ad is PredefinedBannerAdfit) {
            ad.adView?.destroy()
        } else if (ad is PredefinedBannerAdmob) {
            (ad.adView as AdView?)?.destroy()
        }
    }
}
