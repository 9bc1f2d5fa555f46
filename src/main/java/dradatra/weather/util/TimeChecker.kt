/*
 * Decides whether each kind of downloaded weather data needs a refresh by comparing the current
 * time from kstCalendar with the newest stored timestamp. That timestamp comes from file names
 * under filesDir, from DAO queries on WeatherDatabase and FavoriteDatabase, or from RecordUtils.
 * Most public checks switch to Dispatchers.IO because they list files or query databases, and each
 * one logs a warning only when it finds no update is needed. Satellite and radar share one private
 * file-name check, and the dust image check relies on getDustImageStartTime.
 */
package dradatra.weather.util

import android.content.Context
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.library.tools.Log
import dradatra.library.tools.copy
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.emptyCalendar
import dradatra.library.tools.getHourOfDay
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.numberOnly
import dradatra.library.tools.toDebug
import dradatra.weather.constant.DUST_IMAGE_FILE_NAME_PREFIXES
import dradatra.weather.constant.RADAR_IMAGE_FILE_NAME_PREFIXES
import dradatra.weather.constant.SATELLITE_IMAGE_FILE_NAME_PREFIXES
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.update.DustForecastUpdateWorker

object TimeChecker {
    private val log = Log(TimeChecker::class.java.simpleName)

    /**
     * Looks up the prefix for the current satellite scope and uses the defaults of the shared
     * check, comparing the newest file against a one-hour window; getValue throws if the scope has
     * no prefix entry.
     */
    suspend fun shouldUpdateSatellite(context: Context): Boolean = withContext(Dispatchers.IO) {
        val result = shouldUpdateSatellite(
            context,
            SATELLITE_IMAGE_FILE_NAME_PREFIXES.getValue(SettingUtils.satelliteScope(context))
        )

        if (!result) {
            log.w { "shouldUpdateSatellite() - Doesn't need to update." }
        }

        return@withContext result
    }

    suspend fun shouldUpdateRadar(context: Context): Boolean = withContext(Dispatchers.IO) {
        val radarScope = SettingUtils.radarScope(context)
        val radarFileNamePrefix = RADAR_IMAGE_FILE_NAME_PREFIXES.getValue(radarScope)
        // Scope 2 compares its oldest file instead and widens the window to 1.275 hours, so
        // 3600000 * 1.275 = 4590000 ms (76.5 minutes); other scopes use the newest file and
        // 3600000 ms.
        val isLatest = radarScope != 2
        val allowRangeInHour = 1.0 * (if (radarScope == 2) 1.275 else 1.0)
        val result = shouldUpdateSatellite(context, radarFileNamePrefix, isLatest, (3600000 * allowRangeInHour).toLong())

        if (!result) {
            log.w { "shouldUpdateRadar() - Doesn't need to update." }
        }

        return@withContext result
    }

    /**
     * The listed names are sorted as strings, so first and last are oldest and newest only while
     * the embedded numbers have equal digit counts. A null listing or no matching file means an
     * update is due. The digits left after removing the prefix are read as epoch millis, and the
     * gap must strictly exceed the window, so a file exactly 3600000 ms old under the default
     * window does not trigger an update.
     */
    private fun shouldUpdateSatellite(
        context: Context,
        fileNamePrefix: String,
        isLatest: Boolean = true,
        allowRangeInMillis: Long = 3600000
    ): Boolean {
        val list = context.filesDir.list { _, name -> name.contains(fileNamePrefix) }?.apply { sort() }
        if (list == null || list.isEmpty()) {
            return true
        }

        val fileName = if (isLatest) {
            list.last()
        } else {
            list.first()
        }
        val latestTime = fileName.replace(fileNamePrefix, "").numberOnly().toLong()
        var result = kstCalendar.timeInMillis - latestTime > allowRangeInMillis

        return result
    }

