/*
 * Supplies ad configuration for one AdContainer. The context and package name come from the
 * container, and the visibility check asks the container whether the ad is in the foreground,
 * visible, on screen and ready. The setters filter their input: blank unit ids are dropped, the
 * timeout is clamped, and the refresh interval has a floor.
 */
package com.kakao.adfit.settings

import android.content.Context
import com.kakao.adfit.ads.AdListener
import com.kakao.adfit.core.AdConfigProvider

internal class AdSettings(private val request: AdContainer) : AdConfigProvider {
    companion object {
        private fun isReadyToShow(settings: AdSettings): Boolean {
            val request = settings.request
            return request.isForeground() && request.isVisible() && request.isOnScreen() && request.isReady()
        }
    }

    override val context: Context = request.context.applicationContext

    override var listener: AdListener? = null

    /**
     * The check runs again on each call, so it reflects the container's state at that moment.
     */
    override val visibilityCheck: () -> Boolean = { isReadyToShow(this) }

    override var packageName: String = request.context.packageName
        private set

    override var adKey: String? = null
        private set

    override var userAgent: String? = null
        private set

    override val headers: MutableMap<String, String> = mutableMapOf()
    override val params: Map<String, String> = emptyMap()

    override var adUnitId: String? = null
        set(value) {
            // Null or blank ids are ignored.
            if (!value.isNullOrBlank()) {
                field = value
            }
        }

    /**
     * With refreshEnabled false, 10000 becomes 30000 and 200000 becomes 120000. The flag is read
     * when the value is assigned, so set the flag first.
     */
    override var timeoutMillis: Long = 60 * 1000L
        set(value) {
            // With the flag set any non-negative value is kept; otherwise zero or less becomes zero
            // and a positive value is held between 30 and 120 seconds.
            field = if (refreshEnabled) {
                value.coerceAtLeast(0L)
            } else if (value <= 0L) {
                0L
            } else {
                value.coerceIn(30000L, 120000L)
            }
        }

    override var refreshEnabled: Boolean = false

    override var retryCount: Int = 0

    override var refreshIntervalMs: Int = 3000
        set(value) {
            // A value of 500 is stored as 1000.
            field = value.coerceAtLeast(1000)
        }

    override val userAgentString: String
        get() = UserAgentFormatter.format(userAgent)

    override fun fetchAdUnitId() = adUnitId
}
