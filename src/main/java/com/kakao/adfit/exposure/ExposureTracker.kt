/*
 * Polls a view on the main thread until it has stayed visible long enough, firing onExposed when
 * it first becomes visible and onViewable once when the timing rule is met. start launches a
 * coroutine that calls checkExposure every pollIntervalMs until it returns true or the job stops,
 * and stop cancels it. The visibility timer and the last ratio persist between polls and are reset
 * at each start. The thresholds come from the Builder and an optional AdEventTracker rule.
 */
package com.kakao.adfit.exposure

import android.content.Context
import android.os.SystemClock
import android.view.View
import com.kakao.adfit.core.AdEventTracker
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ExposureTracker private constructor(
    builder: Builder
) {

    private var job: ExposureJob? = null
    private val view: View = builder.view
    private val tag: String = builder.tag
    private val onExposed: () -> Unit = builder.onExposed
    private val onViewable: () -> Unit = builder.onViewable

    private val viewableRatio: Float
    private val minWidth: Int
    private val minHeight: Int
    private val intervalMs: Long
    private val exposureRatio: Float

    private val pollIntervalMs: Long

    private var visibleSinceMs: Long = -1L
    private var lastRatio: Float = -1f

    init {
        minWidth = builder.minWidth
        minHeight = builder.minHeight
        viewableRatio = clamp(builder.viewableRatio)
        val adRule = builder.rule
        // With no rule the view must stay visible for 1000 ms; a negative interval is raised to 0.
        intervalMs = maxOf(adRule?.intervalMs?.toLong() ?: 1000L, 0L)
        exposureRatio = adRule?.ratio?.let { clamp(it) } ?: 0.5f

        val minIntervalMs = 500L

        // Polls at a fifth of the interval, never faster than every 500 ms. For example, 1000 ms
        // gives max(200, 500) = 500, and 5000 ms gives 1000.
        pollIntervalMs = maxOf(intervalMs / 5, minIntervalMs)
    }

    fun start() {
        // A running job is kept, so repeated start calls don't restart the timer.
        if (job?.isActive() == true) return

        job?.cancel()
        val exposureJob = ExposureJob()
        // Poll on the main thread until the view has stayed viewable long enough
        exposureJob.attach(
            CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                if (!exposureJob.isActive()) return@launch
                visibleSinceMs = -1L
                lastRatio = -1f
                while (exposureJob.isActive() && !checkExposure()) {
                    delay(pollIntervalMs)
                }
                exposureJob.finish()
            }
        )
        exposureJob.startSignal.complete(Unit)
        job = if (exposureJob.isActive()) exposureJob else null
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    private fun checkExposure(): Boolean {
        // Losing window focus resets the timer and sets lastRatio to -1, so the next visible poll
        // fires onExposed again.
        if (!view.hasWindowFocus()) {
            visibleSinceMs = -1L
            lastRatio = -1f
            return false
        }

        val ratio = ExposureCalculator.calculate(view, minWidth, minHeight, viewableRatio)
        val previousRatio = lastRatio
        if (previousRatio != ratio) {
            lastRatio = ratio
            if (ratio > 0f) {
                AdLogger.log("$tag is exposed: ratio = ${String.format(Locale.getDefault(), "%.2f%%", ratio * 100f)}")
            } else {
                AdLogger.log("$tag is not exposed")
            }
        }

        // Since lastRatio starts at -1, the first poll with a positive ratio fires onExposed.
        if (previousRatio <= 0f && ratio > 0f) {
            onExposed()
        }

        return when {
            ratio < exposureRatio -> {
                visibleSinceMs = -1L
                false
            }
            // Zero or less means the timer has not started. For example, with a 1000 ms interval
            // and 500 ms polls, the first qualifying poll starts it and the third fires
            // onViewable, provided no poll in between falls below exposureRatio.
            visibleSinceMs <= 0L -> {
                visibleSinceMs = SystemClock.elapsedRealtime()
                false
            }
            else -> {
                val elapsedMs = SystemClock.elapsedRealtime() - visibleSinceMs
                if (elapsedMs < intervalMs) {
                    false
                } else {
                    onViewable()
                    true
                }
            }
        }
    }

    @Suppress("unused")
    class Builder(
        val tag: String,
        val view: View
    ) {
        /**
         * Both must be assigned before build(), because the constructor reads them and an
         * unassigned lateinit throws.
         */
        lateinit var onExposed: () -> Unit
        lateinit var onViewable: () -> Unit

        var minWidth: Int = view.context.dpToPx(200)
        var minHeight: Int = view.context.dpToPx(50)
        /**
         * The private setter leaves the default from getDefaultRatio: 0.72 if isDisabled is true,
         * else 0.
         */
        var viewableRatio: Float = getDefaultRatio(view.context)
            private set
        var rule: AdEventTracker? = null

        fun build(): ExposureTracker = ExposureTracker(this)
    }

    companion object {

        fun getDefaultRatio(context: Context): Float = when (isDisabled(context)) {
            true -> 0.72f
            false -> 0.0f
        }

        private fun isDisabled(context: Context): Boolean = false

        /**
         * Clamps to 0..1: 1.3 becomes 1 and -0.2 becomes 0. NaN falls through both checks and
         * becomes 1.
         */
        private fun clamp(value: Float): Float = when {
            value in 0f..1f -> value
            value <= 0f -> 0f
            else -> 1f
        }
    }
}
