/*
 * Runs the address selection screen the way the main screen launches it for empty slot 2, then
 * checks what the chosen address saves as favorite 2. setUp stores favorite 1 and starts
 * MainActivity. Each test then taps slot 2, takes the intent the main screen recorded and builds
 * AddressListActivity from it. An address is picked by region path, keyword search or the device's
 * location, and savedAddress reads favorite 2's full name back. tearDown resets WorkManager and
 * closes and clears the database singleton.
 */
package dradatra.weather.activity.address

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.update.WeatherUpdateWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/** The address screen as the main screen opens it for an empty favorite slot (2). */
@RunWith(RobolectricTestRunner::class)
class AddressListTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The main screen from setUp. openAddressScreen takes its recorded intent, and the region test
     * hands the result back to it.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // The app-update check counts as just done, so nothing reaches the network.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
        WorkManager.initialize(context, Configuration.Builder().setExecutor { }.setTaskExecutor(Executors.newSingleThreadExecutor()).build())
        // Favorite 1 is stored before the activity is built, so the main screen starts with slot 1
        // filled and slot 2 empty.
        runBlocking(Dispatchers.IO) { FavoriteDatabase.getInstance(context).favoriteDao().insert(Favorite().apply { id = 1; addressId = 1; enabled = true }) }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Same readiness check as the main-screen tests: four bottom buttons and the favorite
        // buttons loaded.
        until { main.bottomButtons.size() == 4 && main.favoriteButtonViewModel.favoriteButtons.value != null }
    }

    @After
    fun tearDown() {
        WorkManagerImpl.setDelegate(null)
        // Closing and then nulling INSTANCE means no later test is handed this closed database
        // through the singleton.
        FavoriteDatabase.INSTANCE?.close()
        FavoriteDatabase.INSTANCE = null
    }

    // Runs the main looper until the condition holds (database work runs on the IO dispatcher).
    private fun until(condition: () -> Boolean) {
        repeat(200) {
            // idleFor also moves the clock forward 100 ms each round, so tasks posted with a short
            // delay run too, not only those already due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(25)
        }
        error("The condition did not come true.")
    }

    // Taps the empty slot 2 and starts the address screen with the intent the main screen sent.
    private fun openAddressScreen(): AddressListActivity {
        main.findViewById<View>(R.id.favorite_button_2).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // The recorded intent carries KEY_FAVORITE_ID 2, so whatever is picked is saved to
        // favorite 2.
        return Robolectric.buildActivity(AddressListActivity::class.java, intent).setup().get()
    }

    // The rows of the list on top.
    private fun AddressListActivity.rows(): List<TextView> {
        // The last fragment is the list currently on top. Its root view is a RecyclerView whose
        // visible rows are TextViews.
        val list = supportFragmentManager.fragments.last().requireView() as RecyclerView
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    private fun AddressListActivity.tap(text: String) {
        // Waits for the row first, because each level's list loads in the background after the
        // previous tap.
        until { rows().any { it.text.toString() == text } }
        rows().first { it.text.toString() == text }.performClick()
    }

    /**
     * Runs the toolbar item's action the way a tap on it would.
     */
    private fun AddressListActivity.menu(id: Int) = findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)

    /**
     * Favorite 2's full name, or null while nothing has been saved for it.
     */
    private fun savedAddress() = runBlocking(Dispatchers.IO) { FavoriteDatabase.getInstance(context).favoriteDao().getFullName(2) }

    @Test
    fun regionPathSavesTheFavoriteAndTheMainScreenShowsIt() {
        // The week page is selected first so the test can show that handling the result moves the
        // main screen back to page 0.
        main.findViewById<View>(R.id.bottom_button_week).performClick()
        val screen = openAddressScreen()
        screen.tap("부산광역시")
        screen.tap("해운대구")
        screen.tap("우1동")
        // Picking a leaf of the region path saves it and finishes the screen.
        until { screen.isFinishing }

        assertEquals("부산광역시 해운대구 우1동", savedAddress())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Saving enqueues exactly one one-time update under its unique name.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork(WeatherUpdateWorker.ONE_TIME_WORK_NAME).get().size)
        assertEquals(1, main.viewPager.currentItem)
        // Robolectric does not deliver the result by itself, so it is handed to the main screen
        // here.
        shadowOf(main).receiveResult(screen.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        until { main.findViewById<TextView>(R.id.favorite_button_2).text == "우1동" }
        assertEquals(0, main.viewPager.currentItem)
    }

    @Test
    fun keywordListsMatchingPlacesAndSavesThePickedOne() {
        val screen = openAddressScreen()
        screen.menu(R.id.menu_search)
        (screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search).actionView as SearchView).setQuery("명", true)
        // Exactly one place matches the keyword.
        until { screen.rows().map { it.text.toString() } == listOf("서울특별시 중구 명동") }
        screen.tap("서울특별시 중구 명동")
        until { screen.isFinishing }
        assertEquals("서울특별시 중구 명동", savedAddress())
    }

    @Test
    fun myLocationSavesTheNearestPlace() {
        shadowOf(context).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        val locationManager = context.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val screen = openAddressScreen()
        screen.menu(R.id.menu_my_location)
        val position = Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.1600; longitude = 129.1652 }
        // The request is made off the main thread; the device reports its position until it is taken.
        until { shadowOf(locationManager).simulateLocation(position); screen.isFinishing }
        // The nearest place to the simulated coordinates is the one saved.
        assertEquals("부산광역시 해운대구 중1동", savedAddress())
    }

    @Test
    fun deniedLocationShowsTheGuideAndSavesNothing() {
        shadowOf(context).denyPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        val screen = openAddressScreen()
        screen.menu(R.id.menu_my_location)
        // The tag includes the nested class name of the guide dialog.
        until { screen.supportFragmentManager.findFragmentByTag("PermissionUtils\$GuideDialogFragment") != null }
        assertFalse(screen.isFinishing)
        // null shows that favorite 2 stayed without an address.
        assertNull(savedAddress())
    }
}
