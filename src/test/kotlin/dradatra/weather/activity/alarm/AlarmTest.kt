/*
 * Checks the alarm screen opened from a favorite's long-press menu and from the drawer. Each test
 * compares the listed alarm, its switch and a newly picked time against the alarm table and
 * against the time alarms scheduled with AlarmManager. startMain resets favorite 1 to a single
 * alarm at 7:30 and waits for the main screen. startedAlarmScreen then builds AlarmActivity from
 * the intent the main screen recorded and waits until its list has rows. The default time zone is
 * switched to Asia/Seoul when the test instance is built and restored in tearDown.
 */
package dradatra.weather.activity.alarm

import android.Manifest
import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import dradatra.library.tools.getEmptyCalendar
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.Alarm
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.update.alarm.TimeAlarmReceiver
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The alarm screen as the main screen opens it: the favorite's alarms, their switches and a new time. */
@RunWith(RobolectricTestRunner::class)
class AlarmTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Taken when the test instance is built, after Robolectric has set up the application for this
     * test.
     */
    private val alarms = FavoriteDatabase.getInstance(context).alarmDao()

    @Before
    fun setUp() {
        // No app-update check (a store page); notifications allowed; work is enqueued, not run.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Unlike the other screens' tests, this one sets no task executor.
        WorkManager.initialize(context, Configuration.Builder().setExecutor { }.build())
    }

    // The times are Korean times, shown on a phone in Korea.
    private val timeZone = java.util.TimeZone.getDefault().also { java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Seoul")) }

    @After
    fun tearDown() {
        WorkManagerImpl.setDelegate(null)
        java.util.TimeZone.setDefault(timeZone)
    }

    private fun until(condition: () -> Boolean) {
        // 800 rounds of 25 ms give about 20 seconds, more than the other tests allow, because
        // alarm scheduling follows database writes.
        repeat(800) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        error("The condition did not come true.")
    }

    private fun startMain(): MainActivity {
        runBlocking(Dispatchers.IO) {
            FavoriteDatabase.getInstance(context).favoriteDao().insert(Favorite().apply { id = 1; addressId = 1; enabled = true })
            // The database outlives a test.
            alarms.deleteByFavoriteId(1)
            // Starts from getEmptyCalendar and sets only the hour and minute, 7:30.
            alarms.insert(Alarm(0, 1, 0, 2, true, getEmptyCalendar().apply { set(Calendar.HOUR_OF_DAY, 7); set(Calendar.MINUTE, 30) }))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        until { activity.bottomButtons.size() == 4 && activity.favoriteButtonViewModel.favoriteButtons.value != null }
        return activity
    }

    // Builds the screen the main screen started, with the intent it started it with.
    private fun MainActivity.startedAlarmScreen(): RecyclerView {
        // Checks that the main screen started the alarm screen before building it from that same
        // intent.
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(AlarmActivity::class.java.name, intent.component!!.className)
        val alarmActivity = Robolectric.buildActivity(AlarmActivity::class.java, intent).setup().get()
        lateinit var list: RecyclerView
        until {
            // The fragment's view can be missing at first; returning false keeps polling until a
            // RecyclerView with rows is there.
            list = alarmActivity.findViewById<View>(R.id.fragment).let { (it as android.view.ViewGroup).getChildAt(0) } as? RecyclerView ?: return@until false
            list.childCount > 0
        }
        return list
    }

    /**
     * Only the rows currently attached, i.e. the ones laid out on screen.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    // The time alarms that AlarmManager holds for TimeAlarmReceiver.
    private fun scheduledTimeAlarms() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.component?.className == TimeAlarmReceiver::class.java.name }

    @Test
    fun favoriteMenuOpensItsAlarmsAndTheSwitchTurnsOneOffAndOn() {
        val main = startMain()
        main.findViewById<TextView>(R.id.favorite_button_1).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = shadowOf(context).latestPopupWindow.contentView as android.widget.ListView
        ((0 until menu.adapter.count).map { menu.adapter.getItem(it) as MenuItemImpl }.first { it.itemId == R.id.favorite_menu_weather_alarm }).invoke()

        val list = main.startedAlarmScreen()
        fun row() = list.rows().first { it.findViewById<TextView>(R.id.alarm_time) != null }
        // Checked with contains because the row's text can hold more than the bare 7:30.
        assertTrue(row().findViewById<TextView>(R.id.alarm_time).text.contains("7:30"))
        fun switch() = row().findViewById<SwitchCompat>(R.id.alarm_switch)
        assertTrue(switch().isChecked)
        // The stored alarm's id, used to read its enabled flag after each tap.
        val id = runBlocking(Dispatchers.IO) { alarms.getIds(1).single() }

        // The list is rebound from the database before the next tap.
        fun shown() = (list.adapter as AlarmAdapter).items.filterIsInstance<Alarm>().single().enabled
        // Turning the switch off must clear the database flag, remove the scheduled alarm, and
        // update both the adapter item and the switch.
        switch().performClick()
        until { runBlocking(Dispatchers.IO) { alarms.select(id).enabled } == false && scheduledTimeAlarms().isEmpty() && !shown() && !switch().isChecked }
        switch().performClick()
        // Turning it back on schedules exactly one time alarm again.
        until { runBlocking(Dispatchers.IO) { alarms.select(id).enabled } && scheduledTimeAlarms().size == 1 }
    }

    @Test
    fun drawerAlarmsAddsATimeToTheFirstFavorite() {
        val main = startMain()
        main.onNavigationItemSelectedListener.onNavigationItemSelected(
            main.findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigation_view).menu.findItem(R.id.navigation_menu_alarm)
        )
        // The drawer's alarm item opens the alarm screen for the first favorite.
        val rows = main.startedAlarmScreen().rows()
        // The snow/rain group's add row comes first.
        rows.first { it.findViewById<View>(R.id.alarm_add_time) != null }.findViewById<View>(R.id.alarm_add_time).performClick()
        until { ShadowDialog.getLatestDialog() is TimePickerDialog }
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // 21:05 is picked, so the new alarm is found by hour 21 and checked for minute 5.
        picker.updateTime(21, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Two enabled alarms under this query means the new one was stored next to the seeded 7:30
        // one.
        until { runBlocking(Dispatchers.IO) { alarms.getEnabledAlarms(0) }.size == 2 }
        val added = runBlocking(Dispatchers.IO) { alarms.getEnabledAlarms(0) }.first { it.time!!.get(Calendar.HOUR_OF_DAY) == 21 }
        // The new alarm belongs to favorite 1, has option 2 and minute 5.
        assertEquals(listOf(1, 2, 5), listOf(added.favoriteId, added.option, added.time!!.get(Calendar.MINUTE)))
        // Scheduling is checked through the KEY_ID extra, which must equal the new alarm's id.
        until { scheduledTimeAlarms().any { shadowOf(it.operation).savedIntent.getIntExtra("KEY_ID", 0) == added.id } }
    }
}
