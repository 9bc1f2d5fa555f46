package dradatra.weather.activity

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.liveData
import com.google.android.gms.ads.nativead.NativeAd
import kotlin.jvm.internal.Ref
import dradatra.library.ad.nativez.NativeAdViews
import dradatra.library.tools.defaultContext
import dradatra.weather.activity.main.tools.AnimationArbiter
import dradatra.weather.database.weather.Dust
import dradatra.weather.lab.MainAlertViewModel
import dradatra.weather.viewmodel.LivingIndexViewModel

// Draws a new weather background now, or lets the arbiter draw it once the running animation allows it
fun AnimationArbiter.checkImmediately(weatherBackground_front: View, weatherBackground_back: View) = { drawable: Drawable? ->
    if (drawable != null) {
        // The same draw is handed over as the deferred action. When the arbiter answers true, it
        // is drawn here at once.
        if (this.allowChangeImmediately { MainActivity.initWeatherBackgroundDraw(weatherBackground_front, weatherBackground_back, drawable) }) {
            MainActivity.initWeatherBackgroundDraw(weatherBackground_front, weatherBackground_back, drawable)
        }
    }
}

// Rebuilds the alert UI from the latest values whenever the alert list changes
fun MainAlertViewModel.alertListObserver(
    uiLiveData: MediatorLiveData<*>,
    forecast: MediatorLiveData<out List<*>>,
    dust: MediatorLiveData<out Dust>,
    createUi: (MediatorLiveData<*>, MainAlertViewModel, String?, List<*>?, List<*>?, Dust?, Int?) -> Unit
) = { alertList: List<*>? ->
    createUi(uiLiveData, this, warningAlert.value, alertList, forecast.value, dust.value, fineDustStandard.value)
}

// Shows a loaded native ad and, while the screen is resumed, schedules the next refresh
fun NativeAdViews.onAdLoaded(hasVideoContent: Ref.BooleanRef, lifecycle: Lifecycle, refreshHandler: Handler) = { ad: NativeAd ->
    show(ad)
    hasVideoContent.element = ad.mediaContent?.hasVideoContent() == true
    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
        // The next refresh comes after 70 s for a video ad and 6 s otherwise. Nothing is scheduled
        // unless the screen is resumed, so a paused screen ends the refresh chain.
        refreshHandler.sendEmptyMessageDelayed(0, if (hasVideoContent.element) 70000L else 6000L)
    }
}

// Maps a list to the living index items built from it on the view model's default context
fun <T, R> LivingIndexViewModel.livingIndexLiveData(
    context: Context,
    isTarget: (T) -> Boolean,
    toItem: (Context, T) -> R
): (List<T>) -> LiveData<List<R>> = { list ->
    liveData(defaultContext()) {
        // Items rejected by isTarget are dropped. An empty list emits an empty list.
        emit(list.filter(isTarget).map { toItem(context, it) })
    }
}
