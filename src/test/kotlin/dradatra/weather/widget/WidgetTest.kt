/*
 * Places widgets, lets their configure screens run, and then reads what the host holds for each
 * id. placeWidget finds the provider's widget info through its manifest meta-data, binds the id
 * and starts the configure activity that the info names. The tests wait through runWork until the
 * screen finishes and the host holds views, then compare texts, colours, alpha and started
 * intents. Favorites are inserted directly, widget rows are read from WeatherDatabase's widgetDao,
 * and ids come from lastId, so each test's first placed widget is id 1.
 */
package dradatra.weather.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import dradatra.weather.R
import dradatra.weather.WeatherServices
import dradatra.weather.activity.MainActivity
import dradatra.weather.activity.widget.ChangeWidgetFavoriteActivity
import dradatra.weather.activity.widget.UpdateTimeActivity
import dradatra.weather.activity.widget.WidgetTouchActionActivity
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.releaseWorkAndDatabases
import dradatra.weather.runWork
import dradatra.weather.runningWorkManagerWithAddresses
import dradatra.weather.update.WeatherUpdateWorker
import dradatra.weather.util.database.FavoriteUtils
import dradatra.weather.widget.provider.*
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.xmlpull.v1.XmlPullParser

/** Each size's provider, in the order of the widgetSize its configure screen stores (0 to 11). */
val PROVIDERS = listOf(WidgetProvider1x1Now::class.java, WidgetProvider2x1Dust::class.java, WidgetProvider2x1Now::class.java,
    WidgetProvider4x1Clock::class.java, WidgetProvider4x1Hour::class.java, WidgetProvider4x1Week::class.java,
    WidgetProvider4x2ClockHour::class.java, WidgetProvider4x2ClockWeek::class.java, WidgetProvider4x2Hour::class.java,
    WidgetProvider4x2Mix::class.java, WidgetProvider4x3ClockMix::class.java, WidgetProvider4x3Mix::class.java)

/**
 * As a home screen places a widget: [id] bound to [provider], then the configure screen that the
 * provider's info (the manifest's meta-data, res/xml) names started for it; returns that screen and
 * the info's initial layout.
 */
fun placeWidget(context: Context, provider: Class<*>, id: Int): Pair<Activity, Int> {
    // The provider's receiver entry is looked up by this component to get its meta-data.
    val component = ComponentName(context, provider)
    val meta = context.packageManager.getReceiverInfo(component, PackageManager.GET_META_DATA).metaData
    // The meta-data holds the info XML's resource id, and the loop stops the parser on the root
    // start tag so its attributes can be read.
    val info = context.resources.getXml(meta.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)).apply { while (next() != XmlPullParser.START_TAG) continue }
    // The id is bound to the provider before the configure screen starts, so the screen finds it
    // already bound.
    shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(id, component)
    // The configure attribute holds a class name that is loaded by reflection; asSubclass throws
    // if that class is not an Activity.
    val configure = Class.forName(info.getAttributeValue(ANDROID, "configure")).asSubclass(Activity::class.java)
    // The configure action with the widget id extra is the intent the configure screen expects.
    val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
    // setup() takes the screen through create, start and resume so its own logic runs.
    // initialLayout falls back to 0 when the attribute is absent.
    return Robolectric.buildActivity(configure, intent).setup().get() to info.getAttributeResourceValue(ANDROID, "initialLayout", 0)
}

/**
 * Namespace under which the android: attributes of the info XML are read.
 */
private const val ANDROID = "http://schemas.android.com/apk/res/android"

