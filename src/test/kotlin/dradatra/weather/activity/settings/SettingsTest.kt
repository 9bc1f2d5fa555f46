package dradatra.weather.activity.settings

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.update.WeatherUpdateWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The settings screen as the drawer opens it. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
        WorkManager.initialize(context, Configuration.Builder().setExecutor { }.build())
    }

    @After
    fun tearDown() = WorkManagerImpl.setDelegate(null)

    private fun until(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        error("The condition did not come true.")
    }

    private fun periodicUpdate() = WorkManager.getInstance(context).getWorkInfosForUniqueWork(WeatherUpdateWorker.PERIODIC_WORK_NAME).get().map { it.state }

    // Taps the preference's row in the settings list.
    private fun RecyclerView.clickRow(key: String) {
        val position = (adapter as PreferenceGroupAdapter).getPreferenceAdapterPosition(key)
        scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // The settings screen that the drawer's item starts, with its list shown.
    private fun openSettings(): ActivityController<SettingsActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        until { main.bottomButtons.size() == 4 && periodicUpdate() == listOf(WorkInfo.State.ENQUEUED) }
        main.onNavigationItemSelectedListener.onNavigationItemSelected(
            main.findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigation_view).menu.findItem(R.id.navigation_menu_setting)
        )
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup()
        until { controller.get().settings().listView.childCount > 0 }
        return controller
    }

    private fun SettingsActivity.settings() = supportFragmentManager.findFragmentByTag("SettingsFragment") as SettingsFragment

    @Test
    fun turningTheUpdateIntervalOffCancelsThePeriodicUpdateOnLeaving() {
        val controller = openSettings()
        val fragment = controller.get().settings()

        fragment.listView.clickRow(context.getString(R.string.update_interval_key))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The first entry, "안 함", is interval 0.
        dialog.listView.performItemClick(dialog.listView.getChildAt(0), 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.update_interval_key), null))
        assertEquals(listOf(WorkInfo.State.ENQUEUED), periodicUpdate())

        controller.pause().stop().destroy()
        until { periodicUpdate() == listOf(WorkInfo.State.CANCELLED) }
    }

    @Test
    fun weatherIconRowOpensTheIconSetsAndOneIsChosen() {
        val activity = openSettings().get()
        activity.settings().listView.clickRow("weather_icon")
        lateinit var list: RecyclerView
        until {
            list = (activity.supportFragmentManager.findFragmentById(R.id.fragment) as? WeatherIconFragment)?.view as? RecyclerView ?: return@until false
            list.childCount == 5
        }
        list.getChildAt(1).findViewById<android.view.View>(R.id.weather_icon_clicker).performClick()
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.weather_icon_key), 0))
    }
}
