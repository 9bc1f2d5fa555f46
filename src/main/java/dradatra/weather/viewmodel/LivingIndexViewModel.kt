/*
 * Turns the stored living-index rows for one favorite id into display lists for two screens: an
 * hourly table with an air-retention column and an ultraviolet column, and a pollen table with one
 * row per pollen type. Setting favoriteId starts two DAO queries through switchMap. Each query
 * result is rebuilt in a liveData coroutine, and the rebuild maps raw values to levels 0–4. Those
 * levels index the shared states and backgrounds maps, and the day words label dates near the
 * current day. Nothing is emitted until favoriteId has a value.
 */
package dradatra.weather.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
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
import dradatra.library.base.ItemViewable
import dradatra.weather.database.weather.LivingIndex
import dradatra.weather.database.weather.LivingIndexDao_Impl
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.database.weather.pojo.LivingIndexState
import dradatra.weather.database.weather.pojo.PollenDay
import dradatra.weather.database.weather.pojo.PollenState

class LivingIndexViewModel(application: Application) : AndroidViewModel(application) {

    private val log = Log("LivingIndexViewModel")

    /**
     * Level-to-label table shared by all three index kinds. airRetentionLevel and pollenLevel
     * produce 0–3 and ultravioletLevel produces 0–4, so every level they return has an entry here.
     */
    private val states = mapOf(
        0 to R.string.low,
        1 to R.string.normal,
        2 to R.string.high,
        3 to R.string.very_high,
        4 to R.string.danger
    )

    /**
     * Keyed by the same levels as states, so a label and its background always come from one
     * level.
     */
    private val backgrounds = mapOf(
        0 to R.drawable.level_rectangle_blue,
        1 to R.drawable.level_rectangle_green_dark,
        2 to R.drawable.level_rectangle_yellow_dark,
        3 to R.drawable.level_rectangle_red_dark,
        4 to R.drawable.level_rectangle_purple
    )

    /**
     * The day words are read once, at construction, and both builders reuse them as the suffix
     * after DAY_FORMAT.
     */
    private val yesterdayWord = application.getString(R.string.yesterday)

    private val todayWord = application.getString(R.string.today)

    private val tomorrowWord = application.getString(R.string.tomorrow)

    private val dayAfterTomorrowWord = application.getString(R.string.day_after_tomorrow)

    private val threeDaysFromTodayWord = application.getString(R.string.three_days_from_today)

    private val fourDaysHenceWord = application.getString(R.string.four_days_hence)

    /**
     * Each element is one kept hour, and its descriptions list always has two slots in the order
     * air retention, then ultraviolet. A null slot means nothing is shown for that column.
     */
    val livingIndexStates: LiveData<List<LivingIndexState>>

    /**
     * Holds the PollenDay header first, then one PollenState per pollen type present. It is an
     * empty list when the query returns no rows.
     */
    val pollenStates: LiveData<List<ItemViewable>>

    /**
     * Each new id makes switchMap drop the previous queries and subscribe to the ones for the new
     * id.
     */
    val favoriteId = MutableLiveData<Int>()

