/*
 * Feeds a weather-warning bulletin to notify and checks which favorites' alarms post a
 * notification. Two favorites are stored, one with an enabled type-3 alarm and one with the same
 * alarm type disabled, and the bulletin names regions of both. The first call must post exactly
 * one notification, whose id is the enabled alarm's id 5 and whose text is the warning's name. A
 * second call with the same take-effect time must post nothing, even after everything posted has
 * been cancelled.
 */
package dradatra.weather.update.alarm

import android.app.NotificationManager
import dradatra.library.tools.toCalendar
import dradatra.weather.database.favorite.Alarm
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.tools.migrate.AddressUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WarningNotifyTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun closeDatabase() {
        // Clearing the singleton keeps a later test from reusing this closed database.
        FavoriteDatabase.INSTANCE?.close()
        FavoriteDatabase.INSTANCE = null
    }

    @Test
    fun warningForTheFavoritesRegionIsNotifiedOncePerTakeEffectTime() = runBlocking(Dispatchers.IO) {
        // Loads the address rows that the favorites' address ids 8 and 10 refer to.
        AddressUpdater.update(context)
        val database = FavoriteDatabase.getInstance(context)
        // Favorite 2 is 서울 강남구 (동남권) with a warning alarm; favorite 3 (부산) has its alarm off.
        database.favoriteDao().insert(Favorite().apply { id = 2; addressId = 8; enabled = true })
        database.favoriteDao().insert(Favorite().apply { id = 3; addressId = 10; enabled = true })
        database.alarmDao().insert(Alarm(5, 2, 3, 0, true, null))
        database.alarmDao().insert(Alarm(6, 3, 3, 0, false, null))
        // 강풍주의보 names both favorites' regions, but only favorite 2's alarm is enabled. 대설주의보 sits
        // under the 참고 사항 heading, and the single posted text shows it is not notified.
        val message = "o 발표\n- 강풍주의보 : 서울(동남권), 부산\n- 호우경보 : 강원도\n o 참고 사항\n- 대설주의보 : 서울"
        val notificationManager = context.getSystemService(NotificationManager::class.java)
        val manager = shadowOf(notificationManager)

        notify(context, message, 1_000_000L.toCalendar())
        val posted = manager.allNotifications.single()
        assertEquals("강풍주의보", posted.extras.getCharSequence("android.text").toString())
        assertEquals(5, manager.activeNotifications.single().id)

        notificationManager.cancelAll()
        // Same message and the same time as before: the empty result shows a repeat for one
        // take-effect time is skipped.
        notify(context, message, 1_000_000L.toCalendar())
        assertEquals(0, manager.allNotifications.size)
    }
}
