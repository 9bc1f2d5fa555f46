/*
 * Checks the ongoing status-bar weather notification: the favorite's long-press popup turns it on,
 * each weather update rewrites it, and the drawer's dialog removes it. Both tests open the popup
 * the same way. They long-click, idle the main looper, then invoke the menu item from the shown
 * popup's list. Without the notification permission, that same step shows a guide instead and
 * stores nothing.
 */
package dradatra.weather.update.alarm

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import com.google.android.material.navigation.NavigationView
import dradatra.weather.R
import dradatra.weather.WeatherServices
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.releaseWorkAndDatabases
import dradatra.weather.runWork
import dradatra.weather.runningWorkManager
import dradatra.weather.startMainActivity
import dradatra.weather.tools.image.WeatherIcon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The status-bar weather, turned on from the favorite's popup menu and off from the drawer's
 * dialog, on the weather services' stand-in. Favorite 1 is address 14 (우1동).
 */
@RunWith(RobolectricTestRunner::class)
class NowWeatherNotifyTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A shadow of the system NotificationManager, so the tests read posted notifications directly.
     */
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    @After
    fun tearDown() = releaseWorkAndDatabases(app)

    /**
     * The tests take the notification under id -1 as the status-bar weather; this is null when
     * nothing is posted under that id.
     */
    private fun shown(): Notification? = notifications.getNotification(-1)

    @Test
    fun theOngoingNotificationShowsTheStoredWeatherFollowsEachUpdateAndGoesWhenReleased() {
        runningWorkManager(app)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The weather icon rather than the temperature.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("record_notice_version", 88).putInt("setting_now_weather_notify_icon", 1)
            .putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
        runBlocking(Dispatchers.IO) {
            FavoriteDatabase.getInstance(app).favoriteDao().insert(Favorite().apply { id = 1; addressId = 14; enabled = true })
        }
        lateinit var activity: MainActivity
        WeatherServices("clear.csv").use {
            activity = startMainActivity()
            activity.findViewById<TextView>(R.id.favorite_button_1).performLongClick()
            // Idling runs the long click's posted work, so the popup window exists before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle()
            val menu = shadowOf(app).latestPopupWindow.contentView as android.widget.ListView
            (0 until menu.adapter.count).map { menu.adapter.getItem(it) as MenuItemImpl }.first { it.itemId == R.id.favorite_menu_now_weather_notify }.invoke()
            // The title joins the clear.csv temperature and state, here 7.5° and 맑음.
            runWork(app) { shown()?.extras?.getString(NotificationCompat.EXTRA_TITLE) == "7.5° 맑음" }
        }
        // Tests the FLAG_ONGOING_EVENT bit alone, whatever other flags are set.
        assertTrue(shown()!!.flags and Notification.FLAG_ONGOING_EVENT != 0)
        // The notification's channel must have been created on the system manager.
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(shown()!!.channelId))
        assertEquals("우1동", shown()!!.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        // The icon setting chose a weather icon, so the small icon is one of the notification icon
        // resources.
        assertTrue(shown()!!.smallIcon.resId in WeatherIcon.INTERNAL_RESOURCES_NOTIFICATION)

        // The now panel's update button: the notification follows the new weather.
        WeatherServices("snow.csv").use {
            activity.findViewById<android.view.View>(R.id.now_update_button).performClick()
            runWork(app) { shown()?.extras?.getString(NotificationCompat.EXTRA_TITLE) == "-2.5° 눈" }
        }
        // After the snow.csv update, the small icon is again the one WeatherIcon.getNotification
        // gives, now for the new weather.
        assertEquals(WeatherIcon.getNotification(11, true), shown()!!.smallIcon.resId)

        // The drawer's status-bar dialog releases it.
        activity.onNavigationItemSelectedListener.onNavigationItemSelected(
            activity.findViewById<NavigationView>(R.id.navigation_view).menu.findItem(R.id.navigation_menu_now_weather_notify)
        )
        // The dialog can appear only after posted work runs, so the condition waits for an
        // AlertDialog.
        runWork(app) { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the release run before the notification is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shown())
    }

    @Test
    fun withoutTheNotificationPermissionTheMenuShowsTheGuideAndNothingIsPosted() {
        runningWorkManager(app)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("record_notice_version", 88)
            .putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
        runBlocking(Dispatchers.IO) {
            FavoriteDatabase.getInstance(app).favoriteDao().insert(Favorite().apply { id = 1; addressId = 14; enabled = true })
        }
        val activity = startMainActivity()
        activity.findViewById<TextView>(R.id.favorite_button_1).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = shadowOf(app).latestPopupWindow.contentView as android.widget.ListView
        (0 until menu.adapter.count).map { menu.adapter.getItem(it) as MenuItemImpl }.first { it.itemId == R.id.favorite_menu_now_weather_notify }.invoke()
        shadowOf(Looper.getMainLooper()).idle()
        // The guide is found by its fragment tag, the nested class name
        // PermissionUtils$GuideDialogFragment.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("PermissionUtils\$GuideDialogFragment"))
        // getInt reads back the passed default -1, so no other favorite id was stored for the
        // notification.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getInt("setting_now_weather_notify_favorite_id", -1))
        assertEquals(0, notifications.allNotifications.size)
    }
}