    init {
        val database: WeatherDatabase = WeatherDatabase.getInstance(application)
        val dao: LivingIndexDao_Impl = database.livingIndexDaoDao()

        val airRetentionLevel: Function1<Int, Int> = ::airRetentionLevel
        // This is a half-open range covering hours 6 to 17. An ultraviolet value stamped at 18:00
        // or later is shown as an empty slot.
        val ultravioletValidHourOfDay = 6 until 18
        val ultravioletLevel: Function1<Int, Int> = ::ultravioletLevel
        // Splits labels longer than three characters onto two lines
        val wrapString: Function1<String, String> = { string ->
            if (string.length > 3) {
                // A four-character label "abcd" becomes "ab\ncd", and a five-character label
                // "abcde" becomes "ab\ncde". Labels of three characters or fewer pass through
                // unchanged.
                StringBuilder(string).apply { insert(string.length / 2, "\n") }.toString()
            } else {
                string
            }
        }

        val livingIndexes = favoriteId.switchMap { favoriteId ->
            dao.getLivingIndexes(favoriteId)
        }

        // Every new emission of rows rebuilds the whole list from scratch, and switchMap discards
        // the block started for the previous emission.
        livingIndexStates = livingIndexes.switchMap { livingIndexes ->
            liveData {

                log.d { "getLivingIndex()" }

                val start = System.currentTimeMillis()

                // Rows with a null time are dropped. Duplicates are merged by Calendar.equals, and
                // the result is sorted ascending, which the date-label logic below depends on.
                val times = livingIndexes.mapNotNull { it.time }.distinct().sorted()

                // Rows of type 0 feed the first column and rows of type 100 the second. Other
                // types are ignored here.
                val airRetentionIndexes = livingIndexes.filter { it.type == 0 }

                val ultravioletIndexes = livingIndexes.filter { it.type == 100 }

                // specialWords is looked up with Calendar.equals, which also compares settings
                // such as the time zone. A row's date only gets a word when its truncated time
                // equals one of these keys in every respect.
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
                    val descriptions = ArrayList<Pair<String, Int>?>()
                    // When several rows share a time, the first one wins.
                    val airRetentionIndex = airRetentionIndexes.firstOrNull { it.time == time }
                    if (airRetentionIndex != null) {
                        // For example, a value of 60 gives level 2, which means the high label
                        // with a yellow background.
                        val level = airRetentionLevel(airRetentionIndex.value.toInt())
                        // This continue skips the whole hour, including the ultraviolet column,
                        // not just this slot.
                        val state = states[level] ?: continue
                        val description = wrapString(application.getString(state))
                        val background = backgrounds[level] ?: continue
                        descriptions.add(description to background)
                    } else {
                        descriptions.add(null)
                    }

                    val ultravioletIndex = ultravioletIndexes.firstOrNull { it.time == time }
                    if (ultravioletIndex != null && time.hourOfDay in ultravioletValidHourOfDay) {
                        // For example, a value of 9 gives level 3 and a value of 11 gives level 4.
                        val level = ultravioletLevel(ultravioletIndex.value.toInt())
                        val state = states[level] ?: continue
                        val description = wrapString(application.getString(state))
                        val background = backgrounds[level] ?: continue
                        descriptions.add(description to background)
                    } else {
                        descriptions.add(null)
                    }

                    // An hour with neither a value nor a valid ultraviolet hour is left out
                    // completely. It also does not move lastDate, so the date label falls on the
                    // next kept hour.
                    if (descriptions.all { it == null }) {
                        continue
                    }

                    // Only the first entry of each day carries the date label
                    val date: String?
                    run {
                        // Because times are sorted, after(lastDate) is true only on the first kept
                        // hour of a new day. Later hours of that day get a null date.
                        val time1 = time.copyUntilDate()
                        if (lastDate == null || time1.after(lastDate)) {
                            lastDate = time1
                            val specialWord = specialWords[time1]
                            date = if (specialWord != null) {
                                // Dates from yesterday to four days ahead show DAY_FORMAT followed
                                // by a space and the word. All other dates use DATE_FORMAT alone.
                                WeatherViewModel.DAY_FORMAT.format(time1.time).let { "$it $specialWord" }
                            } else {
                                WeatherViewModel.DATE_FORMAT.format(time1.time)
                            }
                        } else {
                            date = null
                        }
                    }

                    // The hour is zero-padded to two digits, so 9 becomes "09".
                    val hour =
                        time.get(HOUR_OF_DAY).let { String.format("%02d", it) }

                    livingIndexStates += LivingIndexState(date, hour, descriptions)
                }

                emit(livingIndexStates.apply {
                    log.d { "getLivingIndex():${System.currentTimeMillis() - start}" }
                })
            }
        }

        // Type codes 200 and 201 have their own names, and every other code falls back to the weed
        // name. The replace moves a parenthesised part onto a second line.
        val getPollenDescription: (Int) -> String = { level ->
            when (level) {
                200 -> application.getString(R.string.pollen_oak)
                201 -> application.getString(R.string.pollen_pine)
                else -> application.getString(R.string.pollen_weed)
            }.replace(" (", "\n(")
        }

        val pollenLevel: Function1<Int, Int> = ::pollenLevel

        val pollens = favoriteId.switchMap { favoriteId ->
            dao.getPollens(favoriteId)
        }

