/*
 * Failed ad load result: an AdError, a message and optional extras.
 */
package com.kakao.adfit.core

import com.kakao.adfit.ads.AdError

internal class AdLoadError(
    val error: AdError,
    val message: String,
    val detail: AdRequestExtras? = null
) : AdLoadResult()
