package dradatra.weather.activity

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import dradatra.library.tools.defaultContext
import dradatra.weather.viewmodel.LivingIndexViewModel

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
