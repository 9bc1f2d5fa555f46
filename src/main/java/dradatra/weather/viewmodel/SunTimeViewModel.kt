/*
 * Computes the sunrise and sunset for a favorite place on a chosen date and publishes the result
 * as LiveData for the screen. Callers set favoriteId and the date from outside. The mediator
 * starts a load whenever either value changes, but only once both are set. Each load first cancels
 * the previous job, so only the newest request writes sunTime. The work runs on ioContext, reads
 * the coordinates from FavoriteDatabase, and returns to the main thread before setting the result.
 */
package dradatra.weather.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator
import com.luckycatlabs.sunrisesunset.dto.Location
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dradatra.library.tools.Log
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.emptyCalendar
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.ioContext
import dradatra.library.tools.kstDateFormat
import dradatra.weather.database.favorite.FavoriteDatabase

class SunTimeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * progress is the current value of the daylight gauge in minutes, and progressMax is its upper
     * end; progressMax is null for any date other than today.
     */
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
     * Returns emptyCalendar until setDate has been called, and reading it never starts a load.
     */
    val date: Calendar get() { return _date.value ?: emptyCalendar }
    private val _date: MutableLiveData<Calendar> = MutableLiveData()

    val sunTime: MediatorLiveData<SunTime?> = MediatorLiveData()

    /**
     * Holds the single running load, which is cancelled before a new one starts so that a slower,
     * older load cannot overwrite a newer result.
     */
    private var loadJob: Job? = null

    init {
        // Reload the sun time whenever either the favorite or the date changes, once both are set.
        sunTime.addSource(favoriteId) { id ->
            val theDate = _date.value
            // Uses the date held at the moment the favorite changes, and does nothing while the
            // date is still unset.
            if (id != null && theDate != null) {
                loadJob?.cancel()
                loadJob = viewModelScope.launch {
                    sunTime.value = withContext(ioContext()) {
                        loadSunTime(application, id, theDate)
                    }
                }
            }
        }

        sunTime.addSource(_date) { theDate ->
            val id = favoriteId.value
            if (id != null && theDate != null) {
                loadJob?.cancel()
                loadJob = viewModelScope.launch {
                    sunTime.value = withContext(ioContext()) {
                        loadSunTime(application, id, theDate)
                    }
                }
            }
        }
    }

    /**
     * Assigning value is the main-thread form of setValue, and the date source in init turns this
     * assignment into a reload.
     */
    fun setDate(date: Calendar) {
        _date.value = date
    }

    /** Loads the sun time again, e.g. after the favorite's address changed. */
    fun updateSunTimeAsync() {
        // Returns without loading if either input is still unset.
        val id = favoriteId.value ?: return
        val theDate = _date.value ?: return
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            sunTime.value = withContext(ioContext()) { loadSunTime(getApplication(), id, theDate) }
        }
    }

    companion object {
        val DATE_FORMAT = kstDateFormat("yyyy-MM-dd (E)")
        val TIME_FORMAT = kstDateFormat("HH:mm")

        /**
         * Sunrise and sunset at the favorite's place on the date. For today the gauge runs over
         * the daylight minutes, up to the minutes passed since sunrise; another day shows 0 in the
         * gauge's current range. Null when the favorite has no coordinates.
         */
        fun loadSunTime(context: Context, favoriteId: Int, date: Calendar): SunTime? {
            val coordinate = FavoriteDatabase.getInstance(context).favoriteDao().getCoordinate(favoriteId) ?: return null
            val calculator = SunriseSunsetCalculator(Location(coordinate.latitude.toDouble(), coordinate.longitude.toDouble()), date.timeZone)
            val sunrise = calculator.getOfficialSunriseCalendarForDate(date)
            val sunset = calculator.getOfficialSunsetCalendarForDate(date)
            val now = getKstCalendar()
            val isToday = now.copyUntilDate() == date.copyUntilDate()
            // For a sunrise at 06:00 and a sunset at 18:30, daylight is 750 minutes.
            val daylight = ((sunset.timeInMillis - sunrise.timeInMillis) / 60_000).toInt()
            // With that daylight, at 09:15 passed is 195. Before sunrise, the negative value is
            // raised to 0, and after sunset it stays at 750.
            val passed = ((now.timeInMillis - sunrise.timeInMillis) / 60_000).toInt().coerceIn(0, daylight)
            return SunTime(
                DATE_FORMAT.format(date.time),
                TIME_FORMAT.format(sunrise.time),
                TIME_FORMAT.format(sunset.time),
                if (isToday) passed else 0,
                if (isToday) daylight else null
            )
        }
    }
}