/**
 * The home-screen widgets with Robolectric's AppWidgetManager as the host: an id bound to a size's
 * provider, its configure screen started, the RemoteViews applied to that id read and their pending
 * intents clicked. Address 14 is 우1동 in Busan, address 1 청운효자동 in Seoul.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Getters, so each use goes through the current AppWidgetManager and the current
     * WeatherDatabase singleton, which init and tearDown replace.
     */
    private val host get() = shadowOf(AppWidgetManager.getInstance(app))
    private val database get() = WeatherDatabase.getInstance(app)
    /**
     * Queries all widget rows again on every read, blocking on IO, so assertions see the latest
     * rows.
     */
    private val widgets get() = runBlocking(Dispatchers.IO) { database.widgetDao().getAll() }
    /**
     * JUnit builds a fresh instance per test, so this starts at 0 and the first placed widget gets
     * id 1.
     */
    private var lastId = 0

    @Before
    fun init() {
        // A database an earlier test class left open would hold that test's favorites.
        FavoriteDatabase.INSTANCE?.close()
        FavoriteDatabase.INSTANCE = null
        WeatherDatabase.INSTANCE?.close()
        WeatherDatabase.INSTANCE = null
        runningWorkManagerWithAddresses(app)
    }

    @After
    fun tearDown() = releaseWorkAndDatabases(app)

    /**
     * Inserts an enabled favorite with the given id and address, blocking until it is stored.
     */
    private fun favorite(id: Int, addressId: Int) = runBlocking(Dispatchers.IO) {
        FavoriteDatabase.getInstance(app).favoriteDao().insert(Favorite().apply { this.id = id; this.addressId = addressId; enabled = true })
    }

    /**
     * Returns the DAO's short name, or the full name when full is true; widget address texts are
     * compared against these.
     */
    private fun name(id: Int, full: Boolean = false) = runBlocking(Dispatchers.IO) {
        FavoriteDatabase.getInstance(app).favoriteDao().run { if (full) getFullName(id) else getName(id) }
    }

    /**
     * Every wait in these tests goes through runWork with this test's app.
     */
    private fun until(condition: () -> Boolean) = runWork(app, condition)

    /** Places a widget of [provider], picking list item [item] where the configure screen asks; returns its id. */
    private fun place(provider: Class<*>, item: Int? = null): Int {
        // The initial layout is not needed here.
        val (activity, _) = placeWidget(app, provider, ++lastId)
        if (item != null) {
            // The list dialog may not be showing at once, so it is waited for before the item-th
            // row is clicked.
            until { ShadowDialog.getLatestDialog()?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, 0)
        }
        // Finishing alone is not enough: the host must also hold views for the id, which shows the
        // widget was drawn.
        until { activity.isFinishing && host.getViewFor(lastId) != null }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return lastId
    }

    private fun text(widget: Int, id: Int) = host.getViewFor(widget).findViewById<TextView>(id).text.toString()

    /**
     * Collects the id of a view and of every descendant. Comparing these sets checks that the
     * applied layout has the same views as the initial layout, without comparing their contents.
     */
    private fun ids(view: View): Set<Int> = setOf(view.id) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { ids(group.getChildAt(it)) } } ?: emptyList())

    /**
     * True once no work is enqueued, running or blocked, that is, when all of it has succeeded,
     * failed or been cancelled.
     */
    private fun allWorkEnded() = WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)).get().isEmpty()

    @Test
    fun placingAWidgetBindsTheOnlyFavoriteAsksAmongSeveralAndIsCancelledWithoutAny() {
        // None: the code's toast, and the host gets RESULT_CANCELED for the id; nothing is stored.
        val (cancelled, _) = placeWidget(app, WidgetProvider1x1Now::class.java, ++lastId)
        until { cancelled.isFinishing }
        assertEquals(app.getString(R.string.set_the_location_first), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
        // The cancelled result still names the widget id.
        assertEquals(lastId, shadowOf(cancelled).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertTrue(widgets.isEmpty())

        // One: every size is bound to it at once and drawn in its info's initial layout.
        favorite(1, 14)
        for (provider in PROVIDERS) {
            val (activity, layout) = placeWidget(app, provider, ++lastId)
            until { activity.isFinishing && host.getViewFor(lastId) != null }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            // The provider's simple name as the message tells which size failed.
            assertEquals(provider.simpleName, ids(LayoutInflater.from(app).inflate(layout, null)), ids(host.getViewFor(lastId)))
        }
        assertEquals((0..11).toList(), widgets.map { it.widgetSize })
        // Id 1 went to the cancelled placement, so the twelve sizes got ids 2 to 13 in PROVIDERS
        // order, matching widgetSize 0 to 11.
        assertEquals((2..13).toList(), widgets.map { it.appWidgetId })
        assertTrue(widgets.all { it.favoriteId == 1 })
        // Id 2 is the first widget of the loop, the 1x1 size.
        assertEquals(name(1), text(2, R.id.address))

        // Several: the favorite list picks one.
        favorite(2, 1)
        // Item 1 is the dialog's second row; the stored row shows it picked favorite 2, and size 4
        // is WidgetProvider4x1Hour's place in PROVIDERS.
        val id = place(WidgetProvider4x1Hour::class.java, 1)
        assertEquals(listOf(2, 4), widgets.last().let { listOf(it.favoriteId, it.widgetSize) })
        assertEquals(name(2, true), text(id, R.id.address))
    }

    @Test
    fun eachSizeIsDrawnFromTheStoredWeatherInTheWidgetSettingsAfterEachUpdate() {
        favorite(1, 14)
        // White with black text, half transparent, text at 1.2 times.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.color_key), "1")
            .putInt(app.getString(R.string.transparency_key), 50).putInt(app.getString(R.string.text_size_key), 12).commit()
        // All twelve are placed before any weather is stored, with ids 1 to 12 in PROVIDERS order,
        // so ids[k] is the widget of size k.
        val ids = PROVIDERS.map { place(it) }
        // WeatherServices serves clear.csv for the update and is closed once the wait ends.
        WeatherServices("clear.csv").use {
            WeatherUpdateWorker.beginUnique(app, 2)
            // Ended work alone does not prove that the dust row is stored and that the 2x1 dust
            // widget (ids[1]) has been redrawn, so the wait checks all three.
            until { allWorkEnded() && runBlocking(Dispatchers.IO) { database.dustDao().get(1) } != null && text(ids[1], R.id.pm10_figure).isNotEmpty() }
        }
        val now = runBlocking(Dispatchers.IO) { database.nowDao().get(1)!! }
        val hours = runBlocking(Dispatchers.IO) { database.hourDao().get(1) }
        val dust = runBlocking(Dispatchers.IO) { database.dustDao().get(1)!! }
        // One decimal and a ˚ sign, for example 12.34 gives "12.3˚".
        val temperature = String.format(Locale.KOREA, "%.1f˚", now.temperature)
        for (id in ids) {
            val view = host.getViewFor(id)
            // Each ?.let applies its check only to sizes whose layout has that view.
            view.findViewById<TextView>(R.id.now_temperature)?.let { assertEquals(temperature, it.text.toString()) }
            view.findViewById<ImageView>(R.id.now_icon)?.let { assertNotNull(it.drawable) }
            // The sixth hour cell matches hours[5], rounded to whole degrees, for example 7.5
            // gives "8˚".
            view.findViewById<TextView>(R.id.hour_temperature_6)?.let { assertEquals(String.format(Locale.KOREA, "%.0f˚", hours[5].temperature), it.text.toString()) }
            view.findViewById<TextView>(R.id.week_date_1)?.let { assertTrue(it.text.isNotEmpty()) }
            view.findViewById<TextView>(R.id.dust_figure)?.let { assertTrue(it.text.isNotEmpty()) }
            assertEquals(View.GONE, view.findViewById<View>(R.id.progress_bar).visibility)
            // Transparency 50 gives alpha 128: half of 255 is 127.5, rounded up.
            assertEquals(128, view.findViewById<ImageView>(R.id.background).imageAlpha)
        }
        assertEquals(name(1), text(ids[0], R.id.address))
        // Two spaces separate the PM10 figure from its label.
        assertEquals("${dust.pm10}  ${app.getString(R.string.pm10)}", text(ids[1], R.id.pm10_figure))
        assertEquals(name(1, true), text(ids[11], R.id.address))
        host.getViewFor(ids[0]).findViewById<TextView>(R.id.address).let {
            assertEquals(Color.BLACK, it.currentTextColor)
            // Text size setting 12 scales text_small by 1.2 and the result drops the fraction, for
            // example 13 px gives 15.6 and then 15.
            assertEquals((app.resources.getDimensionPixelSize(R.dimen.text_small) * 1.2f).toInt().toFloat(), it.textSize)
        }
        assertEquals(Color.BLACK, host.getViewFor(ids[5]).findViewById<TextView>(R.id.week_temperature_min_1).currentTextColor)

        // The host's own update (as after a restart) draws a widget again, here in the dark setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.color_key), "0").commit()
        // The broadcast goes to the 1x1 provider and names only ids[0].
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetProvider1x1Now::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(ids[0])))
        // White text shows that the redraw read colour setting "0".
        until { host.getViewFor(ids[0]).findViewById<TextView>(R.id.address).currentTextColor == Color.WHITE }
        assertEquals(temperature, text(ids[0], R.id.now_temperature))

        // With fewer hours stored than an hour widget's cells, those hours are drawn and the
        // widgets after it are drawn too.
        runBlocking(Dispatchers.IO) { database.hourDao().replace(hours.take(3)) }
        // Only ids[0] had been redrawn since the colour change, so white text on ids[11] shows
        // this call reached it too.
        runBlocking(Dispatchers.IO) { WidgetUpdater.update(app, false, null) }
        // hours[2] fills the third cell, the last one that the three stored hours cover.
        assertEquals(String.format(Locale.KOREA, "%.0f˚", hours[2].temperature), text(ids[4], R.id.hour_temperature_3))
        assertEquals(Color.WHITE, host.getViewFor(ids[11]).findViewById<TextView>(R.id.address).currentTextColor)
    }

    @Test
    fun aTapDoesWhatTheTouchActionSettingSays() {
        favorite(1, 14)
        // Placed while favorite 1 is the only one, so it binds without a dialog; favorite 2 is
        // added afterwards.
        val id = place(WidgetProvider4x1Clock::class.java)
        favorite(2, 1)
        // Stores the touch action, redraws so the widget's click intent follows it, clicks the
        // whole widget view and returns the activity started, or null when none was.
        fun tap(action: Int): Intent? {
            // As the setting's change redraws the widgets.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.touch_action_key), "$action").commit()
            runBlocking(Dispatchers.IO) { WidgetUpdater.update(app, false, null) }
            host.getViewFor(id).performClick()
            return shadowOf(app).nextStartedActivity
        }
        // dataString carries favorite 1's id. For action 4 it is the widget id and the favorite
        // id, separated by a space.
        assertEquals(listOf(UpdateTimeActivity::class.java.name, "1"), tap(1)!!.let { listOf(it.component!!.className, it.dataString) })
        assertEquals(listOf(MainActivity::class.java.name, "1"), tap(3)!!.let { listOf(it.component!!.className, it.dataString) })
        assertEquals(listOf(WidgetTouchActionActivity::class.java.name, "$id 1"), tap(4)!!.let { listOf(it.component!!.className, it.dataString) })
        // Change its favorite: with two, the other is taken at once and drawn.
        val change = tap(2)!!
        assertEquals(ChangeWidgetFavoriteActivity::class.java.name, change.component!!.className)
        // setup() takes it through resume so it acts on the tap's intent.
        Robolectric.buildActivity(ChangeWidgetFavoriteActivity::class.java, change).setup()
        until { widgets.single().favoriteId == 2 && text(id, R.id.address) == name(2) }

        // Update now: the progress bar shows while ForecastUpdateReceiver's update runs, then the
        // new weather is drawn without it.
        var progressShown = false
        WeatherServices("clear.csv").use {
            // Action 0 starts no activity; the update it triggers is what the wait below follows.
            assertNull(tap(0))
            until {
                progressShown = progressShown || host.getViewFor(id).findViewById<View>(R.id.progress_bar).visibility == View.VISIBLE
                allWorkEnded() && text(id, R.id.now_temperature).isNotEmpty()
            }
        }
        assertTrue(progressShown)
        assertEquals(View.GONE, host.getViewFor(id).findViewById<View>(R.id.progress_bar).visibility)
        // Favorite 2's stored temperature, since the widget was switched to it above.
        assertEquals(String.format(Locale.KOREA, "%.1f˚", runBlocking(Dispatchers.IO) { database.nowDao().get(2)!! }.temperature), text(id, R.id.now_temperature))
    }

    @Test
    fun aRemovedWidgetLosesItsRowAndADeletedFavoritesWidgetsShowTheFirst() {
        favorite(1, 14)
        // Placed with only favorite 1 stored, so it binds without a dialog.
        val removed = place(WidgetProvider2x1Now::class.java)
        favorite(2, 1)
        // Item 1 of the list picks favorite 2, as the address check below shows.
        val kept = place(WidgetProvider2x1Now::class.java, 1)
        assertEquals(name(2), text(kept, R.id.address))

        // The host deletes a widget (one id a broadcast).
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WidgetProvider2x1Now::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed))
        // Only the kept widget's row remains after the delete broadcast.
        until { widgets.map { it.appWidgetId } == listOf(kept) }

        // The drawer's delete of favorite 2.
        runBlocking(Dispatchers.IO) { FavoriteUtils.delete(app, 2) }
        // With favorite 2 gone, the kept widget shows favorite 1's name and its row points at
        // favorite 1.
        until { text(kept, R.id.address) == name(1) }
        assertEquals(1, widgets.single().favoriteId)
    }
}
