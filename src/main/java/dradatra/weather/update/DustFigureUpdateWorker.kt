/*
 * Refreshes stored air-pollution figures for saved favorite locations in WorkManager runs, then
 * saves them and posts change notifications. The companion schedules one-time or per-favorite
 * periodic runs; each run reads the favorites' update infos, snapshots the stored row of those
 * with a dust-level alarm into a change map, and picks fetch paths by update source. Each path
 * builds Dust rows, sets a change entry's after only for favorites it filled, and ends in
 * complete, which saves, compares before and after levels, notifies and refreshes widgets. Source
 * 0 chains the paths, moving on only when one throws.
 */
package dradatra.weather.update

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.SparseArray
import androidx.core.app.NotificationCompat
import android.preference.PreferenceManager
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kr.lorlaza.coordinate.CoordPoint
import kr.lorlaza.coordinate.TransCoord
import org.json.JSONArray
import org.json.JSONObject
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.numberOnly
import dradatra.library.tools.pendingIntentFlags
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.library.tools.toFloatIfValid
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.favorite.pojo.UpdateInfo
import dradatra.weather.database.weather.Dust
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.update.alarm.NowWeatherNotify
import dradatra.weather.update.alarm.dustChangeLog
import dradatra.weather.update.parser.airkorea.DustImageParser
import dradatra.weather.update.temp.NvRegionCode
import dradatra.weather.util.createAlarmNotificationChannelIfNecessary
import dradatra.weather.util.toAirPollutionNotificationIcon
import dradatra.weather.util.toAirPollutionState
import dradatra.weather.database.AddressConverter.toTwoLettersLoc1
import dradatra.weather.widget.WidgetUpdater

/**
 * The framework entry point catches any exception from the doWork overload and reports failure
 * instead of rethrowing; the overload can also be called directly with a context and input data.
 */
class DustFigureUpdateWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        @JvmField
        val log = Log("DustFigureUpdateWorker")
        const val TAG = "DustFigureUpdateWorker"

        /**
         * Enqueues one run for a single favorite with source 0, requiring a network connection.
         * The unique name does not include the favorite id and the policy is KEEP, so while any
         * such run is still pending or running, a request for another favorite is dropped rather
         * than queued.
         */
        @JvmStatic
        fun beginUnique(favoriteId: Int, context: Context) {
            // These keys must match the ones read in doWork; a source of 0 selects the fallback
            // chain there.
            val pairs = arrayOf<Pair<String, Any?>>(
                    Pair("KEY_FAVORITE_ID", favoriteId),
                    Pair("KEY_UPDATE_SOURCE", 0)
            )
            val builder = Data.Builder()
            for (pair in pairs) {
                builder.put(pair.first, pair.second)
            }
            val data = builder.build()
            val request = OneTimeWorkRequest.Builder(DustFigureUpdateWorker::class.java)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .setInputData(data)
                    .build()
            WorkManager.getInstance(
                    context
            )
                    .beginUniqueWork(
                            "DustFigureUpdateWorker",
                            ExistingWorkPolicy.KEEP,
                            request
                    )
                    .enqueue()
        }

        /**
         * Cancels one favorite's periodic work, so the name must be built exactly as in
         * enqueuePeriodic: the fixed prefix followed by the favorite id, e.g. id 7 gives the
         * prefix with 7 appended.
         */
        @JvmStatic
        fun cancelPeriodic(favoriteId: Int, context: Context) {
            val pendingName = "DustFigureUpdateWorker" + favoriteId
            WorkManager.getInstance(
                    context
            )
                    .cancelUniqueWork(
                            pendingName
                    )
        }

        /**
         * Schedules a run every 150 minutes for one favorite while a network is connected. No
         * source key goes into the input, so doWork reads the default 0 and every periodic run
         * uses the fallback chain.
         */
        @JvmStatic
        fun enqueuePeriodic(favoriteId: Int, context: Context) {
            val pendingName = "DustFigureUpdateWorker" + favoriteId
            val pairs = arrayOf<Pair<String, Any?>>(
                    Pair("KEY_FAVORITE_ID", favoriteId)
            )
            val builder = Data.Builder()
            for (pair in pairs) {
                builder.put(pair.first, pair.second)
            }
            val data = builder.build()
            // Under KEEP an existing schedule stays as it is, so a changed interval or input only
            // applies after the favorite's work has been cancelled and enqueued again.
            val worker = PeriodicWorkRequest.Builder(DustFigureUpdateWorker::class.java, 150L, TimeUnit.MINUTES)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .setInputData(data)
                    .build()
            // The request never changes for a favorite, so enabling its alarm again keeps the
            // running schedule.
            WorkManager.getInstance(
                    context
            )
                    .enqueueUniquePeriodicWork(
                            pendingName,
                            ExistingPeriodicWorkPolicy.KEEP,
                            worker
                    )
        }

        /**
         * Final step of every fetch path: stores the rows, then handles notifications and widgets
         * in that order, so anything those steps read from the database already holds the new
         * rows. A change entry is reported only when its after was set by the path that called
         * this.
         */
        @JvmStatic
        fun complete(context: Context, dustList: ArrayList<Dust>, changeDataMap: Map<UpdateInfo, DustChangeData>) {
            log.d()

            // The whole list is saved in one call; even with an empty list the method goes on to
            // the notification checks and the widget refresh.
            WeatherDatabase.getInstance(context).dustDao().set(dustList)

            // 지금날씨 알림
            val id = context.getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE).getInt("setting_now_weather_notify_favorite_id", -1)
            // With the setting absent the id is -1, and the now-weather notification is refreshed
            // only if some row in this run's list carries the chosen favorite id.
            dustList.firstOrNull { it.favoriteId == id }?.let {
                NowWeatherNotify.notify(it.favoriteId, context)
            }

            // 알림
            if (changeDataMap.isNotEmpty()) {
                // The standard index is read once and passed to updateLevel on both snapshots, so
                // before and after levels are compared under the same setting.
                val pref = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
                val index = pref.getInt("setting_dust_standard", 0)
                for (changeData in changeDataMap.values) {
                    // An entry whose favorite got no row from this run has nothing to compare.
                    val after = try { changeData.after } catch (e: UninitializedPropertyAccessException) { continue }
                    changeData.before.updateLevel(index, false)
                    after.updateLevel(index, false)
                    // The alarm id is both the notification id and the PendingIntent request code,
                    // so a later change for the same favorite replaces its earlier notification,
                    // and each favorite keeps its own pending intent although the intents differ
                    // only in extras.
                    val notifyId = changeData.alarmId
                    val before = changeData.before
                    // Without a NotificationManager this entry is skipped, while the remaining
                    // entries and the widget refresh still run.
                    val manager = context.getSystemService(NotificationManager::class.java) ?: continue
                    val messages = ArrayList<String>()
                    // Tracks the highest after-level among changed pollutants to pick the large
                    // icon; it stays -1 only when no message is added, and that case leaves the
                    // loop before any icon is built.
                    var greaterLevel = -1

                    // A message is added only when both levels are known (not -1) and differ.
                    // Example: pm10Level going 1 to 2 adds one message and sets greaterLevel to 2;
                    // if pm25Level also went 3 to 1, a second message is added but greaterLevel
                    // stays 2.
                    if (before.pm10Level != -1 && after.pm10Level != -1 && before.pm10Level != after.pm10Level) {
                        // The figure shown is the after value, followed by the unit text.
                        val msg = String.format("%s, %s → %s %s%s",
                            context.getString(R.string.fine_dust),
                            context.getString(before.pm10Level.toAirPollutionState()),
                            context.getString(after.pm10Level.toAirPollutionState()),
                            after.pm10, "㎍/㎥")
                        messages.add(msg)
                        if (greaterLevel < after.pm10Level) {
                            greaterLevel = after.pm10Level
                        }
                    }

                    // Same rule for pm25; its after-level can raise greaterLevel above the pm10
                    // one.
                    if (before.pm25Level != -1 && after.pm25Level != -1 && before.pm25Level != after.pm25Level) {
                        val msg = String.format("%s, %s → %s %s%s",
                            context.getString(R.string.ultra_fine_particles),
                            context.getString(before.pm25Level.toAirPollutionState()),
                            context.getString(after.pm25Level.toAirPollutionState()),
                            after.pm25, "㎍/㎥")
                        messages.add(msg)
                        if (greaterLevel < after.pm25Level) {
                            greaterLevel = after.pm25Level
                        }
                    }

                    if (messages.isEmpty()) {
                        dustChangeLog.d("No air pollution level changed.")
                        continue
                    }

                    val themeColor = context.getColor(R.color.app_primary)
                    // also, not apply: InboxStyle has a member apply(accessor) that would take the block
                    val style = NotificationCompat.InboxStyle().also { inbox ->
                        for (m in messages) {
                            m?.let {
                                inbox.addLine(it)
                            }
                        }
                    }
                    // Opens MainActivity on this favorite with the bottom button extra set to 3;
                    // CLEAR_TOP means that if the activity is already in the task, the activities
                    // above it are cleared.
                    val intent = Intent(context, MainActivity::class.java).apply {
                        putExtra("KEY_FAVORITE_ID", after.favoriteId)
                        putExtra("KEY_BOTTOM_BUTTON", 3)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                    val pendingIntent = PendingIntent.getActivity(context, notifyId, intent, pendingIntentFlags)
                    // Called for each entry so the channel exists before a notification is posted
                    // on its id.
                    createAlarmNotificationChannelIfNecessary(manager, "NOTIFICATION_CHANNEL_ID_DUST_CHANGE_ALARM", themeColor) {
                        context.getString(R.string.fine_dust)
                    }

                    // The title is the favorite's name, looked up per notification on the worker
                    // thread; the collapsed text joins the messages with commas while the inbox
                    // style shows one message per line.
                    val notification = NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_DUST_CHANGE_ALARM")
                        .setContentTitle(FavoriteDatabase.getInstance(context).favoriteDao().getName(after.favoriteId))
                        .setContentText(messages.joinToString())
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setStyle(style)
                        .setColor(themeColor)
                        .setSmallIcon(R.drawable.notification_icon_dust_change)
                        .setLargeIcon(greaterLevel.toAirPollutionNotificationIcon(context))
                        .build()
                    manager.notify(notifyId, notification)
                }
            }

            // Widgets are refreshed after every complete call, whether or not anything was fetched
            // or notified.
            WidgetUpdater.update(context, false, null)
        }

        /**
         * Does nothing when no stored row lacks its figures (pm10 and pm25 both -1). Otherwise
         * re-runs the callback only for update infos, and change entries, whose favorite has such a
         * row.
         */
        @JvmStatic
        fun fillNoData(context: Context, updateInfoList: List<UpdateInfo>, changeDataMap: HashMap<UpdateInfo, DustChangeData>, callback: (context: Context, updateInfoList: List<UpdateInfo>, changeDataMap: Map<UpdateInfo, DustChangeData>) -> Unit) {
            // Reads every stored row, which already includes what the previous path's complete
            // saved. With no rows at all the callback is not called; otherwise both inputs are
            // narrowed to favorites that have any stored row and the callback runs once. Example:
            // update infos for favorites 1 and 2 with a stored row only for 1 pass just favorite
            // 1.
            val currentDustList = WeatherDatabase.getInstance(context).dustDao().getList()
            if (currentDustList.isNotEmpty()) {
                log.d()
                // 기존에 있었던 업데이트 인포만
                val newUpdateInfoList = updateInfoList.filter { updateInfo ->
                    currentDustList.any { it.favoriteId == updateInfo.favoriteId }
                }
                // Filtering the HashMap yields a read-only Map, which is why only callbacks taking
                // Map, such as kmaStation and sido, fit here. The filtered map holds the same
                // DustChangeData objects, so a callback setting after changes the entries the
                // caller holds as well.
                val newChangeDataMap = changeDataMap.filter {
                    currentDustList.any { dust -> dust.favoriteId == it.key.favoriteId }
                }
                callback(context, newUpdateInfoList, newChangeDataMap)
            }
        }
    }

    /**
     * Pairs the favorite's alarm id with its stored row read before any fetch. after lives in the
     * class body, so it takes no part in the generated equals, hashCode or copy.
     */
    data class DustChangeData(
        val alarmId: Int,
        val before: Dust,
    ) {
        /**
         * Set by a fetch path only when it produced a row for this favorite. complete skips entries
         * where it was never assigned.
         */
        lateinit var after: Dust
    }

    /**
     * Any exception from the fetch paths ends in failure rather than retry, so a one-time run is
     * not repeated and a periodic run waits for its next period.
     */
    override fun doWork(): Result {
        val t = System.currentTimeMillis()

        log.d()
        try {
            doWork(applicationContext, inputData)
        } catch (e: Exception) {
            return Result.failure()
        }

        return Result.success()
    }

    // 디버그용.
    fun debug() {
        applicationContext
    }

    /**
     * Builds the target update infos and the change map, then runs fetch paths by source: 0 is the
     * fallback chain, 1 to 4 pick one path, 5 reads an air page, and any other value runs nothing
     * and never calls complete.
     */
    fun doWork(context: Context, inputData: Data) {
        val targetFavoriteId = inputData.getInt("KEY_FAVORITE_ID", -1)
        val source = inputData.getInt("KEY_UPDATE_SOURCE", 0)

        log.d()

        // -1 is the default when the key is absent and means every enabled favorite; any other
        // value updates that favorite alone.
        val updateInfoList = if (targetFavoriteId == -1) {
            // 전체 업데이트.
            FavoriteDatabase.getInstance(context).favoriteDao().getAllEnabledUpdateInfos()
        } else {
            // 즐겨찾기 업데이트.
            FavoriteDatabase.getInstance(context).favoriteDao().getUpdateInfo(targetFavoriteId).run {
                listOf(this)
            }
        }

        val dustDao = WeatherDatabase.getInstance(context).dustDao()
        val alarmDao = FavoriteDatabase.getInstance(context).alarmDao()

        // Only favorites whose dust-level alarm is enabled and that already have a stored row get
        // an entry, so a favorite's first fetch can never raise a change notification.
        val changeDataMap = hashMapOf<UpdateInfo, DustChangeData>().apply {
            updateInfoList.forEach { updateInfo ->
                if (alarmDao.isEnabledDustLevelNotify(updateInfo.favoriteId)) {
                    val before = dustDao.get(updateInfo.favoriteId)
                    if (before != null) {
                        val alarmId = alarmDao.getId(updateInfo.favoriteId)
                        // The key is the UpdateInfo object itself, and every path looks entries up
                        // with the same objects from updateInfoList.
                        this[updateInfo] = DustChangeData(alarmId, before)
                    }
                }
            }
        }

        when (source) {
            0 -> {
                // 실패하면 다음 수단으로 넘어감.
                try {
                    // openApi saves and notifies through complete only if it finishes; any
                    // exception, including one thrown inside complete, moves all favorites on to
                    // station.
                    openApi(context, updateInfoList, changeDataMap)
                } catch (e: Exception) {
                    try {
                        // If station fills every favorite, fillNoData then reruns kmaStation and
                        // sido for favorites with a stored row, each ending in its own complete.
                        // If station throws for any favorite, the whole list moves to kmaStation,
                        // then to sido as the last path, whose exceptions reach doWork as failure.
                        station(context, updateInfoList, changeDataMap)
                        fillNoData(context, updateInfoList, changeDataMap, ::kmaStation)
                        fillNoData(context, updateInfoList, changeDataMap, ::sido)
                    } catch (e1: Exception) {
                        try {
                            kmaStation(context, updateInfoList, changeDataMap)
                            fillNoData(context, updateInfoList, changeDataMap, ::sido)
                        } catch (e2: Exception) {
                            sido(context, updateInfoList, changeDataMap)
                        }
                    }
                }
            }

            1 -> {
                // Sources 1 to 4 run a single path with no fallback; an exception there fails the
                // run.
                openApi(context, updateInfoList, changeDataMap)
            }

            2 -> {
                station(context, updateInfoList, changeDataMap)
            }

            3 -> {
                kmaStation(context, updateInfoList, changeDataMap)
            }

            4 -> {
                sido(context, updateInfoList, changeDataMap)
            }

            5 -> {
                // Favorites are fetched one after another; an exception for any one leaves the
                // loop before complete, so no row from this source is saved.
                val dustList = arrayListOf<Dust>()
                updateInfoList.forEach { updateInfo ->
                    val sido = updateInfo.loc1
                    val sigungu = updateInfo.loc2
                    val dong = updateInfo.loc3
                    val arr = NvRegionCode.getJsonArray(sido, sigungu, dong)
                    // A single match for all three address parts gives the token straight from the
                    // first entry.
                    val token = if (arr.length() == 1) {
                        // 세종 같은 경우 바로 알 수 있음.
                        arr.getJSONArray(0).getJSONArray(1).getString(0).apply {
                            log.d("Name same.")
                        }
                    } else {
                        // Otherwise the province and district list is searched for an entry named
                        // like the merged name; the first entry's token is kept as the fallback,
                        // and the literal stays only when that list is empty.
                        val sidoSigungu = NvRegionCode.getJsonArray(sido, sigungu, null)
                        NvRegionCode.getMergedLoc(sido, sigungu, null).run {
                            // 이름이 같은 게 없으면 첫 번째 결과 사용.
                            var firstToken = "09140550"
                            for (i in 0 until sidoSigungu.length()) {
                                val any = sidoSigungu.getJSONArray(i)
                                val loc = any.getJSONArray(0).getString(0)
                                val token = any.getJSONArray(1).getString(0)
                                if (loc == this) {
                                    log.d("Name same. (loc)")
                                    // return@run leaves only the run block, making this token its
                                    // value.
                                    return@run token
                                } else if (i == 0) {
                                    firstToken = token
                                }
                            }
                            return@run firstToken
                        }
                    }

                    val url = "https://weather.naver.com/air/$token"
                    val doc = HtmlParser.parse(url)
                    // The page must contain the line defining the result variable; without it the
                    // run stops here.
                    val apiResultLine = doc.find { it.contains("var blockApiResult") } ?: error("Wrong line.")

                    val stripedResultLine = apiResultLine.substring(" = ")
                    val parsedResult = JSONObject(stripedResultLine)
                        .getJSONObject("results")
                        .getJSONObject("choiceResult")

                    Dust().apply {
                        val airNow = parsedResult
                            .getJSONObject("airSynthesisFcast~~1")
                            .getJSONObject("airNow")
                        // The last two characters of the time string are dropped before
                        // conversion; a string shorter than two characters makes substring throw.
                        announcedTime = airNow.getString("fcastYmdt").run { substring(0, length - 2) }.toCalendar()
                        // getInt and toFloat throw when a value is missing or not numeric, which
                        // aborts the loop, while openApi and kmaStation simply skip a value that
                        // does not parse.
                        pm10 = airNow.getInt("stationPm10")
                        pm25 = airNow.getInt("stationPm25")
                        o3 = airNow.getString("stationO3").toFloat()
                        no2 = airNow.getString("stationNo2").toFloat()
                        co = airNow.getString("stationCo").toFloat()
                        so2 = airNow.getString("stationSo2").toFloat()

                        val stationData = parsedResult
                            .getJSONObject("visualMap~~1")
                            .getJSONObject("airStation")
                        val usedStation = "${stationData.getString("stationName")} ${stationData.getString("stationGubun")}".trim()

                        // The favorite id is set after the figures, then the row is added and
                        // bound as after for the favorite's change entry, if it has one.
                        favoriteId = updateInfo.favoriteId
                        dustList.add(this)
                        changeDataMap[updateInfo]?.after = this
                        debug()
                    }
                }

                complete(context, dustList, changeDataMap)
            }
        }

    }

    /**
     * Fetches one list per distinct province, matches each favorite to a city entry by name, fills
     * gaps from the province average and ends with complete. It throws when no province returns
     * any item, which sends the source-0 chain on to station.
     */
    fun openApi(context: Context, updateInfoList: List<UpdateInfo>, changeDataMap: HashMap<UpdateInfo, DustChangeData>) {
        log.d()

        // 1. 반복문 돌면서 시도 이름 추출.
        val sidoList = updateInfoList.map {
            it.loc1.toTwoLettersLoc1()
        }.toSet()

        // 2. 시도 이름 기반으로 openapi 결과 가져옴.
        val urlNameResultMapList = sidoList.associateWith { sidoName ->
            // 2-1. openapi 가져오기.
            val key = "YOUR_SERVICE_KEY"
            val encodedName = URLEncoder.encode(sidoName, "UTF-8")
            // Page 1 with numOfRows 1000 means only the first 1000 items of a province are read.
            val openApiUrl = "https://apis.data.go.kr/B552584/ArpltnStatsSvc/getCtprvnMesureSidoLIst?" +
                "&ServiceKey=$key" +
                "&returnType=JSON" +
                "&pageNo=1&numOfRows=1000&searchCondition=HOUR&sidoName=$encodedName"
            // The 1500 timeout, a parse failure or a missing key throws out of openApi for every
            // favorite.
            val jsonArray = JSONObject(HtmlParser.parse(openApiUrl, timeout = 1500).joinToString("\n"))
                .getJSONObject("response")
                .getJSONObject("body")
                .getJSONArray("items")

            // 2-2. 시로 분류 & 3. 결과 시군구 이름:dust 매핑.
            (0 until jsonArray.length()).associate { i ->
                val sigunguResult = jsonArray.getJSONObject(i)
                // associate keeps the last entry when a cityName repeats; a value that fails to
                // parse is simply not assigned.
                sigunguResult.getString("cityName") to Dust().apply {
                    announcedTime = sigunguResult.getString("dataTime").numberOnly().toCalendar()
                    sigunguResult.getString("pm10Value").toIntOrNull()?.let { pm10 = it }
                    sigunguResult.getString("pm25Value").toIntOrNull()?.let { pm25 = it }
                    sigunguResult.getString("o3Value").toFloatIfValid()?.let { o3 = it }
                    sigunguResult.getString("no2Value").toFloatIfValid()?.let { no2 = it }
                    sigunguResult.getString("coValue").toFloatIfValid()?.let { co = it }
                    sigunguResult.getString("so2Value").toFloatIfValid()?.let { so2 = it }
                }
            }
        }.filterValues { it.isNotEmpty() }

        // 4. 각 업데이트 정보의 urlNameResultMapList에서 같은 시도 정보 추출.
        if (urlNameResultMapList.isEmpty()) {
            error("Empty every parsed result.")
        }

        // 5. 추출
        val dustList = arrayListOf<Dust>()
        updateInfoList.forEach { updateInfo ->
            val favoriteId = updateInfo.favoriteId
            val sidoName = updateInfo.loc1
            val loc1 = sidoName.toTwoLettersLoc1()
            val loc2 = updateInfo.loc2
            // Example: loc2 "A B" looks up city "A"; favorites in the special-case province always
            // look up its fixed name instead.
            val sigunguName = if ("세종" == sidoName.toTwoLettersLoc1()) {
                // 세종.
                "세종시"
            } else {
                // 시군구.
                loc2.split(" ").first()
            }

            // The key must come from the same toTwoLettersLoc1 used for the set above; a favorite
            // whose province has no result gets no row and no after.
            val sigunguResultMap = urlNameResultMapList[loc1]
            if (sigunguResultMap.isNullOrEmpty()) {
                // 맞는 api 결과가 없음.
            } else {
                // 시도 전체 값의 평균 (0: pm10, 1: pm25, 2: o3, 3: no2, 4: co, 5: so2, 값이 없으면 -1).
                val avgResultArray by lazy {
                    // Built lazily, so averages are only computed when a station value is missing
                    // or no station matched. Each average skips -1, e.g. pm10 30, -1 and 45 give
                    // (30+45)/2 = 37.5, cut to 37 by toInt; a pollutant with no valid value
                    // averages to -1.
                    val values = sigunguResultMap.values
                    SparseArray<Any>().apply {
                        put(0, values.map { it.pm10 }.filter { it != -1 }.run { if (isEmpty()) -1 else average().toInt() })
                        put(1, values.map { it.pm25 }.filter { it != -1 }.run { if (isEmpty()) -1 else average().toInt() })
                        put(2, values.map { it.o3 }.filter { it != -1f }.run { if (isEmpty()) -1f else average().toFloat() })
                        put(3, values.map { it.no2 }.filter { it != -1f }.run { if (isEmpty()) -1f else average().toFloat() })
                        put(4, values.map { it.co }.filter { it != -1f }.run { if (isEmpty()) -1f else average().toFloat() })
                        put(5, values.map { it.so2 }.filter { it != -1f }.run { if (isEmpty()) -1f else average().toFloat() })
                    }
                }

                // 측정소 단위.
                val dust = sigunguResultMap[sigunguName]?.run {
                    copy().apply {
                        this.favoriteId = favoriteId

                        // 빠진 값은 평균으로 채움.
                        if (pm10 == -1) {
                            // Filling from the average can still leave -1 when no station in the
                            // province had that value.
                            pm10 = avgResultArray.get(0) as Int
                        }
                        if (pm25 == -1) {
                            pm25 = avgResultArray.get(1) as Int
                        }
                        if (o3 == -1f) {
                            o3 = avgResultArray.get(2) as Float
                        }
                        if (no2 == -1f) {
                            no2 = avgResultArray.get(3) as Float
                        }
                        if (co == -1f) {
                            co = avgResultArray.get(4) as Float
                        }
                        if (so2 == -1f) {
                            so2 = avgResultArray.get(5) as Float
                        }

                        debug()
                    }
                } ?: run {
                    // 측정소 값이 없다면 해당 시도 값의 평균을 추출해 넣는다.
                    val hasBad = (0 until avgResultArray.size()).any { index ->
                        when (val value = avgResultArray.valueAt(index)) {
                            is Int -> value == -1
                            is Float -> value == -1f
                            else -> false
                        }
                    }
                    if (hasBad) {
                        // 하나라도 -1 포함시
                        null
                    } else {
                        Dust().apply {
                            this.favoriteId = favoriteId
                            // The time comes from the first entry of the province map; the !!
                            // throws if that entry has no time.
                            announcedTime = sigunguResultMap.values.first().announcedTime!!
                            pm10 = avgResultArray.get(0) as Int
                            pm25 = avgResultArray.get(1) as Int
                            o3 = avgResultArray.get(2) as Float
                            no2 = avgResultArray.get(3) as Float
                            co = avgResultArray.get(4) as Float
                            so2 = avgResultArray.get(5) as Float

                            debug()
                        }
                    }
                }

                if (dust != null) {
                    dustList.add(dust)
                    changeDataMap[updateInfo]?.apply {
                        after = dust
                    }
                }
            }
        }
        complete(context, dustList, changeDataMap)
    }

    /**
     * Reads province-level figures through DustImageParser and gives each favorite a copy of its
     * province's row, then calls complete.
     */
    fun sido(context: Context, updateInfoList: List<UpdateInfo>, changeDataMap: Map<UpdateInfo, DustChangeData>) {
        log.d()

        val mergedSidoMap = hashMapOf<String, Dust>()

        val postfixList = listOf("/air/quality__notice_copyrightViolation/")
        // Postfixes are tried in order and the first that parses stops the loop; failures are
        // swallowed so the page fallback can run.
        for (postfix in postfixList) {
            try {
                mergedSidoMap.putAll(DustImageParser.sido(postfix))
                break
            } catch (e: Exception) {
            }
        }

        // The page fallback runs only when no postfix produced any province.
        if (mergedSidoMap.isEmpty()) {
            // 대체 수단: 메인 페이지에서 표시 줄 다음 줄의 첫 '/'부터 마지막 '/'까지를 사용.
            val lines = HtmlParser.parse("https://m.airkorea.or.kr/main") { it.isNotBlank() }
            var found = false
            var url: String? = null
            // The marker line is skipped and the next non-blank line supplies the path, e.g. a
            // line holding /a/b/c" gives /a/b/. A next line without '/' makes substring throw.
            for (line in lines) {
                if (line.contains("<li class=\"i01\">")) {
                    found = true
                    continue
                }
                if (found) {
                    url = line.substring(line.indexOf('/'), line.lastIndexOf('/') + 1)
                    break
                }
            }
            // url stays null when the marker is missing or is the last line.
            if (url == null) {
                error("Fail to find postfix.")
            }

            mergedSidoMap.putAll(DustImageParser.sido(url))
            if (mergedSidoMap.isEmpty()) {
                error("Empty every parsed result.")
            }
        }

        val dustList = arrayListOf<Dust>()
        // Favorites whose province is missing from the map get no row, and their change entries
        // keep after unset.
        updateInfoList.forEach { updateInfo ->
            mergedSidoMap[updateInfo.loc1.toTwoLettersLoc1()]?.let { extra ->
                val dust = extra.copy().apply {
                    favoriteId = updateInfo.favoriteId
                }
                dustList.add(dust)
                changeDataMap[updateInfo]?.apply {
                    after = dust
                }
                debug()
            }
        }

        complete(context, dustList, changeDataMap)
    }

    /**
     * Converts each favorite's longitude and latitude to integer TM coordinates, asks
     * DustImageParser for the station result there and ends with complete. A failure for any
     * favorite throws before complete, so nothing from this path is saved.
     */
    fun station(context: Context, updateInfoList: List<UpdateInfo>, changeDataMap: HashMap<UpdateInfo, DustChangeData>) {
        log.d()

        val dustList = arrayListOf<Dust>()

        // Remembers the postfix that worked for the first favorite so later favorites reuse it
        // without probing again.
        var workedPostfix: String? = null
        val postfixList = listOf("/main/townInfo")
        updateInfoList.forEach { targetUpdateInfo ->
            val lon = targetUpdateInfo.longitude
            val lat = targetUpdateInfo.latitude

            // 위도경도 변환 (WGS84 경위도 -> Bessel TM 좌표)
            val point = CoordPoint(lon.toDouble(), lat.toDouble())
            // The origin comes from TransCoord's table; a non-positive longitude there falls back
            // to 127 and 38.
            val coordBase = TransCoord.COORD_BASE[1]
            var originLon = coordBase[0].toDouble()
            var originLat = coordBase[1].toDouble()
            if (originLon <= 0.0) {
                originLon = 127.0
                originLat = 38.0
            }
            // atan(1) is π/4, so this is π/180, the degrees-to-radians factor; dividing by it
            // converts radians back to degrees.
            val degToRad = Math.atan(1.0) / 45.0

            // WGS84 -> Bessel 데이텀 변환 인자.
            point.m_dx = 115.8
            point.m_dy = -474.99
            point.m_dz = -674.11
            point.m_omega = 0.0003222222222222222 * degToRad
            point.m_phi = -0.0006416666666666667 * degToRad
            point.m_kappa = -0.00045277777777777775 * degToRad
            point.m_ds = -6.429999999999999e-06
            point.m_imode = 1.0

            // 1. WGS84 경위도 -> 지심 직교좌표.
            val wgsA = 6.378137E06
            val wgsInvF = 1.0 / 0.0033528106647474805
            val wgsLat = point.y * degToRad
            // Semi-minor axis from semi-major axis a and inverse flattening f⁻¹: b = a(f⁻¹ −
            // 1)/f⁻¹; the Bessel constants below follow the same formula.
            val wgsB = (wgsInvF - 1.0) * wgsA / wgsInvF
            val wgsLon = point.x * degToRad
            val wgsE2 = (Math.pow(wgsA, 2.0) - Math.pow(wgsB, 2.0)) / Math.pow(wgsA, 2.0)
            // Prime vertical radius at this latitude; the Cartesian position below assumes zero
            // height.
            val wgsN = wgsA / Math.sqrt(1.0 - Math.pow(Math.sin(wgsLat), 2.0) * wgsE2)
            val geoX = Math.cos(wgsLon) * (Math.cos(wgsLat) * wgsN)
            val geoY = Math.sin(wgsLon) * (Math.cos(wgsLat) * wgsN)
            val geoZ = Math.sin(wgsLat) * (Math.pow(wgsB, 2.0) / Math.pow(wgsA, 2.0) * wgsN)

            // 2. 데이텀 변환.
            val scaleFactor = point.m_ds + 1.0
            // m_imode was set to 1.0 above, so the first branch is the one taken here.
            val transformed = if (point.m_imode == 1.0) {
                doubleArrayOf(
                    (point.m_kappa * geoY - point.m_phi * geoZ) * scaleFactor + geoX + point.m_dx,
                    (point.m_omega * geoZ + point.m_kappa * -1.0 * geoX) * scaleFactor + geoY + point.m_dy,
                    (point.m_phi * geoX - point.m_omega * geoY) * scaleFactor + geoZ + point.m_dz)
            } else {
                doubleArrayOf(
                    (point.m_kappa * geoY + geoX - point.m_phi * geoZ) * scaleFactor + point.m_dx,
                    (point.m_omega * geoZ + (point.m_kappa * -1.0 * geoX + geoY)) * scaleFactor + point.m_dy,
                    (point.m_phi * geoX - point.m_omega * geoY + geoZ) * scaleFactor + point.m_dz)
            }
            val cartX = transformed[0]
            val cartY = transformed[1]
            val cartZ = transformed[2]

            // 3. 지심 직교좌표 -> Bessel 경위도.
            val besselA = 6.377397155E06
            val besselInvF = 1.0 / 0.0033427731799399794
            val besselB = (besselInvF - 1.0) * besselA / besselInvF
            val besselE2 = (Math.pow(besselA, 2.0) - Math.pow(besselB, 2.0)) / Math.pow(besselA, 2.0)
            // atan of the ratio only spans -90 to 90 degrees; the quadrant is corrected after the
            // loop using the sign of cartX.
            val besselLonRad = Math.atan(cartY / cartX)
            val p = Math.sqrt(cartY * cartY + cartX * cartX)
            var radiusN = besselA
            var iteration = 0.0
            var height = 0.0
            var prevLat = 0.0
            var besselLatRad = 0.0
            // Refines latitude and height until latitude moves by less than 1e-18 or after at most
            // 31 passes, so the loop always ends.
            while (true) {
                iteration += 1.0
                besselLatRad = Math.atan(cartZ / Math.sqrt(Math.pow(Math.pow(besselB, 2.0) / Math.pow(besselA, 2.0) * radiusN
                    + height, 2.0) - Math.pow(cartZ, 2.0)))
                if (Math.abs(besselLatRad - prevLat) < 1e-18) {
                    break
                }
                radiusN = besselA / Math.sqrt(1.0 - Math.pow(Math.sin(besselLatRad), 2.0) * besselE2)
                height = p / Math.cos(besselLatRad) - radiusN
                if (iteration > 30.0) {
                    break
                }
                prevLat = besselLatRad
            }
            var besselLon = besselLonRad / degToRad
            // Example: an atan result of -30 degrees with negative cartX becomes 150; with
            // positive cartX it stays -30 and the next check turns it into 330.
            if (cartX < 0.0) {
                besselLon += 180.0
            }
            if (besselLon < 0.0) {
                besselLon += 360.0
            }
            point.x = besselLon
            point.y = besselLatRad / degToRad

            // 4. Bessel 경위도 -> TM 좌표.
            val originLatRad = originLat * degToRad
            val originLonRad = (originLon + 0.0028902777777777776) * degToRad
            val latRad = point.y * degToRad
            val lonRad = point.x * degToRad
            val besselEp2 = (Math.pow(besselA, 2.0) - Math.pow(besselB, 2.0)) / Math.pow(besselB, 2.0)
            // n is the third flattening; arcA to arcE are the coefficients of the meridian arc
            // series, evaluated below at both the origin and the point latitude.
            val n = (besselA - besselB) / (besselB + besselA)
            val arcA = ((Math.pow(n, 4.0) - Math.pow(n, 5.0)) * 81.0 / 64.0
                + ((Math.pow(n, 2.0) - Math.pow(n, 3.0)) * 5.0 / 4.0 + (1.0 - n))) * besselA
            val arcB = (Math.pow(n, 5.0) * 55.0 / 64.0
                + ((Math.pow(n, 3.0) - Math.pow(n, 4.0)) * 7.0 / 8.0 + (n - Math.pow(n, 2.0)))) * (besselA * 3.0) / 2.0
            val arcC = ((Math.pow(n, 4.0) - Math.pow(n, 5.0)) * 3.0 / 4.0
                + (Math.pow(n, 2.0) - Math.pow(n, 3.0))) * (15.0 * besselA) / 16.0
            val arcD = (Math.pow(n, 5.0) * 11.0 / 16.0 + (Math.pow(n, 3.0) - Math.pow(n, 4.0))) * (35.0 * besselA) / 48.0
            val arcE = (Math.pow(n, 4.0) - Math.pow(n, 5.0)) * (315.0 * besselA) / 512.0
            val dLon = lonRad - originLonRad
            val originArc0 = arcA * originLatRad - Math.sin(originLatRad * 2.0) * arcB
            val originArc1 = Math.sin(originLatRad * 4.0) * arcC + originArc0 - Math.sin(originLatRad * 6.0) * arcD
            val originArc = Math.sin(originLatRad * 8.0) * arcE + originArc1
            val sinLat = Math.sin(latRad)
            val cosLat = Math.cos(latRad)
            val tanLat = sinLat / cosLat
            val eta2 = Math.pow(cosLat, 2.0) * besselEp2
            val radius = besselA / Math.sqrt(1.0 - Math.pow(Math.sin(latRad), 2.0) * besselE2)
            val arc0 = arcA * latRad - Math.sin(latRad * 2.0) * arcB
            val arc1 = Math.sin(latRad * 4.0) * arcC + arc0 - Math.sin(latRad * 6.0) * arcD
            val arc = Math.sin(latRad * 8.0) * arcE + arc1
            val radiusSin = radius * sinLat
            val north2 = radiusSin * cosLat / 2.0
            val north4 = (Math.pow(eta2, 2.0) * 4.0 + (9.0 * eta2 + (5.0 - Math.pow(tanLat, 2.0)))) *
                (Math.pow(cosLat, 3.0) * radiusSin) / 24.0
            val north6Base = 270.0 * eta2 + (Math.pow(tanLat, 4.0) + (61.0 - Math.pow(tanLat, 2.0) * 58.0)) -
                Math.pow(tanLat, 2.0) * 330.0 * eta2
            val north6Part0 = north6Base + Math.pow(eta2, 2.0) * 445.0 + Math.pow(eta2, 3.0) * 324.0
            val north6Part1 = north6Part0 - Math.pow(eta2, 2.0) * (Math.pow(tanLat, 2.0) * 680.0) + Math.pow(eta2, 4.0) * 88.0
            val north6Part2 = north6Part1 - Math.pow(eta2, 3.0) * (Math.pow(tanLat, 2.0) * 600.0)
            val north6 = (north6Part2 - Math.pow(eta2, 4.0) * (Math.pow(tanLat, 2.0) * 192.0)) *
                (Math.pow(cosLat, 5.0) * radiusSin) / 720.0
            val north8 = (1385.0 - Math.pow(tanLat, 2.0) * 3111.0 + Math.pow(tanLat, 4.0) * 543.0 - Math.pow(tanLat, 6.0)) *
                (Math.pow(cosLat, 7.0) * radiusSin) / 40320.0
            val northSum = arc + Math.pow(dLon, 2.0) * north2 + Math.pow(dLon, 4.0) * north4 + Math.pow(dLon, 6.0) * north6
            // Northing is the meridian arc from the origin latitude plus the even-power dLon
            // terms, offset by 500000.
            point.y = Math.pow(dLon, 8.0) * north8 + northSum - originArc + 500000.0
            val east3 = (1.0 - Math.pow(tanLat, 2.0) + eta2) * (Math.pow(cosLat, 3.0) * radius) / 6.0
            val east5Base = 14.0 * eta2 + (Math.pow(tanLat, 4.0) + (5.0 - Math.pow(tanLat, 2.0) * 18.0)) -
                Math.pow(tanLat, 2.0) * 58.0 * eta2
            val east5Part0 = east5Base + Math.pow(eta2, 2.0) * 13.0 + Math.pow(eta2, 3.0) * 4.0
            val east5Part1 = east5Part0 - Math.pow(eta2, 2.0) * (Math.pow(tanLat, 2.0) * 64.0)
            val east5 = (east5Part1 - Math.pow(eta2, 3.0) * (Math.pow(tanLat, 2.0) * 25.0)) *
                (Math.pow(cosLat, 5.0) * radius) / 120.0
            val east7 = (61.0 - Math.pow(tanLat, 2.0) * 479.0 + Math.pow(tanLat, 4.0) * 179.0 - Math.pow(tanLat, 6.0)) *
                (Math.pow(cosLat, 7.0) * radius) / 5040.0
            // Easting is the odd-power dLon series, offset by 200000.
            point.x = dLon * (radius * cosLat) + 200000.0 + Math.pow(dLon, 3.0) * east3 +
                Math.pow(dLon, 5.0) * east5 + Math.pow(dLon, 7.0) * east7

            // toInt truncates toward zero, and these integers are what the parser receives.
            val intTmX = point.x.toInt()
            val intTmY = point.y.toInt()

            // Only the first favorite probes the postfix list and the page fallback; later
            // favorites call the parser directly with the remembered postfix, so a failure there
            // throws with no further fallback.
            val pair = if (workedPostfix == null) {
                var resultPair: Pair<Dust, *>? = null
                for (p in postfixList) {
                    try {
                        resultPair = DustImageParser.station(p, intTmX, intTmY)
                        workedPostfix = p
                        break
                    } catch (e: Exception) {
                    }
                }
                if (workedPostfix == null) {
                    // Used when every listed postfix failed; the postfix is cut from the
                    // routerPushHandler line of the main page.
                    val line = HtmlParser.parse("https://m.airkorea.or.kr/main") { it.isNotBlank() }
                        .find { it.contains("<div @click=\"routerPushHandler") }
                        ?: error("Fail to find postfix.")
                    val postfix = line.substring("('", "')")
                    workedPostfix = postfix
                    resultPair = DustImageParser.station(postfix, intTmX, intTmY)
                }
                resultPair
            } else
                DustImageParser.station(workedPostfix!!, intTmX, intTmY)

            // A null result throws, ending this path for all favorites.
            pair ?: error("Null dust station.")

            // The parser's Dust gets the favorite id set in place before it is stored.
            val dust = pair.first.apply {
                favoriteId = targetUpdateInfo.favoriteId
            }
            dustList.add(dust)
            changeDataMap[targetUpdateInfo]?.apply {
                after = dust
            }
            debug()
        }
        complete(context, dustList, changeDataMap)
    }

    /**
     * For each favorite, asks for nearby stations by latitude and longitude and uses the first of
     * up to three whose reading has pm10 or pm25. A favorite whose candidates all lack both gets
     * no row; any request or parse error throws out before complete.
     */
    fun kmaStation(context: Context, updateInfoList: List<UpdateInfo>, changeDataMap: Map<UpdateInfo, DustChangeData>) {
        // 1. 기상청에서 인근 측정소 목록을 받음.
        // 2. 인근 3개 측정소 대상으로 차례로 요청.
        log.d()

        val dustList = arrayListOf<Dust>()

        updateInfoList.forEach { targetUpdateInfo ->
            val lat = targetUpdateInfo.latitude
            val lon = targetUpdateInfo.longitude
            val url = "https://www.weather.go.kr/w/rest/zone/find/air-station.do?lat=$lat&lon=$lon"

            val nearbyStationNameList = arrayListOf<String>()
            kotlin.run {
                HtmlParser.parse(url).joinToString("\n").run {
                    JSONArray(this).run {
                        repeat(length()) { p ->
                            val station = getJSONObject(p).getString("name")
                            nearbyStationNameList.add(station)
                        }
                    }
                }
            }

            // 준 후보군 가져와서 이름으로 역 조회.
            val nearbyStationList = arrayListOf<String>()
            // At most three names are tried; with fewer names the loop stops at the first missing
            // rank.
            for (rank in 0 until 3) {
                val stationName = nearbyStationNameList.getOrNull(rank) ?: break
                val encodedName = URLEncoder.encode(stationName, "UTF-8")
                val nUrl = "https://www.weather.go.kr/w/rest/zone/find/air-value.do?name=$encodedName"
                // Only the first object of the answer is read; an empty array throws.
                val result = JSONArray(HtmlParser.parse(nUrl).joinToString("\n")).getJSONObject(0)
                val dust = Dust().apply {
                    announcedTime = result.getString("dataTime").numberOnly().toCalendar()
                    result.getString("pm10Value").toIntOrNull()?.let { pm10 = it }
                    result.getString("pm25Value").toIntOrNull()?.let { pm25 = it }
                    result.getString("o3Value").toFloatIfValid()?.let { o3 = it }
                    result.getString("no2Value").toFloatIfValid()?.let { no2 = it }
                    result.getString("coValue").toFloatIfValid()?.let { co = it }
                    result.getString("so2Value").toFloatIfValid()?.let { so2 = it }
                }

                val usedStationName = "${result.getString("name")} ${result.getString("mangName")}"
                nearbyStationList.add(stationName)
                dust.favoriteId = targetUpdateInfo.favoriteId

                // PM10, PM2.5 둘 다 없으면 다음 측정소.
                if (dust.pm10 == -1 && dust.pm25 == -1) {
                    continue
                }

                // The first station with either value wins: the row and after are both set, and
                // the break below ends the search for this favorite.
                dustList.add(dust)
                changeDataMap[targetUpdateInfo]?.apply {
                    after = dust
                }

                if (nearbyStationList.size != 1) {
                    nearbyStationList.run {
                        removeAt(size - 1)
                        add(usedStationName)
                        joinToString("  ➝  ")
                    }
                }
                debug()
                break
            }
        }

        complete(context, dustList, changeDataMap)
    }
}
