/*
 * Schedules and runs background weather updates through WorkManager: the companion functions
 * enqueue a one-time or a periodic request that carries a favorite id and a dust-update condition,
 * and the worker reads these back from its input data. For each favorite it builds the current
 * weather, the hourly forecast, the weekly forecast and the weekly explanation. Each part's source
 * comes from a debug source setting, where 0 means an automatic fallback through several parsers.
 * Results are gathered in memory for all favorites and written to the database after the loop, so
 * an exception inside the loop ends the run before any table is replaced. Afterwards it may send a
 * notification and start a dust update, and the overriding doWork wraps everything with widget
 * state updates and turns exceptions into a failed result.
 */
package dradatra.weather.update

import android.content.Context
import androidx.core.util.forEach
import android.preference.PreferenceManager
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import kotlinx.coroutines.delay
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import dradatra.library.tools.Log
import dradatra.library.tools.containsAny
import dradatra.library.tools.copy
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.toCalendar
import dradatra.weather.R
import dradatra.weather.activity.main.tools.debug.DebugWeatherSource
import dradatra.weather.activity.main.tools.debug.WarningAlertRecorder
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.favorite.pojo.UpdateInfo
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.Now
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.database.weather.Week
import dradatra.weather.database.weather.WeekExplain
import dradatra.weather.database.weather.Yesterday
import dradatra.weather.update.alarm.NowWeatherNotify
import dradatra.weather.update.parser.SelfParser
import dradatra.weather.update.parser.kma.RadarParser
import dradatra.weather.update.temp.ApiHubParser
import dradatra.weather.update.temp.KeyLoader
import dradatra.weather.util.toWeatherConditions
import dradatra.weather.util.TimeChecker
import dradatra.weather.widget.WidgetUpdater

/**
 * Input keys that the builders below never set, KEY_WITH_NOW_WEATHER and
 * KEY_SHOW_UPDATE_STATE_ON_WIDGET, fall back to true when read.
 */
class WeatherUpdateWorker(context: Context, parameters: WorkerParameters) : CoroutineWorker(context, parameters) {

    companion object {
        /**
         * The one-time and periodic requests use different unique names, so a one-time run never
         * replaces the periodic schedule.
         */
        const val ONE_TIME_WORK_NAME = "OneTimeWeatherUpdateWorker"
        const val PERIODIC_WORK_NAME = "WeatherUpdateWorker"
        val log = Log("WeatherUpdateWorker")

        @JvmStatic
        @JvmOverloads
        fun beginUnique(context: Context, dustUpdateCondition: Int, favoriteId: Int = -1) {
            val pairs = arrayOf<Pair<String, Any?>>(
                    Pair("KEY_FAVORITE_ID", favoriteId),
                    Pair("KEY_DUST_UPDATE_CONDITION", dustUpdateCondition),
                    Pair("KEY_UPDATE_SOURCE", null)
            )
            val builder = Data.Builder()
            for (pair in pairs) {
                builder.put(pair.first, pair.second)
            }
            val data = builder.build()
            // The CONNECTED constraint keeps the request waiting until a network is available.
            val request = OneTimeWorkRequest.Builder(WeatherUpdateWorker::class.java)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .setInputData(data)
                    .build()
            WorkManager.getInstance(
                    context
            )
                    .beginUniqueWork(
                            ONE_TIME_WORK_NAME,
                            ExistingWorkPolicy.REPLACE,
                            request
                    )
                    .enqueue()
        }

        @JvmStatic
        fun enqueuePeriodic(context: Context) {
            // The interval is stored as a string index; a missing key reads as "2", which maps to
            // 60 minutes.
            val key = context.getString(R.string.update_interval_key)
            val defaultSharedPreferencesName = PreferenceManager.getDefaultSharedPreferencesName(context)
            val interval = context.getSharedPreferences(defaultSharedPreferencesName, Context.MODE_PRIVATE)
                    .getString(key, 2.toString())

            // Example: a stored "3" gives 180 minutes. A non-numeric value throws in toInt, and a
            // number outside 0..5 throws below, so nothing gets scheduled.
            val minute = when (interval?.toInt() ?: 2)
            {
                0 -> 0

                1 -> 30
                2 -> 60
                3 -> 180
                4 -> 360
                5 -> 720
                else -> throw IllegalStateException("Wrong interval.")
            }

            // Choice 0 runs a single update now and returns without touching any periodic work
            // already registered under PERIODIC_WORK_NAME.
            if (minute == 0)
            {
                beginUnique(context, 1, -1)
                return
            }

            // No update source key is put, so periodic runs always use the automatic sources.
            val pairs = arrayOf<Pair<String, Any?>>(
                    Pair("KEY_FAVORITE_ID", -1),
                    Pair("KEY_DUST_UPDATE_CONDITION", 1)
            )
            val builder = Data.Builder()
            for (pair in pairs) {
                builder.put(pair.first, pair.second)
            }
            val data = builder.build()
            // WorkManager requires a periodic interval of at least 15 minutes; every nonzero
            // choice here, 30 to 720, meets that.
            val worker = PeriodicWorkRequest.Builder(WeatherUpdateWorker::class.java, minute.toLong(), TimeUnit.MINUTES)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .setInputData(data)
                    .build()
            // Called by the start's auto update, the update buttons and each interval change: the
            // schedule starts again, so the weather is updated now and the new interval is in force.
            WorkManager.getInstance(
                    context
            )
                    .enqueueUniquePeriodicWork(
                            PERIODIC_WORK_NAME,
                            ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                            worker
                    )
        }
    }

