package dradatra.library.ad.banner

import android.view.ViewGroup

/** What a banner tells the loader of its load. */
interface BannerAdLoaderCallback {
    fun onAdLoaded()
    fun onAdFailedToLoad()
}

/** Loads banners into one layout in order: each failure hands on to the next. */
object BannerAdLoader {

    /** Loads ads[index]; when every banner from it on has failed, the layout wraps its content. */
    fun loadInOrder(adLayout: ViewGroup, ads: List<BannerAd>, index: Int = 0) {
        if (index == ads.size) {
            wrapHeight(adLayout)
            return
        }
        val callback = object : BannerAdLoaderCallback {
            override fun onAdLoaded() {
            }

            override fun onAdFailedToLoad() {
                loadInOrder(adLayout, ads, index + 1)
            }
        }
        ads[index].load(callback)
    }

    fun wrapHeight(adLayout: ViewGroup) {
        if (adLayout.layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            adLayout.layoutParams.apply {
                this.height = ViewGroup.LayoutParams.WRAP_CONTENT
                adLayout.layoutParams = this
            }
        }
    }
}
