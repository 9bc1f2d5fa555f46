/*
 * Restores favorites and alarms from a backup SQLite file at the given path, replacing the local
 * rows. It reads every favorite row, then every alarm row, and proceeds only if the backup has at
 * least one favorite. It then refreshes widgets where needed and clears each restored favorite's
 * cached data before overwriting the favorite table. Next it cancels the system alarms for the
 * current alarm rows and swaps in the backup alarms. Finally it re-registers the enabled alarms
 * and starts or cancels the periodic dust and warning workers to match.
 */
@file:JvmName("RestoreUtils")

package dradatra.weather.util.backup

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import dradatra.library.tools.Log
import dradatra.library.tools.toCalendar
import dradatra.weather.database.favorite.Alarm
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.database.weather.Widget
import dradatra.weather.tools.TimeAlarmRegister
import dradatra.weather.update.DustFigureUpdateWorker
import dradatra.weather.update.WarningUpdateWorker
import dradatra.weather.update.alarm.NowWeatherNotify
import dradatra.weather.util.database.FavoriteUtils
import dradatra.weather.widget.WidgetUpdater

private val log = Log("RestoreUtils")

/**
 * 백업된 데이터셋 복구하는 메서드. 즐겨찾기 및 알람 DB를 백업된 데이터들로 업데이트 및 알람 재등록
 *
 * @param context Context
 * @param path DB 백업 파일 저장 위치
 *
 * @return 복구 성공 여부
 */
suspend fun restore(context: Context, path: String): Boolean =
    SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use { backup ->
        backup.rawQuery("SELECT * FROM favorite", null).use { cursor ->
            if (!cursor.moveToFirst()) return@use false
            else {
                // The alarm query is nested inside the favorite cursor's use block, so both
                // cursors are closed when the block returns.
                backup.rawQuery("SELECT * FROM alarm", null).use { cursor3 ->
                    val list = mutableListOf<Favorite>().apply {
                        // A do-while is used because moveToFirst already placed the cursor on the
                        // first row; a plain while would skip that row.
                        do {
                            add(Favorite().apply {
                                id = cursor.getInt(cursor.getColumnIndex("id"))
                                addressId = cursor.getInt(cursor.getColumnIndex("address_id"))
                                enabled = cursor.getInt(cursor.getColumnIndex("enabled")) == 1
                                nickname = cursor.getString(cursor.getColumnIndex("nickname"))
                            })
                        } while (cursor.moveToNext())
                    }
                    if (list.isEmpty()) return@use false
                    // When the backup has no alarm rows, listAlarm stays empty and restore still
                    // goes on, so the local alarms are deleted without replacement.
                    val isAlarmAvailable = cursor3.count > 0
                    if (isAlarmAvailable)
                        if (!cursor3.moveToFirst()) return@use false
                    val listAlarm = mutableListOf<Alarm>().apply {
                        if (isAlarmAvailable) {
                            do {
                                add(Alarm().apply {
                                    favoriteId = cursor3.getInt(cursor3.getColumnIndex("favorite_id"))
                                    alarmType = cursor3.getInt(cursor3.getColumnIndex("alarm_type"))
                                    option = cursor3.getInt(cursor3.getColumnIndex("option"))
                                    enabled = cursor3.getInt(cursor3.getColumnIndex("enabled")) == 1
                                    time = toCalendar(cursor3.getLong(cursor3.getColumnIndex("time")))
                                })
                            } while (cursor3.moveToNext())
                        }
                    }
                    val dbFavorite = FavoriteDatabase.getInstance(context)
                    val dbFavoriteDao = dbFavorite.favoriteDao()
                    val dbWidgetDao = WeatherDatabase.getInstance(context).widgetDao()
                    // This counts widgets for favorites that are disabled in the backup but
                    // enabled locally. For example, backup favorite 3 is disabled, while locally
                    // it is enabled with 2 widgets: the sum is 2, so widgets are updated.
                    val bMustUpdateWidget = list.asSequence().filterNot { it.enabled }.map {
                        if (dbFavoriteDao.getFavoriteEnabled(it.id))
                            dbWidgetDao.getWidgetCount(it.id)
                        else
                            0
                    }.sum().let { it > 0 }
                    if (bMustUpdateWidget) WidgetUpdater.update(context, false, Widget(0, 0, 0, 0).apply { favoriteId = 1 })
                    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                    val key = "setting_now_weather_notify_favorite_id"
                    val notifyFavoriteId = preferences.getInt(key, -1)
                    // Every restored favorite has its data cleared. If one of them is the favorite
                    // chosen for the now-weather notification, the setting is reset to -1 and the
                    // notification is cancelled.
                    list.forEach {
                        FavoriteUtils.clearData(context, it.id)
                        if (notifyFavoriteId == it.id)
                            preferences.edit { putInt(key, -1) }.also {
                                NowWeatherNotify.cancel(context)
                            }
                    }
                    dbFavoriteDao.updateAllFavoriteAsync(list)
                    val alarmDao = dbFavorite.alarmDao()
                    // System alarms are cancelled by the current favorite ids before the rows are
                    // deleted, because after deleteAlarms those ids can no longer be read.
                    val listId = alarmDao.getAlarmFavoriteId()
                    listId.onEach { TimeAlarmRegister.cancel(it, context) }
                    alarmDao.deleteAlarms()
                    alarmDao.updateAllAlarmAsync(listAlarm)
                    // System alarms are registered from the stored rows, under the ids the inserts
                    // gave them.
                    TimeAlarmRegister.register(alarmDao.getEnabledAlarms(0) + alarmDao.getEnabledAlarms(1), context)

                    var warningAlarmCount = 0
                    // A favorite gets a periodic dust worker if any of its alarms is an enabled
                    // type-2 alarm; other favorites with alarm rows get a cancel. Favorites with
                    // no alarm row get neither call.
                    val dustFavoriteIds = listAlarm.filter { it.alarmType == 2 && it.enabled }.map { it.favoriteId }.toSet()
                    listAlarm.forEach {
                        if (it.favoriteId in dustFavoriteIds)
                            DustFigureUpdateWorker.enqueuePeriodic(it.favoriteId, context)
                        else
                            DustFigureUpdateWorker.cancelPeriodic(it.favoriteId, context)
                        // Enabled type-3 alarms are only counted, because a single periodic
                        // warning worker serves all of them.
                        if (it.alarmType == 3 && it.enabled) {
                            warningAlarmCount++
                        }
                    }
                    if (warningAlarmCount > 0)
                        WarningUpdateWorker.enqueuePeriodic(context)
                    else
                        WarningUpdateWorker.cancelPeriodic(context)
                    return@use true
                }
            }
        }
    }