    suspend fun shouldUpdateWarning(context: Context): Boolean = withContext(Dispatchers.IO) {
        val updateTime = WeatherDatabase.getInstance(context).warningDao().getUpdatedTime()
        // A null update time means no warnings have been stored yet.
        val result = updateTime == null || kstCalendar.timeInMillis - updateTime.timeInMillis > 3600000

        if (!result) {
            log.w { "shouldUpdateWarning() - Doesn't need to update." }
        }

        return@withContext result
    }

    fun shouldUpdateTyphoon(context: Context): Boolean {
        val typhoonUpdatedTime = RecordUtils.typhoonUpdatedTime(context)
        // A recorded time equal to emptyCalendar is treated as never updated.
        val result =
            typhoonUpdatedTime == emptyCalendar || kstCalendar.timeInMillis - typhoonUpdatedTime.timeInMillis > 3600000

        if (!result) {
            log.w { "shouldUpdateTyphoon() - Doesn't need to update." }
        }

        return result
    }

    suspend fun shouldUpdateDustFigure(context: Context): Boolean = withContext(Dispatchers.IO) {
        var result: Boolean

        with(WeatherDatabase.getInstance(context).dustDao()) {
            val announcedTimeCount = getAnnouncedTimeCount()
            val enabledFavoriteCount = FavoriteDatabase.getInstance(context).favoriteDao().getEnabledCount()
            // Fewer announced-time rows than enabled favorites means some location has no dust
            // data at all, so an update is forced regardless of age.
            if (announcedTimeCount < enabledFavoriteCount) {
                log.e { "shouldUpdateDustFigure() - Exists favorite without dust figure at all." }
                return@withContext true
            }

            // The minimum announced time is used so the stalest location decides; the limit is 88
            // * 60 * 1000 = 5280000 ms.
            val latest = getMinAnnouncedTime()
            result = latest == null || kstCalendar.timeInMillis - latest.timeInMillis > 88 /* gap minute */ * 60 * 1000
        }

        if (!result) {
            log.w { "shouldUpdateDustFigure() - Doesn't need to update." }
        }

        return@withContext result
    }

    suspend fun shouldUpdateDustForecast(context: Context): Boolean = withContext(Dispatchers.IO) {
        val database = WeatherDatabase.getInstance(context)
        val dao = database.dustForecastDao()

        val announcedTime = dao.getAnnouncedTime() ?: return@withContext true

        val now = kstCalendar
        // Before 05:00 the slots are built on the previous day, so its 23:00 release can be
        // chosen.
        if (now.getHourOfDay() < 5) {
            now.add(Calendar.DAY_OF_MONTH, -1)
        }

        val candidates = listOfNotNull(
            now.copyUntilDate().apply { set(Calendar.HOUR_OF_DAY, 5) },
            now.copyUntilDate().apply { set(Calendar.HOUR_OF_DAY, 11) },
            now.copyUntilDate().apply { set(Calendar.HOUR_OF_DAY, 17) },
            now.copyUntilDate().apply { set(Calendar.HOUR_OF_DAY, 23) }
        )

        val current = kstCalendar
        var currentTime: Calendar? = null
        var minGap = Long.MAX_VALUE

        // Picks the latest slot strictly before the current time, which is the one with the
        // smallest positive gap. At 14:20, 05:00 and 11:00 give positive gaps, 11:00 wins at
        // 3h20m, and 17:00 and 23:00 are skipped. At exactly 11:00 the gap is 0 and excluded, so
        // 05:00 is chosen.
        for (time in candidates) {
            val gap = current.timeInMillis - time.timeInMillis
            if (gap in 1 until minGap) {
                minGap = gap
                currentTime = time
            }
        }

        // A stored announcement older than the chosen slot means a newer forecast should already
        // exist.
        if (currentTime == null || currentTime > announcedTime) {
            return@withContext true
        }

        val isO3Included = DustForecastUpdateWorker.shouldUpdateO3
        val isMorning = current.getHourOfDay() < 17

        // Expected valid rows are 2 days before 17:00 or 3 after, doubled when O3 is included; an
        // evening with O3 expects 6.
        val dayCount = if (isMorning) 2 else 3
        val seasonCount = if (isO3Included) 2 else 1
        val validCount = dayCount * seasonCount
        if (dao.getValidForecastCount() < validCount) {
            return@withContext true
        }

        // Expected level rows are days × 19 × the per-season factor, minus 19 in the evening with
        // O3. An evening with O3 expects 3*19*3 - 19 = 152, and a morning without O3 expects
        // 2*19*2 = 76.
        val seasonWarningCount = if (isO3Included) 3 else 2
        val oneDayHomeostasis = 19
        val o3SubCount = if (!isO3Included) 0 else {
            if (isMorning) 0 else oneDayHomeostasis
        }
        val warningCount = dayCount * oneDayHomeostasis * seasonWarningCount - o3SubCount
        val result = database.DustForecastLevelDao().getForecastCount() < warningCount

        if (!result) {
            log.w { "shouldUpdateDustForecast() - Doesn't need to update." }
        }

        return@withContext result
    }

