package dradatra.weather.tools.ad

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import dradatra.weather.R

/** The banner at the bottom of a screen (R.id.ad_layout), paused, resumed and destroyed with it. */
object BannerAd {
    fun register(activity: AppCompatActivity) {
        val adLayout = activity.findViewById<android.view.ViewGroup>(R.id.ad_layout) ?: return
        val metrics = activity.resources.displayMetrics
        val adView = AdView(activity).apply {
            adUnitId = "YOUR_BANNER_AD_UNIT_ID"
            setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (metrics.widthPixels / metrics.density).toInt()))
        }
        adLayout.addView(adView)
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) = adView.resume()
            override fun onPause(owner: LifecycleOwner) = adView.pause()
            override fun onDestroy(owner: LifecycleOwner) = adView.destroy()
        })
        adView.loadAd(AdRequest.Builder().build())
    }
}
