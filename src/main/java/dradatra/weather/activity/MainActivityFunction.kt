package dradatra.weather.activity

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.liveData
import dradatra.library.tools.defaultContext
import dradatra.weather.activity.main.tools.AnimationArbiter
import dradatra.weather.database.weather.Dust
import dradatra.weather.lab.MainAlertViewModel
import dradatra.weather.viewmodel.LivingIndexViewModel

// Rebuilds the alert UI from the latest values whenever the alert list changes
fun MainAlertViewModel.alertListObserver(
    uiLiveData: MediatorLiveData<*>,
    forecast: MediatorLiveData<out List<*>>,
    dust: MediatorLiveData<out Dust>,
    createUi: (MediatorLiveData<*>, MainAlertViewModel, String?, List<*>?, List<*>?, Dust?, Int?) -> Unit
) = { alertList: List<*>? ->
    createUi(uiLiveData, this, warningAlert.value, alertList, forecast.value, dust.value, fineDustStandard.value)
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
