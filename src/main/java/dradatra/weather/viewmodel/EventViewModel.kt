package dradatra.weather.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dradatra.library.base.Event

/** One-shot requests between the main screen and its pages (from intents and the alert strip). */
object EventViewModel {
    /** The whole-country tab to show. */
    class WholeCountryPage : ViewModel() {
        val _page = MutableLiveData<Event<Int>>()
        val page: LiveData<Int> = unhandled(_page)
    }

    /** Shows the hourly page's yesterday button. */
    class YesterdayVisible : ViewModel() {
        val _visible = MutableLiveData<Event<Boolean>>()
        val visible: LiveData<Boolean> = unhandled(_visible)
    }

    private fun <T> unhandled(source: LiveData<Event<T>>) = MediatorLiveData<T>().apply {
        addSource(source) { event -> event.getContentIfNotHandled()?.let { value = it } }
    }
}
