/*
 * Shared helpers for the weather screens, widgets and notifications: day-or-night checks, text
 * sizing, mapping level and code numbers to resources, notification icons and channels, sorting
 * condition text into codes, fragment resume hooks, and downloading and storing images. Both
 * isDaytime variants compare a Calendar against a sunrise/sunset pair, one from the fixed monthly
 * tables below and one computed for a stored favorite's coordinates. parseGif downloads and
 * decodes a GIF into bitmaps. putImageFiles and addCircledBackground turn bitmaps into stored
 * files or notification-ready images.
 */
@file:JvmName("CommonUtilsKt")

package dradatra.weather.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.util.SparseArray
import android.util.TypedValue
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.core.widget.AutoSizeableTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator
import com.luckycatlabs.sunrisesunset.dto.Location
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import kotlinx.coroutines.launch
import pl.droidsonroids.gif.GifDrawable
import dradatra.library.tools.Log
import dradatra.library.tools.containsAll
import dradatra.library.tools.containsAny
import dradatra.library.tools.getEmptyCalendar
import dradatra.weather.R
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.pojo.Image

/**
 * Built on first access and then shared by every helper here that logs.
 */
val log by lazy { Log() }

// Approximate sunrise time for each month, keyed by the Calendar month index.
val sunriseTimes = SparseArray<Calendar>().apply {
    // Filled with 12 base calendars first, so the indexed updates below find an entry for every
    // month from 0 to 11.
    repeat(12) { index ->
        put(index, getEmptyCalendar())
    }
    this[0].apply {
        set(Calendar.HOUR_OF_DAY, 7)
        set(Calendar.MINUTE, 35)
    }
    this[1].apply {
        set(Calendar.HOUR_OF_DAY, 7)
        set(Calendar.MINUTE, 15)
    }
    this[2].apply {
        set(Calendar.HOUR_OF_DAY, 6)
        set(Calendar.MINUTE, 35)
    }
    this[3].apply {
        set(Calendar.HOUR_OF_DAY, 5)
        set(Calendar.MINUTE, 50)
    }
    this[4].apply {
        set(Calendar.HOUR_OF_DAY, 5)
        set(Calendar.MINUTE, 17)
    }
    this[5].apply {
        set(Calendar.HOUR_OF_DAY, 5)
        set(Calendar.MINUTE, 5)
    }
    this[6].apply {
        set(Calendar.HOUR_OF_DAY, 5)
        set(Calendar.MINUTE, 16)
    }
    this[7].apply {
        set(Calendar.HOUR_OF_DAY, 5)
        set(Calendar.MINUTE, 40)
    }
    this[8].apply {
        set(Calendar.HOUR_OF_DAY, 6)
        set(Calendar.MINUTE, 6)
    }
    this[9].apply {
        set(Calendar.HOUR_OF_DAY, 6)
        set(Calendar.MINUTE, 34)
    }
    this[10].apply {
        set(Calendar.HOUR_OF_DAY, 7)
        set(Calendar.MINUTE, 5)
    }
    this[11].apply {
        set(Calendar.HOUR_OF_DAY, 7)
        set(Calendar.MINUTE, 30)
    }
}

// Approximate sunset time for each month, keyed by the Calendar month index.
val sunsetTimes = SparseArray<Calendar>().apply {
    repeat(12) { index ->
        put(index, getEmptyCalendar())
    }
    this[0].apply {
        set(Calendar.HOUR_OF_DAY, 17)
        set(Calendar.MINUTE, 31)
    }
    this[1].apply {
        set(Calendar.HOUR_OF_DAY, 18)
        set(Calendar.MINUTE, 3)
    }
    this[2].apply {
        set(Calendar.HOUR_OF_DAY, 18)
        set(Calendar.MINUTE, 32)
    }
    this[3].apply {
        set(Calendar.HOUR_OF_DAY, 19)
        set(Calendar.MINUTE, 0)
    }
    this[4].apply {
        set(Calendar.HOUR_OF_DAY, 19)
        set(Calendar.MINUTE, 26)
    }
    this[5].apply {
        set(Calendar.HOUR_OF_DAY, 19)
        set(Calendar.MINUTE, 45)
    }
    this[6].apply {
        set(Calendar.HOUR_OF_DAY, 19)
        set(Calendar.MINUTE, 42)
    }
    this[7].apply {
        set(Calendar.HOUR_OF_DAY, 19)
        set(Calendar.MINUTE, 15)
    }
    this[8].apply {
        set(Calendar.HOUR_OF_DAY, 18)
        set(Calendar.MINUTE, 32)
    }
    this[9].apply {
        set(Calendar.HOUR_OF_DAY, 17)
        set(Calendar.MINUTE, 48)
    }
    this[10].apply {
        set(Calendar.HOUR_OF_DAY, 17)
        set(Calendar.MINUTE, 17)
    }
    this[11].apply {
        set(Calendar.HOUR_OF_DAY, 17)
        set(Calendar.MINUTE, 10)
    }
}

