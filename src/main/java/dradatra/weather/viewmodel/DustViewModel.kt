/*
 * Publishes two LiveData streams for a dust screen: the stored dust reading for the selected
 * favorite, filled in with display fields, and a list of view items built from dust forecasts and
 * per-region forecast levels. The reading follows favoriteId through a DAO query and is re-derived
 * whenever that query or fineDustStandard emits, but only once both have values. The forecast list
 * is rebuilt whenever the favorite id, the forecast rows or the level rows change, and falls back
 * to a one-item list when any of them is missing or empty. Both builds run on defaultContext
 * inside viewModelScope and cancel the previous job before starting, and the results are assigned
 * back as LiveData values. stateGuides is filled in init before either stream is wired, so every
 * later lookup sees the full table.
 */
package dradatra.weather.viewmodel

import android.app.Application
import android.content.Context
import android.util.SparseArray
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import dradatra.library.base.ItemViewable
import dradatra.library.tools.Log
import dradatra.library.tools.containsAll
import dradatra.library.tools.copy
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.defaultContext
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.kstDateFormat
import dradatra.library.tools.random
import dradatra.library.tools.second
import dradatra.library.tools.substring
import dradatra.weather.R
import dradatra.weather.constant.ANNOUNCED_TIME_FORMAT
import dradatra.weather.database.AddressConverter.toTwoLettersLoc1
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.Dust
import dradatra.weather.database.weather.DustForecast
import dradatra.weather.database.weather.DustForecastLevel
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.database.weather.pojo.DustForecastContent
import dradatra.weather.database.weather.pojo.DustForecastTitle
import dradatra.weather.database.weather.pojo.DustForecastTopTitle
import dradatra.weather.util.toAirPollutionIcon
import dradatra.weather.util.toAirPollutionName
import dradatra.weather.util.toAirPollutionState

class DustViewModel(application: Application) : AndroidViewModel(application) {
    private val log = Log("DustViewModel")

    /**
     * Set by the screen; drives the dust query through switchMap and is the id passed to createUi,
     * so until it is set dust never emits.
     */
    val favoriteId = MutableLiveData<Int>()
    /**
     * Passed to updateLevel; dust emits nothing until this has a value, and each new value
     * re-derives the latest stored reading.
     */
    val fineDustStandard = MutableLiveData<Int>()
    /**
     * Keys 0 to 3 each hold four string resource ids and are filled once in init, then only read,
     * including from background coroutines in updateDustLevel.
     */
    val stateGuides = SparseArray<List<Int>>()
    val dust: MediatorLiveData<Dust>
    val dustForecasts: MediatorLiveData<List<ItemViewable>>

    companion object {
        // Shared instance; createUi formats with a clone of it, as it does with
        // ANNOUNCED_TIME_FORMAT, since the formatting runs off the main thread.
        val FORECAST_DATE_FORMAT: SimpleDateFormat = kstDateFormat("M/d (E)")
    }

    // The levels under the given standard, the worst state, its background and one of its guides
    // picked at random, and the announced time as text.
    private fun Dust.updateDustLevel(context: Context, standard: Int, stateGuides: SparseArray<List<Int>>): Dust {
        updateLevel(standard, true)
        uiState = worstLevel.toAirPollutionState()
        // Levels 0 to 3 get their own drawable; -1 and any other value fall through to gray.
        uiStateBackground = when (worstLevel) {
            0 -> R.drawable.level_rectangle_blue
            1 -> R.drawable.level_rectangle_green_dark
            2 -> R.drawable.level_rectangle_yellow_dark
            3 -> R.drawable.level_rectangle_red_dark
            else -> R.drawable.level_rectangle_gray
        }
        // -1 means no data; otherwise one of that level's guides is drawn uniformly, e.g. level 2
        // with four entries picks index nextInt(4) in 0..3, so re-deriving the same reading can
        // show a different guide.
        uiStateGuide = if (worstLevel == -1) R.string.no_data else stateGuides[worstLevel].let { it[random.nextInt(it.size)] }
        // SimpleDateFormat is not thread safe, so a copy formats the time.
        uiAnnouncedTime = (ANNOUNCED_TIME_FORMAT.clone() as SimpleDateFormat).format(announcedTime.time)
        // Returns the receiver itself with its fields set, so the emitted value is the same object
        // the DAO produced.
        return this
    }

