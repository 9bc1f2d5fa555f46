package dradatra.weather.tools.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.ads.nativead.NativeAd
import kotlin.jvm.internal.Ref
import dradatra.library.ad.nativez.NativeAdLoader
import dradatra.library.ad.nativez.NativeAdViews

// Shows the first ad and records whether it has video, which sets the next refresh delay.
class NativeAdCallback(private val nativeAdViews: NativeAdViews, private val refreshFlag: Ref.BooleanRef) : (NativeAd) -> Unit {
    override fun invoke(ad: NativeAd) {
        nativeAdViews.show(ad)
        refreshFlag.element = ad.mediaContent?.hasVideoContent() == true
    }
}

// Message 0 loads a new ad; its callback schedules the next refresh while the screen is resumed.
class NativeAdRefreshHandler(
    private val context: Context,
    private val adUnitId: String,
    private val nativeAdViews: NativeAdViews,
    private val refreshFlag: Ref.BooleanRef,
    private val lifecycle: Lifecycle,
    looper: Looper
) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        NativeAdLoader.load(context, adUnitId, nativeAdViews.onAdLoaded(refreshFlag, lifecycle, this))
    }
}

// Starts the refresh chain on resume and drops the pending refresh on pause.
class NativeAdLifecycleObserver(
    private val handler: Handler,
    private val adUnitId: String,
    private val refreshFlag: Ref.BooleanRef
) : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        handler.sendEmptyMessageDelayed(0, if (refreshFlag.element) 70000L else 6000L)
    }

    override fun onPause(owner: LifecycleOwner) = handler.removeMessages(0)
}