    /**
     * Order of work: read input and settings, fetch every favorite's data into the lists below,
     * then replace the database tables, then notify and handle dust.
     */
    suspend fun doWork(context: Context, input: Data) {
        val favoriteId = input.getInt("KEY_FAVORITE_ID", -1)
        val nowWeatherNeeded = input.getBoolean("KEY_WITH_NOW_WEATHER", true)
        val dustUpdateCondition = input.getInt("KEY_DUST_UPDATE_CONDITION", 1)
        val updateSourceString = input.getString("KEY_UPDATE_SOURCE")
        // The source string must hold seven comma-separated integers; fewer parts or a non-number
        // throws and fails the whole run.
        val updateSource = updateSourceString?.let { sourceString ->
            with(sourceString.split(",")) {
                DebugWeatherSource(first().toInt(), get(1).toInt(), get(2).toInt(), get(3).toInt(), get(4).toInt(), get(5).toInt(), get(6).toInt())
            }
        } ?: DebugWeatherSource(0, 0, 0, 0, 0, 0, 0)
        // A value of 0 makes the hourly list go through to3h and the previous-first-hour insertion
        // further down; 2 keeps the hours as parsed. Only automatic mode reads the user setting
        // (default "0"); sources 1, 2 and 4 force 2 and source 3 forces 0.
        val hourInterval = with(updateSource.hour) {
            when (this) {
                0 -> context.getString(R.string.hourly_forecast_interval_key).let { key ->
                    context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
                        .getString(key, "0")?.toInt() ?: 0
                }
                1, 2, 4 -> 2
                3 -> 0
                else -> error("Wrong source for hour interval.")
            }
        }
        val currentPlusKey = context.getString(R.string.current_weather_plus_key)
        val currentPlusDefaultValue = context.getString(R.string.current_weather_plus_default).toBoolean()
        val isCurrentPlusEnabled = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
            .getBoolean(currentPlusKey, currentPlusDefaultValue)
        log.info("hourInterval: $hourInterval, currentPlus: $isCurrentPlusEnabled")

        // These lists collect rows for all favorites and are written only after the loop ends.
        val nows = mutableListOf<Now>()
        val hours = mutableListOf<Hour>()
        val weeks = mutableListOf<Week>()
        val weekExplains = mutableListOf<WeekExplain>()

        val weatherDatabase = WeatherDatabase.getInstance(context)
        // The same DAO is read inside the loop, so that step still sees the previous run's hours,
        // and it is replaced only after the loop.
        val hourDao = weatherDatabase.hourDao()

        val favoriteDao = FavoriteDatabase.getInstance(context).favoriteDao()
        val updateInfos: List<UpdateInfo>
        // -1 selects every enabled favorite; otherwise a one-element list holds the requested
        // favorite.
        if (favoriteId == -1) {
            updateInfos = favoriteDao.getAllEnabledUpdateInfos()
        } else {
            updateInfos = listOf(favoriteDao.getUpdateInfo(favoriteId))
        }

        // Declared outside the loop, so the observations are fetched at most once per run and
        // shared by every favorite and by the whole-country list; they are never fetched when now
        // weather is not needed.
        val observations by lazy { RadarParser.nowObservations(applicationContext, updateSource) }
        val fillerObservations by lazy { RadarParser.fillerObservations(applicationContext, updateSource) }
        // 모든 즐겨찾기 모든 실시간 날씨 얻기

        for (updateInfo in updateInfos) {
            val id = updateInfo.favoriteId
            val longitude = updateInfo.longitude
            val latitude = updateInfo.latitude
            val nowState = updateInfo.nowState
            val nowTemperature = updateInfo.nowTemperature

            // 이전 디버그 기록 삭제
            run {
                // The now-related debug keys are cleared only when now weather is rebuilt, so a
                // run without it keeps the earlier entries.
                val prefs = mutableListOf<String>()
                if (nowWeatherNeeded) {
                    prefs.add("short_term_now_source_$id")
                    prefs.add("short_term_hour_source_$id")
                    // Unlike the other keys, this one carries no favorite id and is shared by all
                    // favorites.
                    prefs.add("observation_data_filler_source")
                    prefs.add("aws_$id")
                }
                prefs.add("v3_1h_time_$id")
                prefs.add("v2_time_$id")
                prefs.add("v3_3h_time_$id")
                prefs.add("v3_week_time_$id")
                prefs.add("weather_merge_$id")
                context.getSharedPreferences("dradatra.weather_debugs", Context.MODE_PRIVATE).edit().apply {
                    prefs.forEach { key ->
                        remove(key)
                    }
                }.apply()
            }

            // Reset for every favorite, before any of that favorite's parsers run.
            WarningAlertRecorder.contextRef = WeakReference(context)
            WarningAlertRecorder.favoriteId = id

            // 여기부터 단기 예보
            val shortTerm1h by lazy { SelfParser.shortTerm1h(context, updateInfo, id) }
            // Each parser runs at most once per favorite, the first time a branch reads it, and
            // its result is shared by the now, hour and week steps. A Kotlin lazy whose
            // initializer throws stays uninitialized, so the next read runs the parse again.
            val shortTermV2 by lazy { SelfParser.shortTermV2(context, updateInfo, id) }
            val shortTerm3h by lazy { SelfParser.shortTerm3h(context, updateInfo, id) }
            val midTerm by lazy { SelfParser.midTerm(context, updateInfo) }
            if (nowWeatherNeeded) {
                // The now starts from the observation keyed by nowTemperature; a missing key
                // throws here and fails the whole run.
                val now = observations[nowTemperature]!!.copy()
                now.favoriteId = id
                if (nowTemperature != nowState) observations[nowState].let { state ->
                    now.state = state.state
                    now.weatherConditions = state.weatherConditions
                } // 관측소가 다를 경우 온도는 온도 관측소를, 강수 상태는 강수 상태 관측소 값을 대신 지정
                // Reading shortTermNow may trigger the 1-hour parse, because it takes shortTerm1h.
                val shortTermNow by lazy { SelfParser.shortTermNow(updateInfo, updateSource, shortTerm1h) }
                try {
                    // If the merge throws, the exception is dropped and the now keeps the
                    // observation values.
                    SelfParser.mergeObsShortTerm(now, shortTermNow, isCurrentPlusEnabled)
                } catch (e: Exception) {}
                try {
                    // The first element of the pair is merged and the second is only logged. The
                    // third argument is true when the short-term temperature equals
                    // Float.MIN_VALUE; if shortTermNow threw before, it is parsed again here and a
                    // second failure is also dropped.
                    RadarParser.aws(latitude, longitude, updateInfo.town).let { awsNRealAwsAddress ->
                        SelfParser.mergeObsAws(now, awsNRealAwsAddress.first, shortTermNow.temperature == Float.MIN_VALUE, isCurrentPlusEnabled)
                        log.info("${updateInfo.favoriteId} ${updateInfo.town}: now_aws ${awsNRealAwsAddress.second}") // 여기부터 관측소 날씨
                    }
                } catch (e: Exception) {}
                // Filling runs only with current-plus enabled; the lambda postpones fetching
                // filler observations until fillObs asks for them, and the keys are logged only
                // when the debug filler source is nonzero.
                if (isCurrentPlusEnabled) try {
                    if (updateSource.obsFiller != 0) fillerObservations.run { // 여기부터 자동 채움
                        forEach { key, _ ->
                            log.info("$key from fillerObservations")
                        }
                    }
                    SelfParser.fillObs(now, nowTemperature) { fillerObservations }
                } catch (e: Exception) {}
                // The now is added even when every merge above failed.
                nows.add(now)
            }

            listOf("v3-1", "v2", "v3-3") // 여기부터 시간 예보
            // Automatic mode tries the 1-hour, then v2, then 3-hour results and takes the first
            // non-null one; to3h is applied to the first two when hourInterval is 0, and the
            // 3-hour list is used as it is.
            val favoriteHours = when (updateSource.hour) {
                0 -> shortTerm1h?.first?.let {
                    if (hourInterval == 0) SelfParser.to3h(it) else it
                } ?: shortTermV2?.let {
                    if (hourInterval == 0) SelfParser.to3h(it) else it
                } ?: shortTerm3h?.first
                ?: error("Failed to parse all hours.")
                // A fixed source has no fallback: a null parse throws and fails the run for every
                // favorite.
                1 -> shortTerm1h?.first ?: error("Null v3h1.")
                2 -> shortTermV2 ?: error("Null v2h1.")
                3 -> shortTerm3h?.first ?: error("Null v3h3.")
                // Hub short-term hours, extended with later hours parsed here from the raw hub
                // response.
                4 -> {
                    // elapsed covers only the shortTermHour call, not the second request below.
                    val startTime = System.currentTimeMillis()
                    val shortTermHours = ApiHubParser.shortTermHour(latitude, longitude)
                    val elapsed = System.currentTimeMillis() - startTime
                    val items = JSONObject(KeyLoader.parse(ApiHubParser.Url.hour(latitude, longitude)).joinToString("\n"))
                        .getJSONObject("response").getJSONObject("body").getJSONObject("items").getJSONArray("item")
                    val parsedHours = ArrayList<Hour>()
                    for (index in 0 until items.length()) {
                        val item = items.getJSONObject(index)
                        // Items with the same forecast date and time fill one shared Hour.
                        val time = (item.getString("fcstDate") + item.getString("fcstTime")).toCalendar()
                        // The first item for a time creates the Hour and sets its announced time
                        // from the base date and time; later items for that time only fill fields.
                        val hour = parsedHours.firstOrNull { it.time == time } ?: Hour().also {
                            it.time = time
                            it.announcedTime = (item.getString("baseDate") + item.getString("baseTime")).toCalendar()
                            parsedHours.add(it)
                        }
                        // Categories that set state overwrite one another in item order, and SKY
                        // only fills an empty state, so the final state depends on the order of
                        // items in the response.
                        when (item.getString("category")) {
                            "PCP" -> {
                                val rainfall = ApiHubParser.toRainfall(item.getString("fcstValue"))
                                hour.rainfall = rainfall
                                // Example: a rainfall of 5 falls in the 3 to 15 band and gets the
                                // middle rain state; 0 leaves the state unchanged.
                                if (rainfall > 0f && rainfall < 3f) {
                                    hour.state = "약한비"
                                } else if (rainfall >= 3f && rainfall < 15f) {
                                    hour.state = "보통비"
                                } else if (rainfall >= 15f) {
                                    hour.state = "강한비"
                                }
                            }
                            "POP" -> hour.rainfallProbability = item.getInt("fcstValue")
                            "PTY" -> {
                                val type = item.getInt("fcstValue")
                                when (type) {
                                    1 -> hour.state = "비"
                                    2 -> hour.state = "비/눈"
                                    3 -> hour.state = "눈"
                                    4 -> hour.state = "소나기"
                                }
                                // Type 0 leaves the state alone; any positive type recomputes the
                                // conditions from whatever state the Hour now has.
                                if (type > 0) {
                                    hour.weatherConditions = hour.state.toWeatherConditions()
                                }
                            }
                            "REH" -> hour.humidity = item.getInt("fcstValue")
                            "SKY" -> if (hour.state.isEmpty()) {
                                val sky = when (item.getInt("fcstValue")) {
                                    1 -> "맑음"
                                    3 -> "구름많음"
                                    else -> "흐림"
                                }
                                hour.state = sky
                                hour.weatherConditions = sky.toWeatherConditions()
                            }
                            "SNO" -> {
                                val value = item.getString("fcstValue")
                                // Example: "0.5cm" takes the last branch, gives 0.5 and the first
                                // snow band; text containing the no-snow word gives 0.
                                val snowfall = if (value.contains("없음")) {
                                    0f
                                } else if (value.containsAny("미만", "이상")) {
                                    value.replace("cm", "").replace("이상", "").replace("미만", "").trim().toFloat()
                                } else {
                                    value.replace("cm", "").toFloat()
                                }
                                hour.snowfall = snowfall
                                if (snowfall > 0f && snowfall < 1f) {
                                    hour.state = "보통눈"
                                } else if (snowfall >= 1f) {
                                    hour.state = "많은눈"
                                }
                            }
                            "TMP" -> hour.temperature = item.getInt("fcstValue").toFloat()
                            "VEC" -> hour.windDirection = ApiHubParser.toWindDirection(item.getInt("fcstValue"))
                            "WSD" -> hour.windSpeed = item.getDouble("fcstValue").toFloat()
                        }
                    }
                    log.info("$id ${updateInfo.town}: hour_hub ${elapsed}ms")
                    // 단기 예보 이후 시간만 덧붙인다
                    val extraHours = ArrayList(parsedHours)
                    val lastTime = shortTermHours.maxOf { it.time }
                    // Only the copy is trimmed; parsedHours stays whole.
                    extraHours.removeAll { it.time <= lastTime }
                    // maxOf throws on an empty short-term list, which ends the run as a failure.
                    shortTermHours + extraHours
                }
                else -> error("Wrong source for hour.")
            }.toMutableList().also { hourList ->
                // 3시간 간격이면 DB의 이전 첫 시간을 맨 앞에 다시 넣는다
                if (hourInterval == 0) {
                    // first() throws when the chosen source returned no hours.
                    val first: Hour = hourList.first()
                    // Example: a new first hour of 12:00 matches a stored 09:00 row, since 09:00
                    // plus three hours is 12:00.
                    val oldFirst: Hour? = hourDao.get(id).firstOrNull { db ->
                        db.time.timeInMillis + 3 * 60 * 60 * 1000 == first.time.timeInMillis
                    }
                    val previousFirstHour = if (oldFirst == null) null else with(oldFirst) {
                        // The stored hour counts as recent when less than 30 minutes have passed
                        // since its time: with a 09:00 row, a run at 09:20 keeps it and a run at
                        // 09:40 drops it.
                        val currentTime = getKstCalendar().timeInMillis
                        val oldTime = time.timeInMillis
                        val diff = currentTime - oldTime
                        val isRecent = (diff < 30 * 60 * 1000)
                        // The stored hour is used only when the new list lacks its time, and it
                        // takes the new first hour's announced time so the whole list shares one.
                        if (isRecent && !(hourList.isNotEmpty() && hourList.any { it.time == oldFirst.time }))
                            first.announcedTime.copy().let {
                                announcedTime = it
                                this
                            }
                        else null
                    }
                    if (previousFirstHour != null) {
                        log.info("previous first hour inserted")
                        // 강수 확률 유무가 같을 때만 추가
                        if ((previousFirstHour.rainfallProbability == -1) == (hourList.first().rainfallProbability == -1))
                            hourList.add(0, previousFirstHour)
                    }
                }
            }.onEach { hour ->
                hour.favoriteId = id
            }

            // favoriteHours already carry this favorite's id from the onEach above.
            hours.addAll(favoriteHours) // 여기부터 주간 예보
            // The lambdas read the lazy parses only when the week branch calls them, so unused
            // sources are never fetched.
            val oldTodayWeek = { shortTerm1h }
            val v2Hours = { shortTermV2 }
            val oldAfterWeek = { shortTerm3h }
            val newWeek = { midTerm }
            val hubMidTerm by lazy { ApiHubParser.midTerm(updateInfo) }
            // v3Week reads every parse it receives, so choosing it forces the 1-hour, 3-hour, v2,
            // mid-term and hub mid-term parses.
            val v3Week by lazy { SelfParser.v3Week(updateInfo, newWeek(), oldTodayWeek(), oldAfterWeek(), v2Hours(), hubMidTerm) }
            val hubWeek by lazy { ApiHubParser.week(hubMidTerm) }
            listOf("v3-1", "v3-3", "v3", "hub")
            // Automatic mode accepts a merged 1-hour or 3-hour list only with at least 15 entries,
            // then tries v3Week, and uses hubWeek if v3Week throws; an exception from hubWeek
            // fails the run.
            val sourceWeeks: List<Week> = when (updateSource.week) {
                // The parse result is a pair of hour and week lists, merged into one week list.
                0 -> oldTodayWeek()?.let { (shortHours, shortWeeks) ->
                    SelfParser.mergeHourWeek(shortHours, shortWeeks).let {
                        if (it.size < 15) {
                            log.info("$id ${updateInfo.town}: week_v3-1 too short")
                            null
                        } else it
                    }
                } ?: oldAfterWeek()?.let { (shortHours, shortWeeks) ->
                    SelfParser.mergeHourWeek(shortHours, shortWeeks).let {
                        if (it.size < 15) {
                            log.info("$id ${updateInfo.town}: week_v3-3 too short")
                            null
                        } else it
                    }
                } ?: try {
                    v3Week
                } catch (e: Exception) {
                    log.info("$id ${updateInfo.town}: week_v3 failed")
                    hubWeek
                }
                1 -> (oldTodayWeek() ?: error("Null v3h1.")).let { (shortHours, shortWeeks) ->
                    SelfParser.mergeHourWeek(shortHours, shortWeeks)
                }
                2 -> (oldAfterWeek() ?: error("Null v3h3.")).let { (shortHours, shortWeeks) ->
                    SelfParser.mergeHourWeek(shortHours, shortWeeks)
                }
                3 -> v3Week
                4 -> hubWeek
                else -> error("Wrong source for week.")
            }
            // The chosen weeks are merged again with the hours stored for this favorite.
            val favoriteWeeks = SelfParser.mergeHourWeek(favoriteHours, sourceWeeks).onEach { week ->
                week.favoriteId = id
            }

            weeks.addAll(favoriteWeeks)

            // The explanation starts empty, and automatic mode keeps it empty when both sources
            // fail.
            val weekExplain = WeekExplain().apply {
                explain = ""
                this.favoriteId = id
            }
            val midTermOf = { midTerm }
            val v3Explain by lazy { SelfParser.weekExplain(midTermOf()) }
            val hubExplain by lazy { ApiHubParser.weekExplain(updateInfo) }
            listOf("v3", "hub") // 여기부터 주간 예보 설명
            // In automatic mode v3 failure falls back to hub and hub failure gives an empty text;
            // modes 1 and 2 let exceptions end the run.
            val explain = when (updateSource.weekExplain) {
                0 -> try {
                    v3Explain
                } catch (e: Exception) {
                    try {
                        hubExplain
                    } catch (hubError: Exception) {
                        ""
                    }
                }
                1 -> v3Explain
                2 -> hubExplain
                else -> error("Wrong source for week explain.")
            }
            weekExplain.explain = explain
            weekExplains.add(weekExplain)
        }
        // Now rows, the whole-country list and the notification are handled only when the now
        // weather was rebuilt.
        if (nowWeatherNeeded) {
            weatherDatabase.nowDao().replace(nows)
            // Each city label takes the observation under a fixed key; a missing key throws after
            // the now table was already replaced. If no favorite was updated, this is where the
            // observations are first fetched.
            weatherDatabase.wholeCountryDao().replace(observations.let { states ->
                listOf(
                    RadarParser.toWholeCountry("인천", states[112]!!),
                    RadarParser.toWholeCountry("서울", states[108]!!),
                    RadarParser.toWholeCountry("춘천", states[93]!!),
                    RadarParser.toWholeCountry("강릉", states[104]!!.apply {
                        temperature = states[105].temperature
                    }), // 강릉은 105번 지점의 기온으로 대체
                    RadarParser.toWholeCountry("울릉도", states[115]!!),
                    RadarParser.toWholeCountry("홍성", states[177]!!),
                    RadarParser.toWholeCountry("수원", states[119]!!),
                    RadarParser.toWholeCountry("청주", states[131]!!),
                    RadarParser.toWholeCountry("안동", states[136]!!),
                    RadarParser.toWholeCountry("포항", states[138]!!),
                    RadarParser.toWholeCountry("전주", states[146]!!),
                    RadarParser.toWholeCountry("대전", states[133]!!),
                    RadarParser.toWholeCountry("대구", states[143]!!),
                    RadarParser.toWholeCountry("울산", states[152]!!),
                    RadarParser.toWholeCountry("목포", states[165]!!),
                    RadarParser.toWholeCountry("광주", states[156]!!),
                    RadarParser.toWholeCountry("여수", states[168]!!),
                    RadarParser.toWholeCountry("창원", states[155]!!),
                    RadarParser.toWholeCountry("부산", states[159]!!),
                    RadarParser.toWholeCountry("제주도", states[184]!!)
                )
            })
            // The notification is sent only if the chosen favorite was among those updated in this
            // run.
            val notifyingFavoriteId = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
                .getInt("setting_now_weather_notify_favorite_id", -1)
            nows.find { now ->
                now.favoriteId == notifyingFavoriteId
            }?.let { now ->
                NowWeatherNotify.notify(now.favoriteId, context)
            } // 정해진 즐겨찾기에 대한 알림
        }
        // Yesterday rows get id 0 and copy each stored hour's favorite, time and temperature.
        weatherDatabase.yesterdayDao().replace(hours.map { hour ->
            Yesterday(0, hour.favoriteId, hour.time, hour.temperature)
        })
        // Replaced only now, after every favorite's 3-hour check has read the earlier rows.
        hourDao.replace(hours)
        weatherDatabase.weekExplainDao().replace(weekExplains)
        weatherDatabase.weekDao().replace(weeks)
        // Runs after all tables are written and gets the input favoriteId, so -1 is passed on
        // unchanged.
        updateDustIfNecessary(context, favoriteId, dustUpdateCondition)
        delay(100)
    }

