/*
 * Prepares the weather database's LiveData streams for display, writing text and icons into each
 * row's ui fields on a background context before emitting it. Setting favoriteId drives the
 * current conditions, background, hourly, weekly and week-explanation streams through switchMap,
 * so each restarts when the favorite changes and stays empty until it is first set. The
 * whole-country and warning lists do not depend on the favorite; each merges two database sources
 * in a MediatorLiveData and rebuilds in viewModelScope when either source changes. loadYesterdayUi
 * reads the current favoriteId and hours values, so it only finds data once those are set and
 * observed.
 */
package dradatra.weather.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.github.mikephil.charting.data.Entry
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import dradatra.library.base.ItemViewable
import dradatra.library.tools.Log
import dradatra.library.tools.copy
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.defaultContext
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.hourOfDay
import dradatra.library.tools.ioContext
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.kstDateFormat
import dradatra.weather.R
import dradatra.weather.constant.ANNOUNCED_TIME_FORMAT
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.Now
import dradatra.weather.database.weather.Typhoon
import dradatra.weather.database.weather.Warning
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.database.weather.WeekExplain
import dradatra.weather.database.weather.WholeCountry
import dradatra.weather.database.weather.pojo.TyphoonImage
import dradatra.weather.database.weather.pojo.TyphoonInfo
import dradatra.weather.database.weather.pojo.WarningButton
import dradatra.weather.database.weather.pojo.WeekAmPm
import dradatra.weather.database.weather.pojo.YesterdayUi
import dradatra.weather.tools.image.WeatherBackground
import dradatra.weather.tools.image.WeatherIcon
import dradatra.weather.util.getShiftItem
import dradatra.weather.util.isDaytime

/**
 * Ui fields are written into the row objects emitted by the DAOs, so observers receive the same
 * instances with the text already filled in.
 */
class WeatherViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        /**
         * These are shared instances, and SimpleDateFormat keeps mutable state while formatting,
         * so the hourly builder clones them before using them on its background context.
         */
        @JvmField
        val DAY_FORMAT: SimpleDateFormat = kstDateFormat("(E)")

        @JvmField
        val DATE_FORMAT: SimpleDateFormat = kstDateFormat("M/d")

        /**
         * The weekly list uses this for the first day and for any day whose month differs from the
         * previous day's.
         */
        @JvmField
        val DATE_DAY_FORMAT: SimpleDateFormat = kstDateFormat("M/d E")
    }

    val log = Log("WeatherViewModel")

    val now: LiveData<Now?> // 현재
    val hours: LiveData<List<Hour>?> // 1시간 주기 예보
    val weeks: LiveData<List<ItemViewable>> // 상세 예보
    val weatherBackground: LiveData<Drawable?> // Now와 연결됨
    val weekExplain: LiveData<String?> // 주간 예보 해설

    val wholeCountries: MediatorLiveData<List<WholeCountry>> // 전국 날씨
    val warnings: MediatorLiveData<List<ItemViewable>> // 기상정보
    /**
     * Id of the selected favorite; a new value restarts every per-favorite stream below, and
     * loadYesterdayUi returns its empty result while this is unset.
     */
    val favoriteId = MutableLiveData<Int>()

    init {
        val database = WeatherDatabase.getInstance(application)

        val nowDao = database.nowDao() // Now 테이블
        val hourDao = database.hourDao() // 1시간 주기 예보 테이블

        // Now 초기화
        val nowSource = favoriteId.switchMap { nowDao.getNow(it) }
        // Labels are read lazily, so a resource is only fetched once a row first needs that label.
        val rainfall by lazy { application.getString(R.string.rainfall) }
        val snowfall by lazy { application.getString(R.string.snowfall) }
        val windChill by lazy { application.getString(R.string.wind_chill) }
        val wind by lazy { application.getString(R.string.wind) }
        val humidity by lazy { application.getString(R.string.humidity) }
        val rainfallFormat by lazy { "%s %.1f%s" }
        // Each row runs through one liveData block on the default context; a null row, meaning
        // nothing is stored for the favorite, is passed on as null.
        now = nowSource.switchMap { item ->
            liveData<Now?>(defaultContext()) {
                if (item == null) {
                    emit(null)
                    return@liveData
                }

                // 기온 formatting
                val temperature = item.temperature
                // Float.MIN_VALUE marks a missing reading, so uiTemperature is left untouched
                // rather than showing a number.
                if (temperature != Float.MIN_VALUE) {
                    item.uiTemperature = String.format(Locale.KOREA, "%.1f%s", temperature, "\u02da")
                }

                // 아이콘 설정
                item.uiIcon = WeatherIcon.getInstance(application)
                    .get(item.weatherConditions, item.updatedTime.isDaytime(application, item.favoriteId))

                // 강수 formatting
                val snowfallText by lazy {
                    String.format(Locale.KOREA, rainfallFormat, snowfall, item.snowfall, "cm")
                }
                val rainfallText by lazy {
                    String.format(Locale.KOREA, rainfallFormat, rainfall, item.rainfall, "mm")
                }
                // Snowfall wins over rainfall: with snowfall 2.5 and rainfall 4.0 the text uses
                // the snowfall label and 2.5cm. Rainfall shows only when snowfall is -1 and
                // rainfall is not, and with both at -1 uiRainfall is left untouched.
                if (item.snowfall == -1f) {
                    if (item.rainfall != -1f) {
                        item.uiRainfall = rainfallText
                    }
                } else {
                    item.uiRainfall = snowfallText
                }

                // 체감온도 formatting
                val windChillValue = item.windChill
                if (windChillValue != Float.MIN_VALUE) {
                    val text = String.format(Locale.KOREA, "%.1f", windChillValue)
                    item.uiWindChill = "$windChill $text\u02da"
                }

                // 풍속, 풍향 formatting
                if (item.windSpeed != -1f && item.windDirection != null) {
                    item.uiWind = String.format(
                        Locale.KOREA, "%s %.1f%s %s", wind, item.windSpeed, "m/s", item.windDirection
                    )
                }

                // 습도 formatting
                if (item.humidity != -1) {
                    // -1 marks a missing humidity; otherwise the value is shown as a whole-number
                    // percentage after the label.
                    item.uiHumidity = String.format("%s %d%s", humidity, item.humidity, "%")
                }
                emit(item)
            }
        }

        // 날씨배경 초기화
        weatherBackground = favoriteId.switchMap { nowDao.getWeatherConditions(it) }
            .switchMap { ui ->
                liveData<Drawable?>(defaultContext()) {
                    // A favorite without a stored now row has no background yet.
                    emit(ui?.let { WeatherBackground.getInstance(application)
                        .get(ui.weatherConditions, ui.updatedTime.isDaytime(application, ui.favoriteId)) })
                }
            }

        // 1시간 주기 예보 초기화
        val hoursSource = favoriteId.switchMap(hourDao::getHours)

        // Day words are read once when the view model is built, not on each emission.
        val yesterdayWord = application.getString(R.string.yesterday)
        val todayWord = application.getString(R.string.today)
        val tomorrowWord = application.getString(R.string.tomorrow)
        val dayAfterTomorrowWord = application.getString(R.string.day_after_tomorrow)
        val threeDaysFromTodayWord = application.getString(R.string.three_days_from_today)
        val fourDaysHenceWord = application.getString(R.string.four_days_hence)
        val fiveDays = application.getString(R.string.five_days)
        val icon = WeatherIcon.getInstance(application)
        hours = hoursSource.switchMap { hourList ->
            liveData<List<Hour>?>(defaultContext()) {
                // An empty hour list is published as null, the same no-data value the now stream
                // uses for a missing row.
                if (hourList.isEmpty()) {
                    emit(null)
                    return@liveData
                }
                // 마지막 두 항목이 3시간 간격이면 풍속을 소수점 한 자리로 표시
                val windSpeedFormat = if (hourList.size >= 2 &&
                    hourList.last().time.timeInMillis - hourList[hourList.size - 2].time.timeInMillis == 10800000L
                ) "%.1f%s" else "%.0f%s"

                // Keys run from yesterday to five days ahead. The dayWords[day] lookup below
                // depends on Calendar.equals, which compares calendar settings as well as the
                // instant, so hour dates must be truncated the same way through copyUntilDate.
                val today = kstCalendar.copyUntilDate()
                val dayWords = mapOf(
                    today.copy().apply { add(Calendar.DATE, -1) } to yesterdayWord,
                    today to todayWord,
                    today.copy().apply { add(Calendar.DATE, 1) } to tomorrowWord,
                    today.copy().apply { add(Calendar.DATE, 2) } to dayAfterTomorrowWord,
                    today.copy().apply { add(Calendar.DATE, 3) } to threeDaysFromTodayWord,
                    today.copy().apply { add(Calendar.DATE, 4) } to fourDaysHenceWord,
                    today.copy().apply { add(Calendar.DATE, 5) } to fiveDays
                )

                // lastDay makes only the first hour of each new day carry uiDay and uiDate: for
                // hours 22, 23, 00 and 01 the labels land on 22 and 00, and the other rows keep
                // whatever those fields already held.
                var lastDay: Calendar? = null
                // The clones keep this emission's formatting separate from other users of the
                // shared companion instances.
                val dayFormat = DAY_FORMAT.clone() as SimpleDateFormat
                val dateFormat = DATE_FORMAT.clone() as SimpleDateFormat
                hourList.forEachIndexed { index, hour ->
                    val day = hour.time.copyUntilDate()
                    if (lastDay == null || day.after(lastDay)) {
                        val word = dayWords[day]
                        // A day outside the seven map keys gets only the weekday part.
                        if (word != null) {
                            hour.uiDay = String.format("%s %s", dayFormat.format(day.time), word)
                        } else {
                            hour.uiDay = dayFormat.format(day.time)
                        }
                        hour.uiDate = dateFormat.format(day.time)
                        lastDay = day
                    }
                    hour.uiHourOfDay = String.format("%02d", hour.time.hourOfDay)
                    hour.uiHumidity = "${hour.humidity}%"
                    // windSpeedFormat gives one decimal only when the last two rows are 10,800,000
                    // ms (3 hours) apart, so 3.46 becomes "3.5m/s"; otherwise it is rounded to
                    // "3m/s".
                    hour.uiWindSpeed = String.format(Locale.KOREA, windSpeedFormat, hour.windSpeed, "m/s")

                    // Icon, state, rainfall probability and amount come from the row getShiftItem
                    // returns for this index, while the day/night choice still uses this hour's
                    // own time.
                    val shiftItem = getShiftItem(index, hourList)
                    hour.uiIcon = icon.get(shiftItem.weatherConditions, hour.time.isDaytime())
                    hour.uiState = shiftItem.state
                    val rainfallProbability = shiftItem.rainfallProbability
                    // -1 marks a missing probability and is shown as "-".
                    hour.uiRainfallProbability = if (rainfallProbability == -1) "-" else "$rainfallProbability%"
                    val snowfallValue = shiftItem.snowfall
                    // A positive snowfall replaces the rainfall text, so 1.2 gives "1.2cm"; zero
                    // snowfall falls back to the rainfall amount in mm.
                    hour.uiRainfall = if (snowfallValue > 0f) {
                        String.format(Locale.KOREA, "%.1f%s", snowfallValue, "cm")
                    } else {
                        String.format(Locale.KOREA, "%.1f%s", shiftItem.rainfall, "mm")
                    }
                }
                // The same list instance is emitted after its rows have been filled in place.
                emit(hourList)
            }
        }

        // 상세 예보 초기화
        val weekDao = database.weekDao()
        val weekSource = favoriteId.switchMap(weekDao::getWeeks)
        // Day-of-month pattern for days that stay in the same month as the previous day.
        val weekDayFormat = kstDateFormat("d E")
        // A day of two rows (morning, afternoon) becomes one WeekAmPm; a day of one row stays a Week.
        weeks = weekSource.switchMap { weekList ->
            liveData<List<ItemViewable>>(defaultContext()) {
                // month holds the previous group's month. It starts null, so the first day always
                // gets DATE_DAY_FORMAT; for days 5/30, 5/31 and 6/1 the dates read "5/30 …", "31
                // …", "6/1 …".
                var month: Int? = null
                // groupBy keeps days in the order they first appear in weekList, so the list
                // follows the DAO's ordering.
                emit(weekList.groupBy { it.time.copyUntilDate() }.map { (day, rows) ->
                    // 첫 항목이나 월이 바뀐 날에는 DATE_DAY_FORMAT을 쓴다.
                    val format = if (day.get(Calendar.MONTH) != month) DATE_DAY_FORMAT else weekDayFormat
                    month = day.get(Calendar.MONTH)
                    val date = format.format(day.time)
                    // A group of any size other than two uses only its first row; uiDate goes on
                    // the pair or on that row.
                    if (rows.size == 2) WeekAmPm(rows[0], rows[1]).apply { uiDate = date } else rows[0].apply { uiDate = date }
                })
            }
        }

        // 주간 예보 해설 초기화
        val weekExplainDao = database.weekExplainDao()
        // Passed through unchanged, with no formatting applied to the explanation text.
        weekExplain = favoriteId.switchMap(weekExplainDao::get)

        val wholeCountryDao = database.wholeCountryDao()

        // Only the daytime flag of this updated time is used, and it sets every country icon to
        // day or night alike.
        val updatedTimeSource = nowDao.getUpdatedTime()

        val wholeCountriesSource = wholeCountryDao.getAll()

        // Writes uiIcon and uiTemperature into the given rows in place and returns the same list.
        suspend fun createUiWholeCountries(
            context: Context,
            wholeCountries: List<WholeCountry>,
            isDaytime: Boolean
        ): List<WholeCountry> = withContext(defaultContext()) {
            val weatherIcon = WeatherIcon.getInstance(context)
            for (wholeCountry in wholeCountries) {
                wholeCountry.uiIcon = weatherIcon.get(wholeCountry.weatherConditions, isDaytime)

                // 기온 formatting
                val temperature = wholeCountry.temperature
                // A row marked with Float.MIN_VALUE still gets an icon but no temperature text.
                if (temperature == Float.MIN_VALUE) {
                    continue
                }
                wholeCountry.uiTemperature = String.format(Locale.KOREA, "%.1f%s", temperature, "\u02da")
            }
            wholeCountries
        }

        // The last rebuild launched by either source, shared by both branches below.
        var wholeCountriesJob: Job? = null
        wholeCountries = MediatorLiveData<List<WholeCountry>>().apply {
            addSource(updatedTimeSource) { updatedTime ->
                val countries = wholeCountriesSource.value
                if (updatedTime != null && countries != null) {
                    // The new job first cancels and waits for the previous one, so an older
                    // rebuild cannot set value after a newer one. Both values are needed, so
                    // nothing is published until each source has emitted once.
                    val previous = wholeCountriesJob
                    wholeCountriesJob = viewModelScope.launch {
                        previous?.cancelAndJoin()
                        value = createUiWholeCountries(application, countries, updatedTime.isDaytime())
                    }
                }
            }
            // Same steps as the updated-time branch, triggered when the country rows change.
            addSource(wholeCountriesSource) { countries ->
                val updatedTime = updatedTimeSource.value
                if (updatedTime != null && countries != null) {
                    val previous = wholeCountriesJob
                    wholeCountriesJob = viewModelScope.launch {
                        previous?.cancelAndJoin()
                        value = createUiWholeCountries(application, countries, updatedTime.isDaytime())
                    }
                }
            }
        }

        // 기상 특보 초기화
        val warningDao = database.warningDao()
        val typhoonDao = database.typhoonDao()
        // 태풍 없이 시작된 특보 job (태풍 갱신 시 취소)
        var warningOnlyJob: Job? = null
        val warningSource = warningDao.getWarnings()
        val typhoonSource = typhoonDao.getTyphoons()

        // Runs on the IO context because it lists filesDir and decodes bitmaps. The result is a
        // WarningButton, then the warning, then for each typhoon order an optional TyphoonImage,
        // that order's typhoon rows and a TyphoonInfo.
        suspend fun createUiWarnings(
            context: Context,
            warning: Warning,
            typhoons: List<Typhoon>?
        ): List<ItemViewable> = withContext(ioContext()) {
            val items = ArrayList<ItemViewable>()
            // 특보 이미지 디코딩
            val options = BitmapFactory.Options().apply {
                // RGB_565 stores two bytes per pixel with no alpha, half the memory of the default
                // ARGB_8888 decode.
                inPreferredConfig = Bitmap.Config.RGB_565
            }
            // Only the first file whose name starts with the prefix is decoded, and File.listFiles
            // gives no ordering guarantee. With no match, the field keeps whatever bitmap it
            // already held.
            context.filesDir.listFiles { _, name -> name.startsWith("warning") }?.firstOrNull()?.let {
                warning.image = BitmapFactory.decodeFile(it.absolutePath, options)
            }
            context.filesDir.listFiles { _, name -> name.startsWith("preliminary") }?.firstOrNull()?.let {
                warning.imagePreliminary = BitmapFactory.decodeFile(it.absolutePath, options)
            }
            items.add(warning)
            // Without typhoons, the button gets -1 and the list holds only the button and the
            // warning.
            if (typhoons.isNullOrEmpty()) {
                items.add(0, WarningButton(-1))
                return@withContext items
            }
            val announcement = context.getString(R.string.announcement)
            val typhoonNotice by lazy { context.getString(R.string.typhoon_push) }
            // Orders are processed in the order they first appear in the list, each collecting
            // every row that shares that order.
            typhoons.distinctBy(Typhoon::order).map(Typhoon::order).forEach { order ->
                val typhoonsInOrder = typhoons.filter { it.order == order }
                val firstTyphoon = typhoonsInOrder.first()
                val prefix = "typhoon_${firstTyphoon.order}"
                context.filesDir.listFiles { _, name -> name.startsWith(prefix) }?.firstOrNull()?.let { file ->
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
                    if (bitmap != null) {
                        // 발표시간
                        val text = "${ANNOUNCED_TIME_FORMAT.format(firstTyphoon.announcedTime!!.time)} $announcement"
                        items.add(TyphoonImage(bitmap, firstTyphoon.name, text))
                    }
                }
                typhoonsInOrder.forEach {
                    // 단위 붙임
                    it.uiPressure = "${it.pressure}hPa"
                    it.uiWindSpeed = "${it.windSpeed}m/s"
                    it.uiMovementSpeed = "${it.movementSpeed}km/h"
                }
                items.addAll(typhoonsInOrder)
                // The notice is appended only when the text is not empty and some row has an
                // intensity other than "-". The contains check stops a second append when the same
                // Typhoon objects are rebuilt.
                if (firstTyphoon.information.isNotEmpty() && typhoonsInOrder.any { it.intensity != "-" }) {
                    if (!firstTyphoon.information.contains(typhoonNotice)) {
                        firstTyphoon.information = firstTyphoon.information + typhoonNotice
                    }
                }
                items.add(TyphoonInfo(firstTyphoon.information))
            }
            // view type 2인 첫 항목의 다음 위치
            val position = items.indexOfFirst { it.itemViewType == 2 } + 1
            // position is computed before the button is inserted at 0, so it equals the final
            // index of the first view type 2 item: found at 3, that item sits at 4 after the
            // insert, and position is 4. With no such item, indexOfFirst gives -1 and position is
            // 0.
            items.add(0, WarningButton(position))
            items
        }

        // Publishes the warning list for the current pair of source values. A null warning
        // publishes a lone WarningButton(-1) at once, without a coroutine, even when typhoons
        // exist.
        fun MediatorLiveData<List<ItemViewable>>.createUi(
            context: Context,
            warning: Warning?,
            typhoons: List<Typhoon>?
        ) {
            if (warning == null) {
                value = listOf(WarningButton(-1))
                return
            }
            // A rebuild with typhoons first cancels a still-running warning-only rebuild, so a
            // list without typhoons that finishes later cannot replace the one with them.
            val job = viewModelScope.launch {
                if (!typhoons.isNullOrEmpty()) {
                    val running = warningOnlyJob
                    if (running != null && !running.isCompleted) {
                        warningOnlyJob?.cancelAndJoin()
                        warningOnlyJob = null
                    }
                }
                value = createUiWarnings(context, warning, typhoons)
            }
            // Only rebuilds without typhoons are recorded, since those are the ones a typhoon
            // rebuild cancels.
            if (typhoons.isNullOrEmpty()) {
                warningOnlyJob = job
            }
        }

        warnings = MediatorLiveData<List<ItemViewable>>().apply {
            // Either source's change rebuilds with the other source's current value, which is null
            // until that source first emits.
            addSource(typhoonSource) { typhoons -> createUi(application, warningSource.value, typhoons) }
            addSource(warningSource) { warning -> createUi(application, warning, typhoonSource.value) }
        }
    }

    /** Yesterday's temperatures beside the current hours, for the hourly page's yesterday mode. */
    suspend fun loadYesterdayUi(): YesterdayUi {
        val context = getApplication<Application>().applicationContext
        val title = context.getString(R.string.yesterday)
        val emptyUi by lazy { YesterdayUi(ArrayList(), ArrayList(), title) }

        // The empty result is returned without a favorite, or while hours holds no value; a
        // switchMap LiveData only updates while it has an active observer.
        val id = favoriteId.value ?: return emptyUi
        val hourList = hours.value ?: return emptyUi

        val now = getKstCalendar()
        val today = now.copyUntilDate()
        val startDate = today.copy().apply { add(Calendar.DATE, -1) }
        // At 07:00 the 06:30 base time has passed and endDate becomes tomorrow; at 06:00 endDate
        // stays today. startDate is always yesterday.
        val baseTime = today.copy().apply {
            set(Calendar.HOUR_OF_DAY, 6)
            set(Calendar.MINUTE, 30)
        }
        // 기준 시각이 지났으면 다음 날까지 포함
        val isAfterBaseTime = now > baseTime
        val endDate = today.copy().apply { if (isAfterBaseTime) add(Calendar.DATE, 1) }

        val yesterdays = WeatherDatabase.getInstance(context).yesterdayDao().getYesterdays(id, startDate, endDate)

        val entries = ArrayList<Entry>()
        val labels = ArrayList<String?>()
        var hasNearTime = false
        // labels gets exactly one entry per hour, so label positions line up with hour indexes and
        // with the entries' x values.
        hourList.forEachIndexed { index, hour ->
            val date = hour.time.copyUntilDate()
            if (date >= startDate && date <= endDate) {
                // 하루 전 같은 시각의 기온을 찾음
                val yesterday = yesterdays.firstOrNull {
                    // A yesterday row matches when its time plus one day equals this hour's
                    // Calendar under Calendar.equals, which compares settings as well as the
                    // instant.
                    hour.time == it.time.copy().apply { add(Calendar.DATE, 1) }
                }
                if (yesterday != null) {
                    val temperature = yesterday.temperature
                    entries.add(Entry(index.toFloat(), temperature))
                    labels.add("${temperature.toInt()}\u02da")
                    // 현재 시각에서 5시간 이내의 값이 있을 때만 표시
                    if (!hasNearTime && abs(now.timeInMillis - hour.time.timeInMillis) < 18_000_000L) {
                        hasNearTime = true
                    }
                } else {
                    labels.add(null)
                }
            } else {
                labels.add(null)
            }
        }

        var text = title
        // Only rows dated yesterday feed the high/low lines.
        val yesterdayItems = yesterdays.filter { it.time.copyUntilDate() == startDate }
        if (yesterdayItems.isNotEmpty()) {
            val latest = yesterdayItems.maxOf { it.time }.timeInMillis
            val earliest = yesterdayItems.minOf { it.time }
            // 18시간 이상의 자료가 있을 때 최고/최저 기온을 덧붙임
            if (latest - earliest.timeInMillis >= 64_800_000L) {
                val temperatures = yesterdayItems.map { it.temperature }
                val highest = "${context.getString(R.string.highest)} ${temperatures.max().toInt()}\u02da"
                val lowest = "${context.getString(R.string.lowest)} ${temperatures.min().toInt()}\u02da"
                text = "$text\n$highest\n$lowest"
            }
        }

        // Without a matched hour near now, both the chart data and the high/low text are dropped
        // in favor of emptyUi.
        return if (hasNearTime) YesterdayUi(entries, labels, text) else emptyUi
    }
}