    init {
        val appDatabase = WeatherDatabase.getInstance(application)
        val dustDao = appDatabase.dustDao()

        // These keys match the worstLevel values that get their own background in updateDustLevel.
        stateGuides.put(
            0, listOf(
                R.string.dust_state_guide_good_1,
                R.string.dust_state_guide_good_2,
                R.string.dust_state_guide_good_3,
                R.string.dust_state_guide_good_4
            )
        )
        stateGuides.put(
            1, listOf(
                R.string.dust_state_guide_normal_1,
                R.string.dust_state_guide_normal_2,
                R.string.dust_state_guide_normal_3,
                R.string.dust_state_guide_normal_4
            )
        )
        stateGuides.put(
            2, listOf(
                R.string.dust_state_guide_bad_1,
                R.string.dust_state_guide_bad_2,
                R.string.dust_state_guide_bad_3,
                R.string.dust_state_guide_bad_4
            )
        )
        stateGuides.put(
            3, listOf(
                R.string.dust_state_guide_very_bad_1,
                R.string.dust_state_guide_very_bad_2,
                R.string.dust_state_guide_very_bad_3,
                R.string.dust_state_guide_very_bad_4
            )
        )

        // Each new favoriteId swaps to a fresh DAO query, and the mediator then only hears from
        // the new one.
        val dustSource = favoriteId.switchMap { dustDao.getDust(it) }
        // Cancelling a job does not stop updateDustLevel once it is running, since it has no
        // suspension point, so the lock keeps a newer derivation from mutating a Dust while an
        // older one still works on it.
        val dustMutex = Mutex()
        // Shared by both sources below so a change in either one cancels whichever derivation was
        // started last.
        var dustJob: Job? = null
        dust = MediatorLiveData<Dust>().apply {
            // Handles a new stored reading; both this and a standard are required before anything
            // is derived.
            addSource(dustSource) { current ->
                val standard = fineDustStandard.value ?: return@addSource
                // A null row leaves the previously emitted reading in place.
                if (current == null) return@addSource
                dustJob?.cancel()
                dustJob = viewModelScope.launch {
                    // The assignment runs on viewModelScope's main dispatcher once the lock is
                    // released, so LiveData is set on the main thread.
                    value = dustMutex.withLock {
                        withContext(defaultContext()) {
                            current.updateDustLevel(getApplication(), standard, stateGuides)
                        }
                    }
                }
            }
            // A standard change re-derives the last value the query emitted, mutating that same
            // object again.
            addSource(fineDustStandard) { standard ->
                val current = dustSource.value ?: return@addSource
                dustJob?.cancel()
                dustJob = viewModelScope.launch {
                    value = dustMutex.withLock {
                        withContext(defaultContext()) {
                            current.updateDustLevel(getApplication(), standard, stateGuides)
                        }
                    }
                }
            }
        }

        val dustForecastDao = appDatabase.dustForecastDao()
        val dustForecastLevelDao = appDatabase.DustForecastLevelDao()
        // Separate from dustJob: tracks the forecast list build only.
        var job: Job? = null
        val forecasts = dustForecastDao.forecasts
        val allDustForecastLevels = dustForecastLevelDao.allDustForecastLevels
        val data = MediatorLiveData<List<ItemViewable>>()

        // Each mediator source below calls this with its own new value and the current values of
        // the other two, so every build sees the latest of all three.
        fun createUi(id: Int?, forecastList: List<DustForecast>?, levelList: List<DustForecastLevel>?) {
            // All three inputs must be present and non-empty; otherwise the code skips to the
            // one-item fallback at the end.
            if (id != null && !forecastList.isNullOrEmpty() && !levelList.isNullOrEmpty()) {
                // A build still running from older values would otherwise set its list last.
                job?.cancel()
                job = viewModelScope.launch {
                    data.value = withContext(defaultContext()) {
                        // Maps the stored state text to a level 0 to 3 for the icon lookup; any
                        // text not listed becomes 1.
                        fun toAirPollutionLevel(state: String): Int = when (state) {
                            "좋음", "낮음" -> 0
                            "나쁨", "높음" -> 2
                            "매우나쁨" -> 3
                            else -> 1
                        }

                        // Used only to log how long the build took.
                        val now = System.currentTimeMillis()
                        log.d("initDustForecasts(). now=$now")
                        val list = ArrayList<ItemViewable>()
                        // The list always begins with the same item the fallback uses.
                        list += ItemViewable { 0 }
                        // A second of 1 marks a weekly forecast
                        val announcedForecast = forecastList.firstOrNull { it.date.second != 1 }
                        // The top title is added only when at least one non-weekly forecast
                        // exists; it uses the first such forecast's announced time followed by the
                        // announcement label.
                        if (announcedForecast != null) {
                            val announcedTime = String.format(
                                "%s %s",
                                (ANNOUNCED_TIME_FORMAT.clone() as SimpleDateFormat).format(
                                    announcedForecast.announcedTime.time
                                ),
                                application.getString(R.string.announcement)
                            )

                            list += DustForecastTopTitle(announcedTime)
                        }
                        // The favorite's full name is read here, on the background context.
                        val favoriteDao = FavoriteDatabase.getInstance(application).favoriteDao()
                        // Index 0 is used as sido and index 1 as sigungu, so the name must have at
                        // least two space-separated words.
                        val localNames = favoriteDao.getFullName(id).split(" ")
                        val sido = localNames[0]
                        val sigungu = localNames[1]
                        // The two-letter form of sido is the region, except for two values where
                        // sigungu picks between two sub-regions: listed names go to the first,
                        // every other name to the second.
                        val region = when (val twoLetters = sido.toTwoLettersLoc1()) {
                            "경기" -> when (sigungu) {
                                "가평군", "고양시", "구리시", "양주시", "연천군", "파주시", "포천시", "남양주시", "동두천시", "의정부시" -> "경기북부"
                                else -> "경기남부"
                            }
                            "강원" -> when (sigungu) {
                                "양구군", "영월군", "원주시", "철원군", "춘천시", "횡성군", "화천군" -> "영서"
                                else -> "영동"
                            }
                            else -> twoLetters
                        }
                        // Keeps every level of the resolved region, across all substances and
                        // dates, weekly ones included.
                        val regionLevels = levelList.filter { it.location == region }
                        val colorWhite = application.getColor(android.R.color.white)
                        val colorGrey = application.getColor(R.color.gray)
                        val levelSpacing =
                            application.resources.getDimensionPixelSize(R.dimen.dust_forecast_level_spacing)
                        val weeklyLevelSpacing =
                            application.resources.getDimensionPixelSize(R.dimen.dust_forecast_level_spacing_weekly)
                        val contentSpacing =
                            application.resources.getDimensionPixelSize(R.dimen.dust_forecast_content_spacing)
                        val contentSpacingSmall =
                            application.resources.getDimensionPixelSize(R.dimen.dust_forecast_content_spacing_small)
                        // dateToTitle holds titles for today and the next two days only, keyed by
                        // Calendars built from the same today value.
                        val today = kstCalendar.copyUntilDate()
                        val dateToTitle = mapOf(
                            today to application.getString(R.string.today),
                            today.copy().apply { add(Calendar.DATE, 1) } to application.getString(R.string.tomorrow),
                            today.copy().apply { add(Calendar.DATE, 2) } to application.getString(R.string.day_after_tomorrow)
                        )
                        // When any forecast has substance 2, daily content keeps the full forecast
                        // text instead of the bracket-trimmed part.
                        val isDay4 = forecastList.any { it.airPollutionSubstance == 2 }
                        val cause = application.getString(R.string.cause)
                        val forecastDateFormat = FORECAST_DATE_FORMAT.clone() as SimpleDateFormat

                        // Daily forecasts with content, leaving out the 17:00 outlook for the day after tomorrow
                        val causeForecasts = forecastList.filter {
                            it.date.second != 1 && it.forecast.substring(2, "]").trim().isNotEmpty() &&
                                !it.forecast.containsAll("17시", "모레")
                        }
                        if (causeForecasts.isEmpty()) {
                            list
                        } else {
                            // Weekly levels are shown only for dates after this one, so days with
                            // daily detail are not listed again under the weekly title.
                            val latest = causeForecasts.maxOf { it.date }
                            // Distinct forecast dates from today onward, in the order the forecast
                            // list holds them.
                            val causeDates = forecastList.filter { it.date >= today }
                                .distinctBy { it.date }
                                .map { it.date }

                            dates@ for (causeDate in causeDates) {
                                val causes = mutableListOf<Pair<String, String?>>()
                                for (forecast in forecastList.filter { it.date == causeDate }) {
                                    // A weekly forecast emits the weekly title, the region's
                                    // weekly levels and the guide with its text, then moves to the
                                    // next date, so later forecasts on that date are not read.
                                    if (forecast.date.second == 1) {
                                        list += DustForecastTitle(application.getString(R.string.weekly))
                                        // The index counts every weekly level of the region,
                                        // including those the date check below skips; index 0 gets
                                        // no spacing.
                                        regionLevels.filter { it.date.second == 1 }.forEachIndexed { index, level ->
                                            if (level.date.copyUntilDate() > latest) {
                                                val formatDate = forecastDateFormat.format(level.date.time)
                                                list += dradatra.weather.database.weather.pojo.DustForecastLevel(
                                                    formatDate,
                                                    colorWhite,
                                                    toAirPollutionLevel(level.state).toAirPollutionIcon(),
                                                    level.state,
                                                    colorWhite,
                                                    if (index == 0) 0 else weeklyLevelSpacing
                                                )
                                            }
                                        }
                                        val guide = application.getString(R.string.dust_forecast_weekly_guide)
                                        list += DustForecastContent(
                                            colorGrey,
                                            colorWhite,
                                            contentSpacing,
                                            guide,
                                            forecast.forecast
                                        )
                                        continue@dates
                                    }
                                    // A daily forecast is kept only when the region has a level
                                    // for the same substance and date and its text passes the same
                                    // content checks as causeForecasts.
                                    if (regionLevels.any {
                                            it.airPollutionSubstance == forecast.airPollutionSubstance &&
                                                it.date == forecast.date
                                        } &&
                                        forecast.forecast.substring(2, "]").trim().isNotEmpty() &&
                                        !forecast.forecast.containsAll("17시", "모레")
                                    )
                                        causes += forecast.forecast to forecast.cause
                                }
                                // A date with no kept forecasts adds no title, levels or content.
                                if (causes.isNotEmpty()) {
                                    // For example, tomorrow's forecasts are titled with the
                                    // tomorrow string followed by the date in M/d (E) form.
                                    val title = "${dateToTitle[causeDate]} ${forecastDateFormat.format(causeDate.time)}"
                                    list += DustForecastTitle(title)
                                    // One level row per region level on that date, labeled with
                                    // its substance name.
                                    regionLevels.filter { it.date == causeDate }.forEachIndexed { index, level ->
                                        list += dradatra.weather.database.weather.pojo.DustForecastLevel(
                                            application.getString(level.airPollutionSubstance.toAirPollutionName()),
                                            colorGrey,
                                            toAirPollutionLevel(level.state).toAirPollutionIcon(),
                                            level.state,
                                            colorWhite,
                                            if (index == 0) 0 else levelSpacing
                                        )
                                    }
                                    // The first content item gets the wider spacing and the rest
                                    // the smaller one.
                                    causes.forEachIndexed { index, pair ->
                                        val text = if (isDay4) {
                                            pair.first
                                        } else {
                                            pair.first.substring(2, "]").trim()
                                        }
                                        val second = pair.second
                                        // A non-empty cause is appended on a new line after the
                                        // cause label, trimmed the same way; otherwise the content
                                        // item has no cause text.
                                        val causeText = if (!second.isNullOrEmpty()) {
                                            "\n($cause) " + second.substring(2, "]").trim()
                                        } else {
                                            null
                                        }
                                        list += DustForecastContent(
                                            colorWhite,
                                            colorGrey,
                                            if (index == 0) contentSpacing else contentSpacingSmall,
                                            text,
                                            causeText
                                        )
                                    }
                                }
                            }
                            // The closing item is added only on this branch; when no cause
                            // forecast exists the list returned above has no closing item.
                            list += ItemViewable { 5 }
                            log.d("Coroutine: ${System.currentTimeMillis() - now}ms")
                            list.toList()
                        }
                    }
                }
                // Returning here keeps the fallback below from replacing the list the job is
                // building.
                return
            }
            // Set at once on the calling thread whenever an input is missing or empty.
            data.value = listOf(ItemViewable { 0 })
        }

        // Any one of the three sources changing triggers a full rebuild.
        data.addSource(favoriteId) { createUi(it, forecasts.value, allDustForecastLevels.value) }
        data.addSource(forecasts) { createUi(favoriteId.value, it, allDustForecastLevels.value) }
        data.addSource(allDustForecastLevels) { createUi(favoriteId.value, forecasts.value, it) }
        // Assigned last so the property is only exposed once every source has been added.
        dustForecasts = data
    }
}
