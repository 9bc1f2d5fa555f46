package dradatra.weather

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.update.WeatherUpdateWorker
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: starts the app as Android does (the manifest's Application, then the
 * launcher activity created, started and resumed, the main looper and background work run), saves
 * the window as a PNG and prints its visible texts. Runs only when start.png is given.
 * start.favorite=ID,... adds those address rows as favorites 1, 2, ... first; start.extras=KEY=INT,... and
 * start.data=ID go on the launch intent; start.settings=KEY=VALUE,... go into the settings first;
 * start.server=FILE starts the weather services' stand-in on that data file (a path, or a name in
 * stubs/server/data) and runs the start's work; start.click=ID,... clicks the views of those ids once
 * the screen is up, before that work.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRunner {

    @org.junit.After
    fun resetWorkManager() = androidx.work.impl.WorkManagerImpl.setDelegate(null)
    @Test
    fun start() {
        val png = System.getProperty("start.png")
        assumeTrue(!png.isNullOrEmpty())
        val app = RuntimeEnvironment.getApplication()
        // With start.server the weather services' stand-in answers from that data file and the work
        // the start enqueues runs; without it the work is dropped, so no worker reaches the network.
        // (The app gets its WorkManager from App Startup, which Robolectric does not run.)
        val services = System.getProperty("start.server")?.takeIf { it.isNotEmpty() }?.let { WeatherServices(it) }
        androidx.work.WorkManager.initialize(app, androidx.work.Configuration.Builder().apply { if (services == null) setExecutor { } }.build())
        // Without the stand-in, which also serves the app's store page, the app-update check counts
        // as just done, so no start reaches the network; with it, the check runs as on a first start.
        if (services == null) androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("record_app_update_last_checked_time", System.currentTimeMillis()).commit()
        System.getProperty("start.settings")?.split(',')?.filter { '=' in it }?.forEach {
            val (key, value) = it.split('=', limit = 2)
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().apply {
                if (value == "true" || value == "false") putBoolean(key, value.toBoolean()) else putInt(key, value.toInt())
            }.commit()
        }
        System.getProperty("start.favorite")?.split(',')?.filter { it.isNotEmpty() }?.forEachIndexed { index, addressId ->
            runBlocking(Dispatchers.IO) {
                FavoriteDatabase.getInstance(app).favoriteDao()
                    .insert(Favorite().apply { id = index + 1; this.addressId = addressId.toInt(); enabled = true })
            }
        }
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        System.getProperty("start.extras")?.split(',')?.filter { '=' in it }?.forEach {
            val (key, value) = it.split('=', limit = 2)
            if (value == "true" || value == "false") intent.putExtra(key, value.toBoolean()) else intent.putExtra(key, value.toInt())
        }
        System.getProperty("start.data")?.takeIf { it.isNotEmpty() }?.let { intent.data = Uri.parse(it) }

        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.bottomButtons.size() == 4 && activity.favoriteButtonViewModel.favoriteButtons.value != null) return@repeat
            Thread.sleep(25)
        }
        System.getProperty("start.click")?.split(',')?.filter { it.isNotEmpty() }?.forEach {
            activity.findViewById<View>(app.resources.getIdentifier(it, "id", app.packageName)).performClick()
            repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        }
        if (services != null) {
            // Until the start's periodic weather update has run once (its next run is an interval away)
            // and the work it and the pages started has ended.
            val workManager = androidx.work.WorkManager.getInstance(app)
            runWork(app) {
                workManager.getWorkInfosForUniqueWork(WeatherUpdateWorker.PERIODIC_WORK_NAME).get()
                    .any { it.nextScheduleTimeMillis > System.currentTimeMillis() + 60_000 } &&
                    workManager.getWorkInfos(androidx.work.WorkQuery.fromStates(androidx.work.WorkInfo.State.ENQUEUED, androidx.work.WorkInfo.State.RUNNING)).get()
                        .none { it.periodicityInfo == null && it.initialDelayMillis == 0L }
            }
            repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
            services.close()
        }
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // A dialog shown over the screen, in a window of its own, is drawn over it in the middle.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        dialog?.draw(Canvas(bitmap).apply { translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f) })
        File(png).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + File(png).absolutePath)
        printTexts(root)
        dialog?.let { printTexts(it) }
        if (System.getProperty("start.widgets") == "true") widgets(app, png)
    }

    /**
     * start.widgets=true: one widget of each size placed (on favorite 1) after the start's work, each
     * shown in a window at its cells' size, saved as PNG-widget-SIZE.png and its texts printed.
     */
    private fun widgets(app: android.app.Application, png: String) {
        val window = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val density = app.resources.displayMetrics.density
        dradatra.weather.widget.PROVIDERS.forEachIndexed { i, provider ->
            val configure = dradatra.weather.widget.placeWidget(app, provider, 100 + i).first
            val host = shadowOf(android.appwidget.AppWidgetManager.getInstance(app))
            runWork(app) { configure.isFinishing && host.getViewFor(100 + i) != null }
            val size = provider.simpleName.removePrefix("WidgetProvider")
            val view = host.getViewFor(100 + i)
            window.setContentView(view, ViewGroup.LayoutParams(((70 * (size[0] - '0') - 30) * density).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
            shadowOf(Looper.getMainLooper()).idle()
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(png.removeSuffix(".png") + "-widget-$size.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Widget $size:")
            printTexts(view)
        }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
