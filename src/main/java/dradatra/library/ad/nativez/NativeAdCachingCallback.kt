package dradatra.library.ad.nativez

import com.google.android.gms.ads.nativead.NativeAd

// Stores the loaded ad under its id, then hands it on.
class NativeAdCachingCallback(private val id: String, private val c: (NativeAd) -> Unit) : (NativeAd)->Unit {
    override fun invoke(ad: NativeAd) {
        // Overwrites any ad already cached under this id before passing it on.
        NativeAdLoader.nativeAds[id] = ad
        c(ad)
    }
}
