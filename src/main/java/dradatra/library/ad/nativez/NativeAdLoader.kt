/*
 * Loads Google Mobile Ads native ads and keeps at most one per ad unit id in a shared static map.
 * The two-argument load requests an ad only when none is cached for that id and stores the result.
 * The three-argument load builds and sends the request, then passes each loaded ad to its callback
 * without caching it. destroy releases every cached ad and empties the map.
 */
package dradatra.library.ad.nativez

import android.annotation.SuppressLint
import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

import dradatra.library.tools.Log

abstract class NativeAdLoader {

    companion object {
        @JvmField
        val log = Log("NativeAdLoader")
        @SuppressLint("StaticFieldLeak")
        @JvmField
        val nativeAds = HashMap<String, NativeAd>()

        @JvmStatic
        fun load(context: Context, id: String) {
            // When an ad is already cached for this id, no request is made.
            nativeAds[id]?:load(context, id) {
                // Overlapping requests for one id can both finish; the first ad is stored and any
                // later one is destroyed instead of replacing it.
                if (nativeAds[id] == null) nativeAds[id] = it else it.destroy()
            }
        }

        /** Destroys and forgets every cached ad; the main screen calls it when it is destroyed. */
        @JvmStatic
        fun destroy() {
            // Ads are destroyed before the map is cleared, because after clearing the map no
            // longer reaches them.
            nativeAds.values.forEach { it.destroy() }
            nativeAds.clear()
        }

        @JvmField
        val pendingCallbacks = HashMap<String, (NativeAd) -> Unit>()

        @JvmStatic
        fun load(context: Context, id: String, onAdLoaded: (NativeAd) -> Unit) {
            // Start time, used for the elapsed milliseconds in both log lines.
            val time = System.currentTimeMillis()
            val videoOptions = VideoOptions.Builder().run {
                setStartMuted(true)
                build()
            }
            AdLoader.Builder(context, id).run {
                forNativeAd() { nativeAd ->
                    log.e("for native, $id, $nativeAd, ${System.currentTimeMillis() - time}")
                    onAdLoaded(nativeAd)
                }
                withAdListener(object : AdListener() {
                    // A failure is only logged, and onAdLoaded is never called, so the caller gets
                    // no signal.
                    override fun onAdFailedToLoad(ad: LoadAdError) {
                        super.onAdFailedToLoad(ad)
                        log.e("onAdFailedToLoad, ${ad.mediationAdapterClassName}, ${ad.message}, ${System.currentTimeMillis() - time}")
                    }
                })
                withNativeAdOptions(NativeAdOptions.Builder().run {
                    setVideoOptions(videoOptions)
                    setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY)
                    setRequestCustomMuteThisAd(false)
                    build()
                })
            }
            .build().apply {
                loadAd(AdRequest.Builder().run {
                    // Replaces the global request configuration on every load, marking the listed
                    // device id as a test device.
                    MobileAds.setRequestConfiguration(RequestConfiguration.Builder()
                        .setTestDeviceIds(listOf("B3EEABB8EE11C2BE770B684D95219ECB")).build())
                    build()
                })
            }
        }

    }

}