    // 0: 안 함, 1: 알림이나 위젯이 있고 갱신 시간이 되었을 때, 2: 항상
    suspend fun updateDustIfNecessary(context: Context, favoriteId: Int, dustUpdateCondition: Int) {
        // Conditions 0 and any unknown value start nothing.
        when (dustUpdateCondition) {
            2 -> DustFigureUpdateWorker.beginUnique(favoriteId, context)
            1 -> {
                // Example: with no notification favorite set (-1) and no widgets, condition 1 only
                // logs; if either exists, TimeChecker decides whether the dust update starts.
                if (context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
                        .getInt("setting_now_weather_notify_favorite_id", -1) != -1 || WeatherDatabase.getInstance(context).widgetDao().getCount() != 0) {
                    if (TimeChecker.shouldUpdateDustFigure(context)) DustFigureUpdateWorker.beginUnique(favoriteId, context)
                } else {
                    log.info("$favoriteId must be dusted already.")
                }
            }
            0 -> {}
            else -> {}
        }
    }

    /**
     * Entry point called by WorkManager; all the work runs through the two-argument doWork above.
     */
    override suspend fun doWork(): Result {
        log.info("Started at ${System.currentTimeMillis()}")
        val context = applicationContext
        val input = inputData
        val isShowUpdateStateOnWidgetEnabled = input.getBoolean("KEY_SHOW_UPDATE_STATE_ON_WIDGET", true)
        if (isShowUpdateStateOnWidgetEnabled) {
            // true marks the widgets as updating while the run is in progress.
            WidgetUpdater.update(context, true, null)
        }
        try {
            // Any Exception from the update is caught here and turned into a failed result.
            doWork(context, input)
        } catch (error: Exception) {
            log.error("Update failed: ${error.message}")
            if (isShowUpdateStateOnWidgetEnabled) {
                WidgetUpdater.update(context, false, null)
            }
            // Failure is reported to WorkManager; a periodic request still runs again at its next
            // interval.
            return Result.failure()
        }
        // On success the updating state is cleared even when the input flag turned the widget
        // state display off.
        WidgetUpdater.update(context, false, null)
        log.info("Update succeeded.")
        return Result.success()
    }
}