/**
 * Compares time of day only, against the fixed monthly table, with both bounds inclusive.
 */
fun Calendar.isDaytime(): Boolean {
    // Copies only hour and minute onto a getEmptyCalendar() base, the same call that built the
    // table entries, so the receiver's date and seconds never enter the comparison.
    val current = getEmptyCalendar().apply {
        set(Calendar.HOUR_OF_DAY, this@isDaytime.get(Calendar.HOUR_OF_DAY))
        set(Calendar.MINUTE, this@isDaytime.get(Calendar.MINUTE))
    }
    // Calendar.MONTH counts from 0, matching the table keys, so January reads entry 0.
    val currentMonth = get(Calendar.MONTH)
    val sunrise = sunriseTimes[currentMonth]
    // In January, 17:31 equals the sunset entry and still counts as day; in July (6), 05:10 is
    // before 05:16 and is not.
    return current <= sunsetTimes[currentMonth] && current >= sunrise
}

// Compares against the official sunrise and sunset at the favorite's location.
fun Calendar.isDaytime(context: Context, id: Int): Boolean {
    // Reads the favorite's coordinate from the database on the calling thread.
    val coordinate = FavoriteDatabase.getInstance(context).favoriteDao().getCoordinate(id)
    // The receiver's own time zone is passed, so sunrise and sunset come back in the same zone as
    // the time being tested.
    val calculator = SunriseSunsetCalculator(Location(coordinate.latitude.toDouble(), coordinate.longitude.toDouble()), timeZone)
    val sunrise = calculator.getOfficialSunriseCalendarForDate(this)
    val sunset = calculator.getOfficialSunsetCalendarForDate(this)
    return this >= sunrise && this <= sunset
}

/**
 * Returns the next hour, or the last one itself when index is the final position: with 5 items,
 * index 2 gives data[3] and index 4 gives data[4]. An empty list or an index past the end throws.
 */
fun getShiftItem(index: Int, data: List<Hour>) = data[index + if (index == data.size - 1) 0 else 1]

/**
 * Needs at least one view, because first() throws on an empty argument list.
 */
fun restrictTextSize(vararg views: TextView) {
    // Scales of 1.2 or less are left alone; the first view's scale decides for the whole group.
    if (views.first().resources.configuration.fontScale <= 1.2f) {
        return
    }
    // Dividing the current pixel size by the font scale undoes the user's enlargement: 26px at
    // scale 1.3 becomes 20px. Each call divides again, so a second call shrinks the text further.
    views.forEach { view ->
        view.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            view.textSize / view.resources.configuration.fontScale
        )
    }
}

/**
 * Like restrictTextSize, does nothing at a font scale of 1.2 or below and needs at least one view.
 */
fun autoTextSize(vararg views: TextView) {
    if (views.first().resources.configuration.fontScale <= 1.2f) {
        return
    }
    views.forEach { view ->
        view.includeFontPadding = false
        // The current pixel size becomes the auto-size maximum, so text may shrink in 1px steps
        // down to 1px to fit but never grows past its present size.
        val size = view.textSize.toInt()
        // Older devices only auto-size when the view implements the AndroidX AutoSizeableTextView
        // interface; any other view is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            view.setAutoSizeTextTypeUniformWithConfiguration(1, size, 1, TypedValue.COMPLEX_UNIT_PX)
        } else if (view is AutoSizeableTextView) {
            (view as AutoSizeableTextView).setAutoSizeTextTypeUniformWithConfiguration(1, size, 1, TypedValue.COMPLEX_UNIT_PX)
        }
    }
}

/**
 * Lets the window lay out past the screen edges under the system bars while still drawing the bar
 * backgrounds itself.
 */
fun Window.setTransparentActivity() {
    setFlags(
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
    )
    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
}

/**
 * Maps a substance index from 0 to 5 to its name string; any other value throws.
 */
fun Int.toAirPollutionName() = when (this) {
    0 -> R.string.fine_dust
    1 -> R.string.ultra_fine_particles
    2 -> R.string.ozone
    3 -> R.string.nitrogen_dioxide
    4 -> R.string.carbon_monoxide
    5 -> R.string.sulfurous_acid_gas
    else -> throw IllegalArgumentException("Wrong substance.")
}

/**
 * A level of -1 means no data; levels 0 to 3 go from good to very bad, and anything else throws.
 */
