package dradatra.weather.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import java.util.Calendar
import java.util.Calendar.DATE
import java.util.Calendar.HOUR_OF_DAY
import dradatra.library.tools.Log
import dradatra.library.tools.copy
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.hourOfDay
import dradatra.weather.R
import dradatra.weather.database.weather.LivingIndexDao
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.database.weather.pojo.LivingIndexState
import dradatra.weather.database.weather.pojo.PollenState

class LivingIndexViewModel(application: Application) : AndroidViewModel(application) {

    private val log = Log("LivingIndexViewModel")

    private val states = mapOf(
        0 to R.string.low,
        1 to R.string.normal,
        2 to R.string.high,
        3 to R.string.very_high,
        4 to R.string.danger
    )

    private val backgrounds = mapOf(
        0 to R.drawable.level_rectangle_blue,
        1 to R.drawable.level_rectangle_green_dark,
        2 to R.drawable.level_rectangle_yellow_dark,
        3 to R.drawable.level_rectangle_red_dark,
        4 to R.drawable.level_rectangle_purple
    )

    private val yesterdayWord = application.getString(R.string.yesterday)

    private val todayWord = application.getString(R.string.today)

    private val tomorrowWord = application.getString(R.string.tomorrow)

    private val dayAfterTomorrowWord = application.getString(R.string.day_after_tomorrow)

    private val threeDaysFromTodayWord = application.getString(R.string.three_days_from_today)

    private val fourDaysHenceWord = application.getString(R.string.four_days_hence)

    val livingIndexStates: LiveData<List<LivingIndexState>>

    val pollenStates: LiveData<List<PollenState>>

    val favoriteId = MutableLiveData<Int>()

