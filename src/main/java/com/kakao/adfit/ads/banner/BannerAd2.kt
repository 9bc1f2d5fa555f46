/*
 * Holds a banner's unit id, key, size and user agent provider, and numbers each instance from one
 * shared counter.
 */
package com.kakao.adfit.ads.banner

import com.kakao.adfit.core.AdBanner
import com.kakao.adfit.core.UserAgentProvider
import java.util.concurrent.atomic.AtomicInteger

internal class BannerAd2(
    val adUnitId: String,
    val adKey: String,
    val size: Size,
    private val userAgentProvider: UserAgentProvider
) : AdBanner {

    interface Size

    class Dimensions(val width: Int, val height: Int) : Size

    class Insets2(val left: Int, val top: Int, val right: Int) : Size

    /**
     * The first instance gets BannerAd-1 and the next BannerAd-2; the atomic counter keeps ids
     * distinct across threads.
     */
    override val id: String = "BannerAd-${idCounter.getAndIncrement()}"

    override fun provider() = userAgentProvider

    companion object {
        private val idCounter = AtomicInteger(1)
    }
}