fun Int.toAirPollutionState() = when (this) {
    -1 -> R.string.no_data
    0 -> R.string.good
    1 -> R.string.normal
    2 -> R.string.bad
    3 -> R.string.very_bad
    else -> throw IllegalArgumentException("Wrong level.")
}

/**
 * Uses the same level range as toAirPollutionState, so both can be called on one value.
 */
fun Int.toAirPollutionIcon() = when (this) {
    -1 -> R.drawable.level_oval_gray
    0 -> R.drawable.level_oval_blue
    1 -> R.drawable.level_oval_green
    2 -> R.drawable.level_oval_yellow
    3 -> R.drawable.level_oval_red
    else -> throw IllegalArgumentException("Wrong level.")
}

/**
 * The widget-skin screen's skins: the older widgets' skins (data.constant.Widget.Skin) without
 * TRANSPARENT, which the widgets' transparency setting took over; so 2 and 11 are the dark skins
 * that the start-up migration turns into white text (color "1").
 */
fun Int.toWidgetSkinRes() = when (this) {
    0 -> R.drawable.appwidget_skin_basic
    1 -> R.drawable.appwidget_skin_gradation_aluminium
    2 -> R.drawable.appwidget_skin_gradation_black
    3 -> R.drawable.appwidget_skin_gradation_blue
    4 -> R.drawable.appwidget_skin_gradation_cyan
    5 -> R.drawable.appwidget_skin_gradation_green
    6 -> R.drawable.appwidget_skin_gradation_magenta
    7 -> R.drawable.appwidget_skin_gradation_purple
    8 -> R.drawable.appwidget_skin_gradation_red
    9 -> R.drawable.appwidget_skin_gradation_white
    10 -> R.drawable.appwidget_skin_gradation_yellow
    11 -> R.drawable.appwidget_skin_holo_dark
    12 -> R.drawable.appwidget_skin_holo_light
    else -> throw IllegalArgumentException("Wrong skin.")
}

/**
 * Draws the stroked level oval into a square bitmap sized by the custom_icon_size dimension.
 * Levels -1 and 0 share the blue oval, unlike toAirPollutionIcon, which uses gray for -1. The
 * result is never null here; an unknown level throws, and a missing drawable leaves the bitmap
 * transparent.
 */
fun Int.toAirPollutionNotificationIcon(context: Context): Bitmap? {
    val size = context.resources.getDimensionPixelSize(R.dimen.custom_icon_size)
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    Canvas().apply canvas@{
        setBitmap(bitmap)
        context.getDrawable(
            when (this@toAirPollutionNotificationIcon) {
                -1, 0 -> R.drawable.level_oval_blue_stroke
                1 -> R.drawable.level_oval_green_stroke
                2 -> R.drawable.level_oval_yellow_stroke
                3 -> R.drawable.level_oval_red_stroke
                else -> throw IllegalArgumentException("Wrong level.")
            }
        )?.apply {
            setBounds(0, 0, size, size)
            draw(this@canvas)
        }
    }
    return bitmap
}

/**
 * Channels exist only from Android O on, and an existing channel with this id is kept as it is, so
 * a later ledColor has no effect on it. getChannelName runs only when a channel is actually
 * created.
 */
fun createAlarmNotificationChannelIfNecessary(
    notificationManager: NotificationManager,
    id: String,
    ledColor: Int,
    getChannelName: () -> CharSequence
) {
    if (
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        notificationManager.getNotificationChannel(id) == null
    ) {
        notificationManager.createNotificationChannel(NotificationChannel(
            id, getChannelName(), NotificationManager.IMPORTANCE_HIGH
        ).apply {
            enableLights(true)
            lightColor = ledColor
            enableVibration(true)
            // No initial delay, then one 300 ms vibration.
            vibrationPattern = longArrayOf(0, 300)
        })
    }
}

/**
 * Checks run top to bottom and the first match wins, so text matching an earlier branch never
 * reaches a later one; text matching none gives 1. Codes 3 and 10 each come from two separate
 * branches.
 */
fun String.toWeatherConditions() = when {
    contains("\ub9d1\uc74c") ->
        0
    contains("\ub05d") && !contains("\ub1cc\uc6b0") ->
        3
    containsAny("\ucc9c\ub465\ubc88\uac1c", "\ub1cc\uc6b0", "\ub1cc\uc804") && !contains("\ub05d") ->
        10
    // Inside this branch, a further token decides between 12, 8 and 10, so the outer match alone
    // does not fix the result.
    containsAny("\ube44", "\ube57\ubc29\uc6b8") -> when {
        contains("\ub208") ->
            12
        !contains("\ub099\ub8b0") ->
            8
        else ->
            10
    }
    contains("\ub208") ->
        11
    containsAll("\uad6c\ub984", "\uc870\uae08") ->
        1
    containsAll("\uad6c\ub984", "\ub9ce\uc74c") ->
        2
    contains("\ud750\ub9bc") ->
        3
    contains("\uc18c\ub098\uae30") ->
        9
    contains("\uc548\uac1c") ->
        7
    contains("\ud669\uc0ac") ->
        6
    contains("\uc5f0\ubb34") ->
        4
    contains("\ubc15\ubb34") ->
        5
    else ->
        1
}

