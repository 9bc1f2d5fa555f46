/*
 * Preloads native ads for two ad units and keeps swapping fresh ads into a shown unit on a timer
 * tied to a lifecycle. show() fills the views from the loader's ad, then registers an observer
 * whose onResume queues a delayed message on a main-looper handler. Handling that message asks
 * NativeAdLoader for a new ad, shows it, and queues the next message only while the lifecycle is
 * still resumed, while onPause drops the queued message. A local hasVideo flag, written by each ad
 * callback, picks a longer delay after a video ad, and destroyWith() separately releases the
 * loader when a lifecycle ends.
 */
package dradatra.weather.tools.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import dradatra.library.ad.nativez.NativeAdLoader
import dradatra.library.ad.nativez.NativeAdViews
import dradatra.library.tools.Log

object NativeAd {

    private val log = Log(NativeAd::class.java.simpleName)

    fun load(context: Context) {
        NativeAdLoader.load(context, "ca-app-pub-0000000000000000/0000000001", true)
        NativeAdLoader.load(context, "ca-app-pub-0000000000000000/0000000002", true)
    }

    fun show(context: Context, lifecycle: Lifecycle, adUnitId: String, views: NativeAdViews) {
        log.d { "show() - adUnitId: $adUnitId" }
        // Starts false, so a resume that comes before any ad callback has reported uses the
        // 6-second delay.
        var hasVideo = false
        NativeAdLoader.get(adUnitId) { nativeAd ->
            views.show(nativeAd)
            hasVideo = nativeAd.mediaContent?.hasVideoContent() == true
        }
        // All refresh messages use what 0, which lets hasMessages(0) and removeMessages(0) find
        // exactly the ones this handler queued.
        val refreshHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                log.d { "RefreshHandler # handleMessage()" }
                NativeAdLoader.refresh(
                    context,
                    adUnitId,
                    true
                ) { nativeAd ->
                    views.show(nativeAd)
                    hasVideo = nativeAd.mediaContent?.hasVideoContent() == true
                    val currentState = lifecycle.currentState
                    log.d { "RefreshHandler # callback() - currentState: $currentState" }
                    // A refresh that finishes after onPause does not schedule another one. The
                    // chain stays stopped until onResume starts it again; one that finishes after
                    // that resume finds its refresh pending and schedules none.
                    if (currentState == Lifecycle.State.RESUMED && !hasMessages(0)) {
                        sendEmptyMessageDelayed(0, refreshInterval(hasVideo))
                    }
                }
            }
        }
        lifecycle.addObserver(object : DefaultLifecycleObserver {

            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                log.d { "onResume() - adUnitId: $adUnitId" }
                // Queues the first refresh one interval after resuming rather than at once, so the
                // ad already shown stays up for at least that long; e.g. after a video ad the next
                // swap is 70 seconds away.
                refreshHandler.sendEmptyMessageDelayed(0, refreshInterval(hasVideo))
            }

            override fun onPause(owner: LifecycleOwner) {
                log.d { "onPause() - adUnitId: $adUnitId" }
                // Only cancels a queued message; a refresh already sent to NativeAdLoader still
                // shows its ad, but its callback then sees a non-resumed state and queues nothing.
                refreshHandler.removeMessages(0)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
            }
        })
    }

    private fun refreshInterval(hasVideo: Boolean): Long {
        return if (hasVideo) {
            70_000L // 1min 10sec
        } else {
            6_000L // 6sec
        }
    }

    /**
     * Calls NativeAdLoader.destroy() when the given lifecycle reaches onDestroy; every other
     * callback keeps its default behaviour.
     */
    fun destroyWith(lifecycle: Lifecycle) {
        lifecycle.addObserver(object : DefaultLifecycleObserver {

            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                NativeAdLoader.destroy()
            }
        })
    }
}
