package com.kakao.adfit.core

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.util.LruCache
import android.view.Display
import android.view.WindowManager

import java.lang.ref.ReferenceQueue
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import okhttp3.OkHttpClient

/**
 * Bitmap memory cache that shrinks itself when the system reports memory pressure.
 */
internal class BitmapCache(
    context: Context,
    httpClient: () -> OkHttpClient
) : ComponentCallbacks2 {

    /**
     * Memory cache using LruCache, sized to BITMAP_CACHE_SIZE
     * (or 1/8 heap when smaller).
     */
    private val memoryCache = BitmapLruCache(min(BITMAP_CACHE_SIZE, Runtime.getRuntime().maxMemory().toInt() / 8))

    private val entries = ConcurrentHashMap<Any, Any>()

    private val referenceQueue = ReferenceQueue<Any>()

    private val queueRef = ConcurrentHashMap<Any, Any>()

    /**
     * Network client.
     */
    private val httpClient: OkHttpClient by lazy { httpClient() }

    /**
     * Maximum display side length in pixels.
     */
    private val maxDisplaySize: Int by lazy { computeMaxDisplaySize(context) }

    /**
     * Coroutine scope running on the IO dispatcher.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // From here on, the system calls onTrimMemory on this cache when memory is under pressure.
        context.registerComponentCallbacks(this)
    }

    /**
     * Returns the longest physical side among the display's supported modes.
     */
    private fun computeMaxDisplaySize(context: Context): Int {
        // Any exception while querying the display gives the fixed fallback of 2048.
        return try {
            val modes = (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
                .getDisplay(Display.DEFAULT_DISPLAY)
                .supportedModes

            // With no supported modes reported, the real size of the default display is used
            // instead.
            if (modes.isEmpty()) {
                val point = Point()
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                    .getRealSize(point)
                max(point.x, point.y)
            } else {
                // Longest side over all modes, e.g. a 1080x2400 mode gives 2400.
                modes.maxOf { mode -> max(mode.physicalWidth, mode.physicalHeight) }
            }
        } catch (e: Exception) {
            // Fallback when the display cannot be queried.
            2048
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
    }

    override fun onLowMemory() {
    }

    override fun onTrimMemory(level: Int) {
        // Levels not listed here, such as TRIM_MEMORY_BACKGROUND, leave the cache unchanged.
        when (level) {
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE, ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> {
                // Keeps at most a third of the cap, e.g. a 30 MiB cap trims to about 10 MiB.
                memoryCache.trimToSize(memoryCache.maxSize() / 3)
            }
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> {
                // Keeps at most half the cap, e.g. 15 MiB of a 30 MiB cap.
                memoryCache.trimToSize(memoryCache.maxSize() / 2)
            }
            // Under critical pressure every cached bitmap is dropped.
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL, ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> memoryCache.evictAll()
        }
    }

    /**
     * LRU cache sized by the byte count of each bitmap.
     */
    private class BitmapLruCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
        /**
         * Sizes are in bytes, so maxSize is a byte budget; a bitmap's byte count must not change
         * while cached, or LruCache's size total drifts.
         */
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    companion object {
        /**
         * 메모리에 보관할 비트맵 캐시 최대 크기 (30MiB)
         */
        private const val BITMAP_CACHE_SIZE = 30 * 1024 * 1024
    }

}
