/*
 * Drives MainActivity under Robolectric and checks the results: it seeds the favorites table,
 * performs clicks, long presses, drawer items and back presses, then inspects views, started
 * intents, fragments, toasts and preferences. Every test goes through start, which resets
 * favorites 1 to 5 to the given pairs on the IO dispatcher, builds the activity and polls the main
 * looper until the four bottom buttons and the favorite buttons exist. The before step has to run
 * first, because the activity enqueues work and may check for updates at start. The after step
 * clears the WorkManager delegate so the next test can initialize it again. Results of database
 * work arrive from another thread, so follow-up checks go through until, which alternates idling
 * the main looper with short sleeps.
 */
package dradatra.weather.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import dradatra.weather.R
import dradatra.weather.WeatherServices
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.activity.main.dialog.DevInfoDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import android.content.DialogInterface
import android.widget.EditText
import com.google.android.material.navigation.NavigationView
import dradatra.weather.activity.main.dialog.FavoriteNicknameDialogFragment
import dradatra.weather.activity.main.dialog.UpdateTimeDialogFragment
import dradatra.weather.update.WeatherUpdateWorker
import java.util.concurrent.Executors
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The main screen as the launcher starts it: created, started, resumed, with its start-up work run. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The Robolectric application that the preferences, WorkManager and the favorite database are
     * all bound to.
     */
    private val context = RuntimeEnvironment.getApplication()

    // The start enqueues the periodic update; the executor drops work so no worker runs.
    @Before
    fun initWorkManager() {
        // The app-update check (a store page) counts as just done, so no test reaches the network.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
        // WorkManager.initialize throws if WorkManager is already initialized, which is why
        // tearDown clears the delegate. The task executor handles WorkManager's own bookkeeping,
        // so futures such as getWorkInfosForUniqueWork can complete even though no worker ever
        // runs.
        WorkManager.initialize(context, Configuration.Builder().setExecutor { }.setTaskExecutor(Executors.newSingleThreadExecutor()).build())
    }

    /**
     * Without this reset, the next test's WorkManager.initialize would fail because WorkManager is
     * already initialized.
     */
    @After
    fun tearDown() = WorkManagerImpl.setDelegate(null)

    // Runs the main looper until the condition holds (database work runs on the IO dispatcher).
    private fun until(condition: () -> Boolean) {
        // 200 rounds with a 25 ms sleep each give background work about five seconds before the
        // test fails.
        repeat(200) {
            // idle runs only the main-looper tasks that are already due. The sleep that follows
            // gives the IO thread time to post its result.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        // Failing here, rather than just returning, makes tests whose only check is an until call
        // fail when the state never appears.
        error("The condition did not come true.")
    }

    /**
     * Long-presses a favorite button and runs the popup item with itemId as if it were tapped.
     * MenuItemImpl.invoke dispatches through the menu's callback, so the activity's own item
     * handler runs.
     */
    private fun MainActivity.longPressMenu(buttonId: Int, itemId: Int) {
        button(buttonId).performLongClick()
        // Idles first so the popup posted by the long press exists before popupItems reads it.
        idle()
        (popupItems().first { it.itemId == itemId } as MenuItemImpl).invoke()
    }

    /**
     * Each pair is (favorite id, address id), stored as an enabled favorite. Calling start with no
     * pairs leaves favorites 1 to 5 empty.
     */
    private fun start(intent: Intent? = null, vararg favorites: Pair<Int, Int>): MainActivity {
        runBlocking(Dispatchers.IO) {
            val dao = FavoriteDatabase.getInstance(RuntimeEnvironment.getApplication()).favoriteDao()
            // Deletes with objects that carry only an id, so each row goes by its id whatever it
            // held before.
            dao.delete((1..5).map { Favorite().apply { id = it } })
            favorites.forEach { (id, addressId) -> dao.insert(Favorite().apply { this.id = id; this.addressId = addressId; enabled = true }) }
        }
        // A null intent makes Robolectric launch the activity with its default intent.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        // setup runs create, start, post-create, resume and makes the activity visible, as a
        // launcher start would.
        val activity = controller.setup().get()
        // The start-up body waits for the address data on the IO dispatcher.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // The activity counts as ready when there are four bottom buttons and the favorite
            // buttons LiveData holds a value. repeat is inline, so this return leaves start
            // itself.
            if (activity.bottomButtons.size() == 4 && activity.favoriteButtonViewModel.favoriteButtons.value != null) return activity
            Thread.sleep(25)
        }
        error("The main screen did not finish its start.")
    }

    /**
     * Favorite buttons are read as TextView so that both their label and their selected state can
     * be checked.
     */
    private fun MainActivity.button(id: Int) = findViewById<TextView>(id)

    // Runs the main looper past the drawer's animations.
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))

    // The items the open popup menu lists.
    private fun popupItems(): List<android.view.MenuItem> {
        // latestPopupWindow is the last popup Robolectric saw shown. Its content is a ListView
        // whose adapter items are the menu's items.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as android.widget.ListView
        return (0 until list.adapter.count).map { list.adapter.getItem(it) as android.view.MenuItem }
    }

    @Test
    fun openShowsButtonsAndAnEmptySlotOpensTheAddressScreen() {
        // Only slot 1 is filled, with address 1, which the screen labels with its dong name. Empty
        // slots show "+".
        val activity = start(null, 1 to 1)
        assertEquals("청운효자동", activity.button(R.id.favorite_button_1).text)
        assertEquals("+", activity.button(R.id.favorite_button_2).text)
        // One ViewPager page per bottom button.
        assertEquals(4, activity.viewPager.adapter!!.itemCount)
        assertEquals("2026-02-06 v4.5.11", activity.findViewById<TextView>(R.id.app_version).text)

        // Slot 3 is empty, so tapping it starts the address list. The slot number is passed as
        // KEY_FAVORITE_ID, which is why the extra is 3.
        activity.button(R.id.favorite_button_3).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("dradatra.weather.activity.address.AddressListActivity", started.component!!.className)
        assertEquals(3, started.getIntExtra("KEY_FAVORITE_ID", 0))
    }

    @Test
    fun bottomButtonsSwitchThePage() {
        val activity = start()
        // The dust button maps to page index 3. Selection moves to it and leaves the hour button.
        activity.findViewById<View>(R.id.bottom_button_dust).performClick()
        idle()
        assertEquals(3, activity.viewPager.currentItem)
        assertTrue(activity.findViewById<View>(R.id.bottom_button_dust).isSelected)
        assertFalse(activity.findViewById<View>(R.id.bottom_button_hour).isSelected)
    }

    @Test
    fun favoriteButtonSwitchesTheCurrentFavorite() {
        val activity = start(null, 1 to 1, 2 to 2)
        // Tapping the second filled slot makes 2 the current favorite id and moves the selected
        // state from slot 1 to slot 2.
        activity.button(R.id.favorite_button_2).performClick()
        idle()
        assertEquals(2, activity.favoriteButtonViewModel.currentId.value)
        assertTrue(activity.button(R.id.favorite_button_2).isSelected)
        assertFalse(activity.button(R.id.favorite_button_1).isSelected)
    }

    @Test
    fun longPressShowsTheFavoriteMenuWithoutDeleteOnTheFirstSlot() {
        // Slot 1's menu has no delete item, while slot 2's does. The change item starts the
        // address screen for that slot's favorite id.
        val activity = start(null, 1 to 1, 2 to 2)
        assertTrue(activity.button(R.id.favorite_button_1).performLongClick())
        idle()
        val items = popupItems()
        assertFalse(activity.getString(R.string.delete) in items.map { it.title })
        // Invoking the change item runs it through the activity's handler, as a tap would.
        items.first { it.itemId == R.id.favorite_menu_change }.let { (it as androidx.appcompat.view.menu.MenuItemImpl).invoke() }
        assertEquals(1, shadowOf(activity).nextStartedActivity.getIntExtra("KEY_FAVORITE_ID", 0))

        activity.button(R.id.favorite_button_2).performLongClick()
        idle()
        assertTrue(activity.getString(R.string.delete) in popupItems().map { it.title })
        // An empty slot has no menu.
        assertFalse(activity.button(R.id.favorite_button_3).performLongClick())
    }

    @Test
    fun menuButtonOpensTheDrawerAndItsItemsRun() {
        val activity = start()
        // Opens the drawer. The item is then dispatched to the activity's listener directly, not
        // tapped inside the NavigationView.
        activity.findViewById<View>(R.id.menu_button).performClick()
        idle()
        activity.onNavigationItemSelectedListener.onNavigationItemSelected(
            activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigation_view).menu.findItem(R.id.navigation_menu_dev_info)
        )
        idle()
        // The dev-info item shows its dialog under the tag DevInfoDialogFragment.
        assertTrue((activity.supportFragmentManager.findFragmentByTag("DevInfoDialogFragment") as DialogFragment) is DevInfoDialogFragment)
    }

    @Test
    fun backClosesTheDrawerThenTheNoticeThenAsksOnceMoreThenFinishes() {
        // Back handling goes in order: close the drawer, then the notice panel, then warn with a
        // toast, then finish.
        val activity = start()
        // A first start shows the update notice as a panel on the back stack.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("NoticeFragment") != null)
        activity.drawerLayout.openDrawer(GravityCompat.START, false)
        idle()
        // Back is sent through the dispatcher, so only the callbacks registered there decide what
        // happens.
        activity.onBackPressedDispatcher.onBackPressed()
        // Back went to the drawer, the notice stays: no toast yet.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        // One back-stack entry means the notice panel is still open.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        activity.drawerLayout.closeDrawer(GravityCompat.START, false)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // Back closed the notice, which is not shown again.
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("NoticeFragment"))
        // The notice's version number is stored on close; the notice is shown only while this
        // stored value is older.
        assertEquals(88, androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("record_notice_version", 0))
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        activity.onBackPressedDispatcher.onBackPressed()
        // With nothing left to close, the first back press only warns.
        assertEquals(activity.getString(R.string.will_close_if_press_back_button_once_more), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // A second back press right after the warning finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun intentOpensAtAFavoriteAndAPage() {
        // KEY_FAVORITE_ID picks the current favorite and KEY_BOTTOM_BUTTON picks the page. Page
        // index 1 belongs to the week button.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("KEY_FAVORITE_ID", 2).putExtra("KEY_BOTTOM_BUTTON", 1)
        val activity = start(intent, 1 to 1, 2 to 2)
        assertEquals(2, activity.favoriteButtonViewModel.currentId.value)
        assertEquals(1, activity.viewPager.currentItem)
        assertTrue(activity.findViewById<View>(R.id.bottom_button_week).isSelected)
    }

    @Test
    fun deleteFromTheLongPressMenuRemovesTheFavorite() {
        val activity = start(null, 1 to 1, 2 to 2)
        // Delete asks for confirmation first. The positive button removes favorite 2, and its slot
        // turns back into "+".
        activity.longPressMenu(R.id.favorite_button_2, R.id.favorite_menu_delete)
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { activity.button(R.id.favorite_button_2).text == "+" }
    }

    @Test
    fun nicknameDialogRenamesTheButton() {
        val activity = start(null, 1 to 1)
        // The nickname is saved and becomes the button's label in place of the address name.
        activity.longPressMenu(R.id.favorite_button_1, R.id.favorite_menu_set_nickname)
        until { activity.supportFragmentManager.fragments.any { it is FavoriteNicknameDialogFragment } }
        val dialog = (activity.supportFragmentManager.fragments.first { it is FavoriteNicknameDialogFragment } as DialogFragment).dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.edit_text)!!.setText("우리집")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { activity.button(R.id.favorite_button_1).text == "우리집" }
    }

    @Test
    fun drawerUpdateTimeItemShowsTheDialog() {
        val activity = start(null, 1 to 1)
        // Like the other drawer tests, the item goes straight to the activity's listener.
        activity.onNavigationItemSelectedListener.onNavigationItemSelected(
            activity.findViewById<NavigationView>(R.id.navigation_view).menu.findItem(R.id.navigation_menu_update_time)
        )
        until { activity.supportFragmentManager.fragments.any { it is UpdateTimeDialogFragment } }
    }

    @Test
    fun drawerDeleteOffersNothingWhenOnlyTheFirstFavoriteIsLeft() {
        val activity = start(null, 1 to 1)
        // With only favorite 1 stored, delete offers no choice and shows this toast instead.
        activity.onNavigationItemSelectedListener.onNavigationItemSelected(
            activity.findViewById<NavigationView>(R.id.navigation_view).menu.findItem(R.id.navigation_menu_delete_favorite)
        )
        until { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.there_must_be_at_least_one_location) }
    }

    @Test
    fun startEnqueuesThePeriodicUpdateWhenAutoUpdateIsOn() {
        // With default preferences, start enqueues exactly one work item under the periodic unique
        // name. The dropping executor keeps it enqueued and never run.
        start()
        val infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(WeatherUpdateWorker.PERIODIC_WORK_NAME).get()
        assertEquals(1, infos.size)
    }

    @Test
    fun theStartsUpdateCheckShowsANewerListedVersionWhoseButtonOpensTheStore() {
        // Each half clears the last-checked time so that start performs the update check again.
        val preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
        // Returns null when no fragment with the AppUpdateDialogFragment tag exists.
        fun MainActivity.updateDialog() = supportFragmentManager.findFragmentByTag("AppUpdateDialogFragment") as DialogFragment?
        // snow.csv lists the app's own version: the check is recorded, with no dialog.
        preferences.edit().remove("record_app_update_last_checked_time").commit()
        // WeatherServices is used with use, so it is closed when the block ends.
        WeatherServices("snow.csv").use {
            val activity = start()
            // The stored check time shows the check has finished, so the null dialog that follows
            // is a real result and not a check still pending.
            until { preferences.contains("record_app_update_last_checked_time") }
            assertNull(activity.updateDialog())
        }
        // Cleared again; otherwise the second start would take the check as just done.
        preferences.edit().remove("record_app_update_last_checked_time").commit()
        // The activity is kept past the use block. The dialog has already appeared, so reading it
        // does not need the services anymore.
        val activity = WeatherServices("clear.csv").use { start().also { until { it.updateDialog() != null } } }
        val dialog = activity.updateDialog()!!.dialog as AlertDialog
        // The message is the listed version followed by its change notes, one per line.
        assertEquals("v4.6.0\n- 레이더 영상을 더 빨리 불러옵니다.\n- 위젯 글자 크기 오류를 고쳤습니다.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles so the positive button's activity start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(activity).nextStartedActivity
        // The intent is pinned to the store app's package and carries the app's store page as its
        // data.
        assertEquals("com.android.vending", store.`package`)
        assertEquals("https://play.google.com/store/apps/details?id=dradatra.weather", store.dataString)
    }
}