    init {
        val database: WeatherDatabase = WeatherDatabase.getInstance(application)
        val dao: LivingIndexDao = database.livingIndexDaoDao()

        val airRetentionLevel: Function1<Int, Int> = ::airRetentionLevel
        val ultravioletValidHourOfDay = 6 until 18
        val ultravioletLevel: Function1<Int, Int> = ::ultravioletLevel
        // Splits labels longer than three characters onto two lines
        val wrapString: Function1<String, String> = { string ->
            if (string.length > 3) {
                // The break goes at half the length, rounded down: a five-character label splits
                // as two characters, newline, three.
                StringBuilder(string).apply { insert(string.length / 2, "\n") }.toString()
            } else {
                string
            }
        }

        // Nothing is queried until favoriteId is set; a new id swaps the query source.
        val livingIndexes = favoriteId.switchMap { favoriteId ->
            dao.getLivingIndexes(favoriteId)
        }

        livingIndexStates = livingIndexes.switchMap { livingIndexes ->
            liveData {

                log.d { "getLivingIndex()" }

                val start = System.currentTimeMillis()

                // Duplicate times are merged and sorted here, so row order from the query does not
                // matter.
                val times = livingIndexes.map { it.time }.distinct().sorted()

                val airRetentionIndexes = livingIndexes.filter { it.type == 0 }

                val ultravioletIndexes = livingIndexes.filter { it.type == 100 }

                // Today is taken again on every emission, so the relative words follow the current
                // date whenever the data changes.
                val todayCalendar = getKstCalendar().copyUntilDate()

                val yesterdayCalendar = todayCalendar.copy().apply { add(DATE, -1) }
                val tomorrowCalendar = todayCalendar.copy().apply { add(DATE, 1) }
                val dayAfterTomorrowCalendar = todayCalendar.copy().apply { add(DATE, 2) }
                val threeDaysFromTodayCalendar = todayCalendar.copy().apply { add(DATE, 3) }
                val fourDaysHenceCalendar = todayCalendar.copy().apply { add(DATE, 4) }

                val specialWords = mapOf(
                    yesterdayCalendar to yesterdayWord,
                    todayCalendar to todayWord,
                    tomorrowCalendar to tomorrowWord,
                    dayAfterTomorrowCalendar to dayAfterTomorrowWord,
                    threeDaysFromTodayCalendar to threeDaysFromTodayWord,
                    fourDaysHenceCalendar to fourDaysHenceWord
                )

                val livingIndexStates = ArrayList<LivingIndexState>()
                var lastDate: Calendar? = null
                for (time in times) {
                    // Always holds two slots in a fixed order, air retention then ultraviolet,
                    // with null for a missing value, so a slot's position identifies its index.
                    val descriptions = ArrayList<Pair<String, Int>?>()
                    // If several rows share a time, only the first one of each type is used.
                    val airRetentionIndex = airRetentionIndexes.firstOrNull { it.time == time }
                    if (airRetentionIndex != null) {
                        val level = airRetentionLevel(airRetentionIndex.value.toInt())
                        // A level with no entry in states or backgrounds drops this whole hour,
                        // including any valid ultraviolet value.
                        val state = states[level] ?: continue
                        val description = wrapString(application.getString(state))
                        val background = backgrounds[level] ?: continue
                        descriptions.add(description to background)
                    } else {
                        descriptions.add(null)
                    }

                    val ultravioletIndex = ultravioletIndexes.firstOrNull { it.time == time }
                    // Ultraviolet is shown only for hours 6 to 17, since until excludes 18; other
                    // hours get a null slot even when a row exists.
                    if (ultravioletIndex != null && time.hourOfDay in ultravioletValidHourOfDay) {
                        val level = ultravioletLevel(ultravioletIndex.value.toInt())
                        val state = states[level] ?: continue
                        val description = wrapString(application.getString(state))
                        val background = backgrounds[level] ?: continue
                        descriptions.add(description to background)
                    } else {
                        descriptions.add(null)
                    }

                    // Hours with neither value are skipped before the date check, so the day label
                    // moves to the next hour that is actually shown.
                    if (descriptions.all { it == null }) {
                        continue
                    }

                    // Only the first entry of each day carries the date label
                    val date: String?
                    run {
                        val time1 = time.copyUntilDate()
                        // This relies on times being sorted ascending; lastDate only moves
                        // forward, so each day is labelled once.
                        if (lastDate == null || time1.after(lastDate)) {
                            lastDate = time1
                            // Calendar equality also compares time zone and week settings, so a
                            // relative word is added only when time1 matches one of the KST keys
                            // in all of them.
                            val specialWord = specialWords[time1]
                            date = if (specialWord != null) {
                                WeatherViewModel.DAY_FORMAT.format(time1.time).let { "$it $specialWord" }
                            } else {
                                WeatherViewModel.DATE_FORMAT.format(time1.time)
                            }
                        } else {
                            date = null
                        }
                    }

                    val hour =
                        time.get(HOUR_OF_DAY).let { String.format("%02d", it) }

                    livingIndexStates += LivingIndexState(date, hour, descriptions)
                }

                emit(livingIndexStates.apply {
                    log.d { "getLivingIndex():${System.currentTimeMillis() - start}" }
                })
            }
        }

        val getPollenDescription: (Int) -> String = { level ->
            when (level) {
                // Only codes 200 and 201 have their own labels; every other level is described as
                // weed.
                200 -> application.getString(R.string.pollen_oak)
                201 -> application.getString(R.string.pollen_pine)
                else -> application.getString(R.string.pollen_weed)
            }.replace(" (", "\n(")
        }

        val pollenLevel: Function1<Int, Int> = ::pollenLevel

        val pollens = favoriteId.switchMap { favoriteId ->
            dao.getPollens(favoriteId)
        }

        pollenStates = pollens.switchMap { livingIndexes ->
            liveData {

                log.d { "getPollens()" }

                val start = System.currentTimeMillis()
                val result = throughPollens(
                    livingIndexes,
                    pollenLevel,
                    { it },
                    getPollenDescription,
                    backgrounds
                ).map {
                    with(it) {
                        PollenState(description, location, background)
                    }
                }
                emit(result.apply {
                    log.d { "getPollens():${System.currentTimeMillis() - start}" }
                })
            }
        }
    }

}
