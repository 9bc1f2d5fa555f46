/*
 * Drives the settings screen under Robolectric, entered from the main screen's drawer, and checks
 * what its rows do. The update interval row cancels the periodic update work once the screen is
 * left, and the weather icon row opens a list of icon sets and stores the chosen index. The backup
 * and restore rows copy the favorites database out through the media store and bring it back.
 * Every test reaches the screen through openSettings, and the database tests wrap their bodies in
 * withAFavoriteAndAnAlarm, which seeds one favorite and one alarm and releases work and databases
 * afterwards. Work and UI settle asynchronously, so checks poll through until, which idles the
 * main looper between tries.
 */
package dradatra.weather.activity.settings

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import dradatra.library.tools.getEmptyCalendar
import dradatra.weather.R
import dradatra.weather.WeatherServices
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.Alarm
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.releaseWorkAndDatabases
import dradatra.weather.runWork
import dradatra.weather.runningWorkManagerWithAddresses
import dradatra.weather.update.WeatherUpdateWorker
import java.io.File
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The settings screen as the drawer opens it. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * The Robolectric application, shared by the preferences, WorkManager, the databases and the
     * content resolver in every test.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
        // The executor is a lambda that ignores every task it is handed, so enqueued work never
        // runs and stays ENQUEUED, which openSettings and the interval test rely on;
        // withAFavoriteAndAnAlarm swaps in runningWorkManagerWithAddresses when work must run.
        WorkManager.initialize(context, Configuration.Builder().setExecutor { }.build())
    }

    /**
     * Clearing the WorkManager delegate lets the next test's setUp call initialize again, which
     * throws if an instance is already set.
     */
    @After
    fun tearDown() = WorkManagerImpl.setDelegate(null)

    /**
     * Polls up to 200 times: it idles the main looper, checks, and sleeps 25 ms after a miss,
     * giving background threads about 5 seconds in all; after the 200th miss error throws
     * IllegalStateException.
     */
    private fun until(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        error("The condition did not come true.")
    }

    /**
     * Blocks on the future for the unique periodic work's states; an empty list means nothing is
     * enqueued under that name.
     */
    private fun periodicUpdate() = WorkManager.getInstance(context).getWorkInfosForUniqueWork(WeatherUpdateWorker.PERIODIC_WORK_NAME).get().map { it.state }

    // Taps the preference's row in the settings list.
    private fun RecyclerView.clickRow(key: String) {
        val position = (adapter as PreferenceGroupAdapter).getPreferenceAdapterPosition(key)
        // A row outside the screen has no view holder until it is scrolled to and laid out by the
        // idle below; without this, findViewHolderForAdapterPosition returns null and the !!
        // throws.
        scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Runs what the click posted, such as a dialog or a fragment transaction, before the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // The settings screen that the drawer's item starts, with its list shown.
    private fun openSettings(): ActivityController<SettingsActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waiting for the four bottom buttons and an ENQUEUED periodic update lets the main screen
        // finish its own start-up first, and gives the interval test its known starting state.
        until { main.bottomButtons.size() == 4 && periodicUpdate() == listOf(WorkInfo.State.ENQUEUED) }
        // Calling the drawer listener directly only records the started activity in the shadow, so
        // the intent is read back below instead of a screen appearing.
        main.onNavigationItemSelectedListener.onNavigationItemSelected(
            main.findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigation_view).menu.findItem(R.id.navigation_menu_setting)
        )
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        // Building from the drawer's own intent gives SettingsActivity whatever extras the drawer
        // put on it.
        val controller = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup()
        // Rows appear only after the fragment has bound its preferences, so clicks must wait for
        // them.
        until { controller.get().settings().listView.childCount > 0 }
        return controller
    }

    /**
     * The non-null cast fails if no fragment carries that tag.
     */
    private fun SettingsActivity.settings() = supportFragmentManager.findFragmentByTag("SettingsFragment") as SettingsFragment

    @Test
    fun turningTheUpdateIntervalOffCancelsThePeriodicUpdateOnLeaving() {
        val controller = openSettings()
        val fragment = controller.get().settings()

        // Opens the dialog listing the interval choices.
        fragment.listView.clickRow(context.getString(R.string.update_interval_key))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The first entry, "안 함", is interval 0.
        dialog.listView.performItemClick(dialog.listView.getChildAt(0), 0, 0)
        // Lets the preference store the choice and close the dialog.
        shadowOf(Looper.getMainLooper()).idle()
        // The interval is stored as a string, so off reads back as "0".
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.update_interval_key), null))
        // Choosing off does not cancel anything yet; the periodic update stays ENQUEUED while the
        // screen is shown.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), periodicUpdate())

        // Leaving the screen is what cancels the work, so the full pause, stop and destroy
        // sequence is run.
        controller.pause().stop().destroy()
        // A single CANCELLED entry shows the existing unique work was cancelled, not replaced by
        // new work.
        until { periodicUpdate() == listOf(WorkInfo.State.CANCELLED) }
    }

    @Test
    fun weatherIconRowOpensTheIconSetsAndOneIsChosen() {
        val activity = openSettings().get()
        // Opens WeatherIconFragment in the activity's R.id.fragment container.
        activity.settings().listView.clickRow("weather_icon")
        lateinit var list: RecyclerView
        until {
            // Until the fragment is attached and its view exists, the safe casts give null and the
            // poll returns false instead of throwing; five rows are expected once the list is
            // bound.
            list = (activity.supportFragmentManager.findFragmentById(R.id.fragment) as? WeatherIconFragment)?.view as? RecyclerView ?: return@until false
            list.childCount == 5
        }
        // The rows whose set bears the selection indicator.
        fun indicated() = (0 until list.childCount).filter { list.getChildAt(it).findViewById<android.view.View>(R.id.weather_icon_clicker).background != null }
        // Before any choice only row 0 is indicated, matching the default 0 used when the
        // preference is read below.
        assertEquals(listOf(0), indicated())
        list.getChildAt(1).findViewById<android.view.View>(R.id.weather_icon_clicker).performClick()
        // The click stores index 1 in the preferences at once.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.weather_icon_key), 0))
        // The indicator moves only after the list rebinds, so it is polled instead of checked
        // right away.
        until { indicated() == listOf(1) }
    }

    /**
     * Getters rather than stored values, so each use calls getInstance again after INSTANCE has
     * been reset.
     */
    private val favorites get() = FavoriteDatabase.getInstance(context).favoriteDao()
    private val alarms get() = FavoriteDatabase.getInstance(context).alarmDao()

    // Favorite 1, 우1동 (address 14) named "우리집", with a 07:30 alarm, on a WorkManager that runs work.
    private fun withAFavoriteAndAnAlarm(test: () -> Unit) {
        // favorite.db in this test's folder, not in an earlier test's, which the backup would miss.
        FavoriteDatabase.INSTANCE = null
        // Set up before the inserts, which run on Dispatchers.IO because Room refuses queries on
        // the main thread.
        runningWorkManagerWithAddresses(context)
        try {
            runBlocking(Dispatchers.IO) {
                // The favorite's id is fixed at 1 so the alarm below and the restore test's
                // lookups can name it.
                favorites.insert(Favorite().apply { id = 1; addressId = 14; enabled = true; nickname = "우리집" })
                // Only the hour and minute of the empty calendar are set, so the alarm time is
                // 07:30 with every other field as getEmptyCalendar left it.
                alarms.insert(Alarm(0, 1, 0, 2, true, getEmptyCalendar().apply { set(Calendar.HOUR_OF_DAY, 7); set(Calendar.MINUTE, 30) }))
            }
            test()
        } finally {
            // Runs even when an assertion fails, so the next test does not inherit this
            // WorkManager or open databases.
            releaseWorkAndDatabases(context)
        }
    }

    // The backup row's file, as the media store's first new entry (content://media/external/file/1) receives it.
    private fun SettingsActivity.backUp(): File {
        // Deleted first so bytes from an earlier backup cannot be read back as this one's.
        val file = File(context.cacheDir, "received.sqlite").apply { delete() }
        // Whatever the app writes to that URI through the content resolver lands in the file,
        // where the test can open it as a database.
        shadowOf(contentResolver).registerOutputStream(Uri.parse("content://media/external/file/1"), file.outputStream())
        settings().listView.clickRow(context.getString(R.string.backup_key))
        // The backup ends with a toast, so its appearance is the signal that the file is complete.
        until { ShadowToast.getLatestToast() != null }
        return file
    }

    @Test
    fun backupRowSavesTheFavoritesAsANewDownload() = withAFavoriteAndAnAlarm {
        val file = openSettings().get().backUp()
        // single also asserts that the backup made exactly one insert.
        val insert = shadowOf(context.contentResolver).insertStatements.single()
        assertEquals("content://media/external/file", insert.uri.toString())
        assertEquals("하늘정보_백업.sqlite", insert.contentValues.getAsString("_display_name"))
        assertEquals("application/vnd.sqlite3", insert.contentValues.getAsString("mime_type"))
        // The entry is a new download: a display name, the SQLite MIME type and the Download
        // folder as its relative path.
        assertEquals("Download", insert.contentValues.getAsString("relative_path"))
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT nickname FROM favorite", null).use { assertTrue(it.moveToFirst()); assertEquals("우리집", it.getString(0)) }
            // The copy has no room_master_table, so the backup holds the app's tables but not
            // Room's own bookkeeping table.
            db.rawQuery("SELECT name FROM sqlite_master WHERE name = 'room_master_table'", null).use { assertEquals(0, it.count) }
        }
        // The entry's path as the host's media store gives it back.
        assertTrue(ShadowToast.getTextOfLatestToast().let { it.startsWith("/Download") && it.endsWith("하늘정보_백업.sqlite") })
    }

    @Test
    fun restoreRowBringsBackTheChosenBackupAndTheMainScreenFetchesItsWeather() = withAFavoriteAndAnAlarm {
        val settings = openSettings().get()
        val backup = settings.backUp()
        // Changes made after the backup that the restore has to undo: the nickname becomes 회사 and
        // every alarm is deleted.
        runBlocking(Dispatchers.IO) {
            favorites.setNickname(1, "회사")
            alarms.deleteAlarms()
        }

        settings.settings().listView.clickRow(context.getString(R.string.restore_key))
        assertEquals("백업 파일을 선택하세요", ShadowToast.getTextOfLatestToast())
        // The restore row asks for a file through a chooser started for a result, after the toast
        // prompting for one.
        val chooser = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // Answers the chooser with the backup file's URI, as a user's pick would.
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(backup)))
        // The screens started since the chooser: the main screen, once the restore has run.
        lateinit var main: Intent
        // Started intents are drained in order and the first with a component is kept; ones
        // without a component are skipped.
        until { generateSequence { shadowOf(settings).nextStartedActivity }.firstOrNull { it.component != null }?.also { main = it } != null }
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("KEY_RESTORED_FAVORITE", false))
        // The settings screen finishes itself once it has started the main screen.
        assertTrue(settings.isFinishing)
        val restored = runBlocking(Dispatchers.IO) {
            assertEquals("우리집", favorites.getNickname(1))
            // The nickname is back to 우리집 and exactly one enabled alarm comes back from
            // getEnabledAlarms(0).
            alarms.getEnabledAlarms(0).single()
        }
        // The restored alarm belongs to favorite 1 again.
        assertEquals(1, restored.favoriteId)
        // Scheduled again under its new id.
        assertTrue(shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.any { shadowOf(it.operation).savedIntent.getIntExtra("KEY_ID", 0) == restored.id })

        // Notifications allowed, so the restored alarm needs no guide and the update runs.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // use closes the WeatherServices instance when the block ends, even on a failed assertion.
        WeatherServices("clear.csv").use {
            // Built from the restore's own intent, so it carries KEY_RESTORED_FAVORITE.
            val activity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
            // Passes once work has run and the current temperature shows 7.5˚, the reading
            // expected with clear.csv.
            runWork(context) { activity.findViewById<TextView>(R.id.now_temperature)?.text.toString() == "7.5˚" }
        }
    }

    @Test
    fun aRestoredAlarmAsksForNotificationsFirstAndTheGrantStartsTheUpdate() = withAFavoriteAndAnAlarm {
        WeatherServices("clear.csv").use {
            // The intent the restore hands the main screen, built directly so this test skips the
            // backup and chooser.
            val restored = Intent(context, MainActivity::class.java).putExtra("KEY_RESTORED_FAVORITE", true)
            val activity = Robolectric.buildActivity(MainActivity::class.java, restored).setup().get()
            // Notifications are not granted here, so the main screen shows its guide dialog first.
            until { ShadowDialog.getLatestDialog()?.isShowing == true }
            val guide = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(context.getString(R.string.required_to_display_restored_weather_alarm), guide.findViewById<TextView>(android.R.id.message)!!.text.toString())
            fun update() = WorkManager.getInstance(context).getWorkInfosForUniqueWork(WeatherUpdateWorker.ONE_TIME_WORK_NAME).get()
            // No one-time update is enqueued while the guide is waiting.
            assertTrue(update().isEmpty())
            // Accepting the guide leads to a permission request, which is polled for below.
            guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            until { shadowOf(activity).lastRequestedPermission != null }
            val request = shadowOf(activity).lastRequestedPermission
            // The shadow is granted first, so a later permission check agrees with the granted
            // result passed to onRequestPermissionsResult.
            shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            // The one-time update appears only after the grant; the test ends once it has
            // SUCCEEDED and the temperature is shown.
            runWork(context) { update().any { it.state == WorkInfo.State.SUCCEEDED } && activity.findViewById<TextView>(R.id.now_temperature)?.text.toString() == "7.5˚" }
        }
    }
}
