/*
 * Pairs a request timeout in milliseconds with custom header name-value pairs.
 */
package com.kakao.adfit.core

internal data class AdRequestParams(
    val requestTimeoutMillis: Int,
    val customHeaders: Map<String, String>
) {
    companion object
}