    suspend fun shouldUpdateDustForecastWeekly(context: Context): Boolean = withContext(Dispatchers.IO) {
        val dao = WeatherDatabase.getInstance(context).dustForecastDao()
        val weeklyAnnouncedTime = dao.getAnnouncedTimeWeekly() ?: return@withContext true

        val targetDate = weeklyAnnouncedTime.copyUntilDate()
        val now = kstCalendar
        val today = now.copyUntilDate()

        var previous = today.copy()
        previous.add(Calendar.DATE, -1)
        // Stays true up to and including 17:30 today.
        val isUpdateMorning = now.compareTo(today.copy().apply { set(Calendar.HOUR_OF_DAY, 17); set(Calendar.MINUTE, 30) }) <= 0
        // The weekly forecast counts as current if dated today, or dated yesterday while it is not
        // yet past 17:30; the dates are compared with Calendar equals.
        var result = !(targetDate == today || (targetDate == previous && isUpdateMorning))

        if (!result) {
            log.w { "shouldUpdateDustForecastWeekly() - Doesn't need to update." }
        }

        return@withContext result
    }

    suspend fun shouldUpdateDustImage(context: Context): Boolean = withContext(Dispatchers.IO) {
        var result = false

        // Start times are read for prefix indices 0 and 1, and a missing one for either forces an
        // update.
        val startTimes = List(2) { getDustImageStartTime(context, it) }
        if (null in startTimes) {
            return@withContext true
        }

        val currentTime = kstCalendar
        if (currentTime.getHourOfDay() >= 17) { // 17시가 지났으면 다음 날 기준으로 확인
            currentTime.add(Calendar.DAY_OF_MONTH, 1)
        }

        val currentTimeUntilDate = currentTime.copyUntilDate()
        // An update is needed unless both start dates equal the target date. At 18:00 on the 3rd,
        // both images must start on the 4th.
        val none = startTimes.none { it?.copyUntilDate() != currentTimeUntilDate }
        if (!none) {
            result = true
        }

        if (!result) {
            log.w { "shouldUpdateDustImage() - Doesn't need to update." }
        }

        return@withContext result
    }

    /**
     * Returns null unless at least two files match the prefix. The first name in string order
     * gives the start time, read as epoch millis into a default-zone Calendar.
     */
    fun getDustImageStartTime(context: Context, index: Int): Calendar? {
        val fileNamePrefix = DUST_IMAGE_FILE_NAME_PREFIXES.getValue(index)
        val list = context.filesDir.list { _, name -> name.contains(fileNamePrefix) }?.apply { sort() }
        if (list == null || list.size <= 1) {
            return null
        }

        val startTime = list.first().replace(fileNamePrefix, "").numberOnly().toLong()

        return Calendar.getInstance().apply { timeInMillis = startTime }.also {
            log.d { "getDustImageStartTime() - fileNamePrefix: $fileNamePrefix, startTime: ${it.toDebug()}" }
        }
    }
}