/**
 * Must be called once the fragment has a view, since viewLifecycleOwner is read right away. The
 * observer stays attached, so action runs on every resume of the view, not just the first.
 */
fun Fragment.doOnResumed(action: suspend () -> Unit) {
    viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            // A resume while the parent fragment is not resumed is skipped, and nothing reruns it
            // when the parent resumes later.
            if (isParentResumed) {
                // Runs in the view lifecycle's scope, so the coroutine is cancelled when the view
                // is destroyed.
                owner.lifecycleScope.launch {
                    action()
                }
            }
        }
    })
}

/**
 * A fragment with no parent counts as resumed.
 */
val Fragment.isParentResumed: Boolean
    get() = parentFragment?.isResumed ?: true

/**
 * Blocks on network and disk, so it has to run off the main thread. The download goes through a
 * file of the given name in the cache directory, so calls running at the same time need different
 * names.
 */
fun parseGif(context: Context, url: String, fileName: String): ArrayList<Bitmap> {
    val start = System.currentTimeMillis()
    log.d(fileName)
    return (URL(url).openConnection() as HttpURLConnection).run {
        useCaches = false
        val file = File(context.cacheDir, fileName)
        try {
            inputStream.use { input ->
                FileOutputStream(file).use { output ->
                    input.copyTo(output)
                }
            }
        } finally {
            // Disconnects even when the copy fails; the exception still propagates and the partial
            // file is not deleted.
            disconnect()
        }
        GifDrawable(file).run {
            ArrayList<Bitmap>().apply {
                // Collects one bitmap per frame, in frame order, before the drawable is recycled.
                repeat(numberOfFrames) {
                    add(seekToFrameAndGet(it))
                }
                recycle()
            }
        }.also {
            // The temporary file is removed only after all frames are decoded; a failed delete is
            // logged, not thrown.
            if (file.exists() && !file.delete()) {
                log.d("Failed to delete $fileName")
            }
            log.d("parseGif() - ${System.currentTimeMillis() - start}ms")
        }
    }
}

@Throws(IOException::class)
fun putImageFiles(
    context: Context,
    images: List<Image>,
    prefix: String,
    format: Bitmap.CompressFormat
) {
    val start = System.currentTimeMillis()
    // Deletes every stored file whose name contains the prefix anywhere, not just at the start.
    // This happens before the format check, so an unsupported format still removes the old files.
    context.filesDir.listFiles { _, name: String ->
        name.contains(prefix)
    }?.forEach {
        it.delete()
    }
    val extension = when (format) {
        Bitmap.CompressFormat.PNG -> ".png"
        Bitmap.CompressFormat.JPEG -> ".jpg"
        else -> throw IllegalArgumentException("Wrong format.")
    }
    // Each file is named from the prefix plus the image's time in milliseconds: prefix "p", time
    // 1500 and PNG give "p1500.png". Two images with the same time write to the same file, and the
    // later one wins.
    images.forEach {
        FileOutputStream(
            File(context.filesDir, "$prefix${it.time.timeInMillis}$extension")
        ).use { output ->
            it.image.compress(format, 100, output)
        }
    }
    log.d("putImageFiles() - ${System.currentTimeMillis() - start}ms")
}

/**
 * Keeps the input's size: a 100x100 bitmap is scaled to 80x80 and drawn at (10, 10) over a filled
 * circle. The radius comes from the width alone, so on a tall or wide bitmap the circle does not
 * match the height.
 */
fun addCircledBackground(context: Context, bitmap: Bitmap): Bitmap {
    val width = bitmap.width
    val height = bitmap.height
    val resizeWidth = (width * 0.8f).toInt()
    val resizeHeight = (height * 0.8f).toInt()
    val paint = Paint().apply {
        isAntiAlias = true
        color = context.getColor(R.color.notification_icon_background)
    }
    val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    Canvas(output).apply {
        drawCircle(width / 2f, height / 2f, width / 2f, paint)
        drawBitmap(
            Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, true),
            (width - resizeWidth) / 2f,
            (height - resizeHeight) / 2f,
            null
        )
    }
    return output
}
