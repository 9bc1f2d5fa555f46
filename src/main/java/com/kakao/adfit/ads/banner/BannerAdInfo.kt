/*
 * Bundles a banner's identifiers, size and cached data, and builds an event tracker and optional
 * expiry from the request extras.
 */
package com.kakao.adfit.ads.banner

import com.kakao.adfit.core.AdDataCache
import com.kakao.adfit.core.AdEventTracker
import com.kakao.adfit.core.AdRequestExtras

internal class BannerAdInfo(
    val adUnitId: String,
    val appId: String,
    val adType: String,
    val adTitle: String,
    val adKey: String,
    val size: BannerAd2.Size,
    val extras: AdDataCache,
    requestExtras: AdRequestExtras?,
    private var autoRefresh: Boolean = false
) {
    val tracker: AdEventTracker = AdEventTracker.create(requestExtras)
    /**
     * Null when no request extras were given.
     */
    val expireTime: Long? = requestExtras?.expireTime
}
