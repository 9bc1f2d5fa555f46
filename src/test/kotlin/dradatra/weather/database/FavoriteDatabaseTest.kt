/*
 * Checks that favorite.db keeps favorites, nicknames and alarms across a close and reopen of
 * FavoriteDatabase and across repeated AddressUpdater runs. It also checks that a file written at
 * schema version 1 opens through Room's migrations with its rows readable. Each test reaches the
 * database through getInstance, and closeDatabase clears the INSTANCE singleton so the next
 * getInstance builds a new instance over the same file.
 */
package dradatra.weather.database

import android.database.sqlite.SQLiteDatabase
import dradatra.library.tools.toCalendar
import dradatra.weather.database.favorite.Alarm
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.favorite.pojo.FavoriteName
import dradatra.weather.tools.migrate.AddressUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FavoriteDatabaseTest {
    // As the app does, the databases are used off the main thread.

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun closeDatabase() {
        // Closing before clearing the singleton means the next getInstance opens the file anew
        // rather than reusing a closed instance.
        FavoriteDatabase.INSTANCE?.close()
        FavoriteDatabase.INSTANCE = null
    }

    /**
     * The asserts after this read through a fresh instance, so they see what reached the file.
     */
    private fun restart(): FavoriteDatabase {
        closeDatabase()
        return FavoriteDatabase.getInstance(context)
    }

    @Test
    fun favoriteWithNicknameAndAlarmOnBundledAddressSurvivesRestartAndAddressUpdate() = runBlocking(Dispatchers.IO) {
        // The address update runs before the favorite exists and again after it, so the test shows
        // a second run keeps the favorite, its nickname and its alarm.
        AddressUpdater.update(context)
        val dao = FavoriteDatabase.getInstance(context).favoriteDao()
        dao.insert(Favorite().apply { id = 2; addressId = 8; enabled = true })
        dao.setNickname(2, "회사")
        // The alarm time is 3_600_000 ms after the epoch, read back exactly below.
        FavoriteDatabase.getInstance(context).alarmDao().insert(Alarm(0, 2, 0, -1, true, 3_600_000L.toCalendar()))

        AddressUpdater.update(context)
        val database = restart()

        // The full name joins the address parts with spaces and adds the nickname in parentheses.
        assertEquals(listOf(FavoriteName(2, "서울특별시 강남구 역삼1동 (회사)")), database.favoriteDao().selectFullNames())
        assertEquals("회사", database.favoriteDao().getName(2))
        assertEquals(1168064000L, database.favoriteDao().getUpdateInfo(2).town)
        val alarmIds = database.alarmDao().getIds(2)
        assertEquals(1, alarmIds.size)
        assertEquals(3_600_000L, database.alarmDao().getAlarmTime(alarmIds[0]).timeInMillis)
        // A count of 1 shows the alarm is still enabled.
        assertEquals(1, database.alarmDao().getEnabledAlarmCount(0))
    }

    @Test
    fun versionOneFileIsMigratedAndItsFavoritesReadBack() = runBlocking(Dispatchers.IO) {
        val file = context.getDatabasePath("favorite.db")
        file.parentFile!!.mkdirs()
        // The version 1 tables are built by hand, so opening through Room has to run every
        // migration from version 1.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE address (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, loc1 TEXT NOT NULL, loc2 TEXT NOT NULL, loc3 TEXT NOT NULL, now_temperature INTEGER NOT NULL, now_state INTEGER NOT NULL, town INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE favorite (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, address_id INTEGER NOT NULL, enabled INTEGER NOT NULL, nickname TEXT)")
            db.execSQL("CREATE INDEX index_favorite_address_id ON favorite (address_id)")
            db.execSQL("CREATE TABLE alarm (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, alarm_type INTEGER NOT NULL, option INTEGER NOT NULL, enabled INTEGER NOT NULL, time INTEGER)")
            db.execSQL("CREATE INDEX index_alarm_favorite_id ON alarm (favorite_id)")
            db.execSQL("INSERT INTO address VALUES (1, '부산광역시', '중구', '중앙동', 159, 159, 2611051000)")
            // A NULL nickname, so the full name below is only the three address parts joined.
            db.execSQL("INSERT INTO favorite VALUES (1, 1, 1, NULL)")
            // Sets SQLite's user_version, which is how Room tells which migrations the file needs.
            db.version = 1
        }

        val dao = FavoriteDatabase.getInstance(context).favoriteDao()

        assertEquals(listOf(FavoriteName(1, "부산광역시 중구 중앙동")), dao.selectFullNames())
        // The version 1 address table had no latitude column, so the migrated row reads 0.
        assertEquals(0f, dao.getUpdateInfo(1).latitude)
    }
}
