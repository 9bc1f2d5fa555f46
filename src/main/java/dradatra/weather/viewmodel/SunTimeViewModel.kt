package dradatra.weather.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dradatra.library.tools.Log
import dradatra.library.tools.emptyCalendar
import dradatra.library.tools.ioContext
import dradatra.library.tools.kstDateFormat

class SunTimeViewModel(application: Application) : AndroidViewModel(application) {

    data class SunTime(
        val date: String,
        val sunrise: String,
        val sunset: String,
        val progress: Int,
        val progressMax: Int?
    )

    private val log = Log("SunTimeViewModel")

    val favoriteId: MutableLiveData<Int> = MutableLiveData()

    /**
     * Before setDate is first called, this returns emptyCalendar rather than null.
     */
    val date: Calendar get() { return _date.value ?: emptyCalendar }
    private val _date: MutableLiveData<Calendar> = MutableLiveData()

    val sunTime: MediatorLiveData<SunTime?> = MediatorLiveData()

    init {
        // Reload the sun time whenever either the favorite or the date changes, once both are set.
        sunTime.addSource(favoriteId) { id ->
            val theDate = _date.value
            if (id != null && theDate != null) {
                viewModelScope.launch {
                    // The load runs on ioContext, but the result is assigned back in
                    // viewModelScope's main dispatcher, where the LiveData value setter must run.
                    sunTime.value = withContext(ioContext(this@SunTimeViewModel)) {
                        loadSunTime(application, id, theDate, this@SunTimeViewModel)
                    }
                }
            }
        }

        sunTime.addSource(_date) { theDate ->
            val id = favoriteId.value
            if (id != null && theDate != null) {
                viewModelScope.launch {
                    sunTime.value = withContext(ioContext(this@SunTimeViewModel)) {
                        loadSunTime(application, id, theDate, this@SunTimeViewModel)
                    }
                }
            }
        }
    }

    /**
     * Must be called on the main thread, as LiveData's value setter requires. If favoriteId is
     * already set, this also starts a reload.
     */
    fun setDate(date: Calendar) {
        _date.value = date
    }

    companion object {
        val DATE_FORMAT = kstDateFormat("yyyy-MM-dd (E)")
        val TIME_FORMAT = kstDateFormat("HH:mm")
    }
}