        // The view model passes itself so that emitPollen can reach the private maps, the day
        // words and the log.
        pollenStates = pollens.switchMap { livingIndexes ->
            liveData {
                log.d { "getPollens()" }
                emitPollen(this, livingIndexes, this@LivingIndexViewModel, pollenLevel, getPollenDescription, application)
            }
        }
    }

    /**
     * Builds the pollen table and emits it through impl. Each PollenState list has one slot per
     * entry of dayString, in the same date order.
     */
    private suspend fun emitPollen(impl: LiveDataScope<List<ItemViewable>>, result: List<LivingIndex>, model: LivingIndexViewModel, toGrade: (Int) -> Int, typeName: (Int) -> String, context: Context) {
        // An empty result emits an empty list, so no header appears without data.
        if (result.isNotEmpty()) {
            val start = System.currentTimeMillis()
            val currentDate = getKstCalendar().copyUntilDate()
            val yesterday = currentDate.copy().apply { add(Calendar.DAY_OF_MONTH, -1) }
            val today = currentDate
            val tomorrow = currentDate.copy().apply { add(Calendar.DAY_OF_MONTH, 1) }
            val afterTomorrow = currentDate.copy().apply { add(Calendar.DAY_OF_MONTH, 2) }
            // Here words reach only three days ahead, one fewer than the hourly table uses.
            val threeDaysLater = currentDate.copy().apply { add(Calendar.DAY_OF_MONTH, 3) }

            // 보여지는 날짜에 대한 명칭 맵(오늘, 내일, 모레)
            val calendarDateWordMap = mapOf(
                yesterday to model.yesterdayWord,
                today to model.todayWord,
                tomorrow to model.tomorrowWord,
                afterTomorrow to model.dayAfterTomorrowWord,
                threeDaysLater to model.threeDaysFromTodayWord,
            )

            // 결과 데이터에 사용되는 날짜
            val sortedAllDateList = result.mapNotNull { it.time }.distinct().sorted()
            // 날짜가 3일치인지 여부
            val isMorning = sortedAllDateList.size == 3

            // 날짜 데이터에 오늘, 내일 명칭 붙임
            val dayString = sortedAllDateList.map { calendar ->
                calendarDateWordMap[calendar]?.let { word -> String.format("%s %s", WeatherViewModel.DAY_FORMAT.format(calendar.time), word) } ?: WeatherViewModel.DATE_FORMAT.format(calendar.time)
            }

            val pollenContainer = mutableListOf<ItemViewable>()
            // The header row is always the first element, ahead of every pollen type row.
            pollenContainer.add(PollenDay(dayString))
            // 꽃가루 종류 코드
            val pollenTypeMapKeys = listOf(200, 201, 202)
            // Rows are added in the fixed order 200, 201, 202. A type with no rows gets no
            // PollenState, and other type codes are not shown.
            for (type in pollenTypeMapKeys) {
                val filteredItems = result.filter { it.type == type }
                if (filteredItems.isNotEmpty()) {
                    val pollenList = mutableListOf<Pair<String, Int>?>()
                    // A date with no row for this type adds null, which keeps the columns aligned.
                    sortedAllDateList.forEach { date ->
                        val item = filteredItems.firstOrNull { it.time == date }
                        item?.let {
                            val grade = toGrade(item.value.toInt())
                            // Unlike the hourly table, pollen labels are not passed through
                            // wrapString.
                            val source = model.states[grade]?.let(context::getString)
                            val color = model.backgrounds[grade]

                            // pollenLevel clamps grades to 0–3, and both maps have those keys, so
                            // both lookups succeed here.
                            if (source != null && color != null) {
                                pollenList.add(source to color)
                            }
                        } ?: run {
                            pollenList.add(null)
                        }
                    }

                    val text = typeName(type)
                    pollenContainer.add(PollenState(text, isMorning, pollenList))
                }
            }
            // Logs the elapsed build time in seconds.
            model.log.info("${(System.currentTimeMillis() - start) / 1000.0}초 꽃가루 정보 생성 완료")
            impl.emit(pollenContainer)
        } else {
            impl.emit(emptyList())
        }
    }
}

// Air retention index (25 to 100 in steps of 25): low, normal, high, very high
private fun airRetentionLevel(value: Int): Int = when {
    // Boundary values fall in the lower level: 25 gives 0 and 26 gives 1. Any value above 75,
    // including values over 100, gives 3, and negative values give 0.
    value <= 25 -> 0
    value <= 50 -> 1
    value <= 75 -> 2
    else -> 3
}

// Ultraviolet index: below 3 low, 3 to 5 normal, 6 and 7 high, 8 to 10 very high, then danger
private fun ultravioletLevel(value: Int): Int = when {
    // For example, 2 gives 0, 3 gives 1, 8 gives 3, and anything above 10 gives 4.
    value < 3 -> 0
    value <= 5 -> 1
    value <= 7 -> 2
    value <= 10 -> 3
    else -> 4
}

// Pollen risk 0 to 3: low, normal, high, very high
private fun pollenLevel(value: Int): Int = value.coerceIn(0, 3)
