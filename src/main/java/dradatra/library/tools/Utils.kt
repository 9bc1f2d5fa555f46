package dradatra.library.tools

import android.app.PendingIntent
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.graphics.Insets
import androidx.core.os.BundleCompat
import dradatra.weather.database.favorite.pojo.FavoriteName
import androidx.core.view.GravityCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/** Korean standard time, the zone the app keeps its times in. */
val seoulTimeZone: TimeZone = TimeZone.getTimeZone("Asia/Seoul")

/** Now, in Korean time. */
fun getKstCalendar(): Calendar = Calendar.getInstance(seoulTimeZone)

/** A Korean-time calendar with every field cleared (the epoch). */
fun getEmptyCalendar(): Calendar = getKstCalendar().apply { clear() }

/** These epoch milliseconds as a Korean-time calendar. */
fun Long.toCalendar(): Calendar = getKstCalendar().apply { timeInMillis = this@toCalendar }

/** A copy that keeps the year, month and date and clears the time of day. */
fun Calendar.copyUntilDate(): Calendar = (clone() as Calendar).apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

fun Calendar.getSecond(): Int = get(Calendar.SECOND)
val Calendar.second: Int @JvmName("secondOf") get() = get(Calendar.SECOND)

fun Calendar?.toDebug(): String =
    if (this == null) "null" else SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).also { it.timeZone = timeZone }.format(time)

/** The device's own time zone: the wall clock where the phone is. */
val locationTimeZone: TimeZone get() = TimeZone.getDefault()
/** Sets the app's night mode; the default follows the system. */
fun setDarkMode(mode: Int = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) = AppCompatDelegate.setDefaultNightMode(mode)

/** Light (white) system bar icons when lightIcons is true, dark ones when false; null follows the night mode. */
fun Activity.setSystemBarIconColor(lightIcons: Boolean? = null) {
    val light = lightIcons
        ?: (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)
    WindowCompat.getInsetsController(window, window.decorView).apply {
        isAppearanceLightStatusBars = !light
        isAppearanceLightNavigationBars = !light
    }
}

/** Edge to edge: the status bar view takes the top inset as its height; the bottom inset goes to onInsets. */
fun setSystemBarInsets(contentView: View, statusBarView: View, onInsets: ((Insets) -> Unit)? = null) {
    ViewCompat.setOnApplyWindowInsetsListener(contentView) { _, windowInsets ->
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        statusBarView.updateLayoutParams { height = insets.top }
        onInsets?.invoke(insets)
        windowInsets
    }
}

/** The height of the system navigation bar in pixels, 0 without one. */
fun Activity.getNavigationBarHeight(): Int {
    val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

/** Closes the drawer and runs the action once it is closed (at once when it is not open). */
fun close(drawerLayout: DrawerLayout, action: () -> Unit) {
    if (!drawerLayout.isDrawerOpen(GravityCompat.START)) return action()
    drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
        override fun onDrawerClosed(drawerView: View) {
            drawerLayout.removeDrawerListener(this)
            action()
        }
    })
    drawerLayout.closeDrawer(GravityCompat.START)
}

/** The receiver form of [close], as the favorite dialogs call it. */
@JvmName("closeDrawer")
fun DrawerLayout.close(action: () -> Unit) = close(this, action)

/** Now, in Korean time (the property form of [getKstCalendar]). */
val kstCalendar: Calendar @JvmName("kstCalendarNow") get() = getKstCalendar()

/** The epoch in Korean time (the property form of [getEmptyCalendar]). */
val emptyCalendar: Calendar @JvmName("emptyCalendarValue") get() = getEmptyCalendar()

/** A formatter for [pattern] in Korean time. */
fun kstDateFormat(pattern: String): SimpleDateFormat =
    SimpleDateFormat(pattern, Locale.KOREA).also { it.timeZone = seoulTimeZone }

/** An independent copy of this calendar. */
fun Calendar.copy(): Calendar = clone() as Calendar

val Calendar.year: Int @JvmName("yearOf") get() = get(Calendar.YEAR)
fun Calendar.getYear(): Int = get(Calendar.YEAR)
/** 0 to 11, as Calendar.MONTH. */
val Calendar.month: Int @JvmName("monthOf") get() = get(Calendar.MONTH)
fun Calendar.getMonth(): Int = get(Calendar.MONTH) + 1
fun Calendar.getDate(): Int = get(Calendar.DAY_OF_MONTH)
val Calendar.hourOfDay: Int @JvmName("hourOfDayOf") get() = get(Calendar.HOUR_OF_DAY)
fun Calendar.getHourOfDay(): Int = get(Calendar.HOUR_OF_DAY)
val Calendar.minute: Int get() = get(Calendar.MINUTE)

/**
 * Digits read as yyyyMMdd[HH[mm[ss]]] in Korean time; any other character is ignored, so
 * "2024-01-02 15:00" reads as 2024-01-02 15:00.
 */
fun String.toCalendar(): Calendar {
    val digits = numberOnly()
    val calendar = getEmptyCalendar()
    val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)
    val ends = intArrayOf(4, 6, 8, 10, 12, 14)
    var start = 0
    for (i in fields.indices) {
        if (digits.length < ends[i]) break
        val value = digits.substring(start, ends[i]).toInt()
        calendar.set(fields[i], if (fields[i] == Calendar.MONTH) value - 1 else value)
        start = ends[i]
    }
    require(start >= 8) { "Not a date: $this" }
    calendar.timeInMillis
    return calendar
}
fun toCalendar(text: CharSequence): Calendar = text.toString().toCalendar()
@JvmName("toCalendarOf")
fun toCalendar(millis: Long): Calendar = millis.toCalendar()

/** Only the digits of this text. */
fun String.numberOnly(): String = filter { it.isDigit() }
fun numberOnly(text: CharSequence): String = text.toString().numberOnly()

/** This text without its HTML tags; a <br> becomes a line break, which its callers split on or drop. */
fun String.removeHtmlTag(): String = replace(Regex("<br\\s*/?>", RegexOption.IGNORE_CASE), "\n").replace(Regex("<[^>]*>"), "")
fun removeHtmlTag(text: CharSequence): String = text.toString().removeHtmlTag()

fun String.containsAll(vararg texts: String): Boolean = texts.all { contains(it) }
fun String.containsAny(vararg texts: String): Boolean = texts.any { contains(it) }

/** The number, or null where the text is no number (such as "-"). */
fun String.toFloatIfValid(): Float? = trim().toFloatOrNull()

/**
 * The text after [start] (from the beginning when null) and before the next [end] (to the end
 * when null); a marker that is not found throws.
 */
fun String.substring(start: String? = null, end: String? = null): String {
    val from = if (start == null) 0 else indexOf(start).also { require(it != -1) { "No $start" } } + start.length
    val to = if (end == null) length else indexOf(end, from).also { require(it != -1) { "No $end" } }
    return substring(from, to)
}

/** The text after the first [start] found from [startIndex] on. */
fun String.substring(startIndex: Int, start: String): String =
    substring(indexOf(start, startIndex).also { require(it != -1) { "No $start" } } + start.length)

/** Drops the last character ("수원시" gives "수원"). */
fun String.removeLast(): String = dropLast(1)

fun Iterable<String>.joinToNewLine(): String = joinToString("\n")
fun joinToNewLine(lines: List<String>): String = lines.joinToNewLine()

/** Milliseconds since this start time, for logs. */
fun Long.consumeTime(): String = "${System.currentTimeMillis() - this}ms"

/** Flags for every PendingIntent: replace extras, immutable as API 31 requires. */
@JvmField
val pendingIntentFlags: Int = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

val random: Random = Random()

/** Context for CPU work such as formatting rows for the screen. */
fun defaultContext(): CoroutineContext = Dispatchers.Default

/** Context for file and database work. */
fun ioContext(): CoroutineContext = Dispatchers.IO

inline fun <reified T : Parcelable> Bundle.getParcelableArrayListCompat(key: String): ArrayList<T>? =
    BundleCompat.getParcelableArrayList(this, key, T::class.java)

fun <T : Parcelable> Bundle.getParcelableArrayListCompat(key: String, clazz: Class<T>): ArrayList<T>? =
    BundleCompat.getParcelableArrayList(this, key, clazz)

/** The favorite list the favorite dialogs are given under KEY_FAVORITE_NAMES. */
fun getParcelableArrayListCompat(bundle: Bundle): ArrayList<FavoriteName>? =
    bundle.getParcelableArrayListCompat("KEY_FAVORITE_NAMES", FavoriteName::class.java)

fun Context.getLayoutInflater(): LayoutInflater = LayoutInflater.from(this)

/** The same inflater in the property form that some callers use. */
val Context.layoutInflater: LayoutInflater
    @JvmName("layoutInflaterOf") get() = getLayoutInflater()

/** Runs [action] whenever the preference [key] changes, until the fragment's view is destroyed. */
fun Fragment.registerPreferenceListener(key: String, action: () -> Unit) =
    registerPreferenceListener { _, changed -> if (changed == key) action() }

/** A screen's width and height, in pixels (or dp). */
class ScreenSize(@JvmField val width: Int, @JvmField val height: Int)

/** The size of the activity's display, in dp when [inDp], else in pixels. */
fun getScreenSize(activity: Activity, inDp: Boolean): ScreenSize = activity.resources.displayMetrics.let {
    val scale = if (inDp) it.density else 1f
    ScreenSize((it.widthPixels / scale).toInt(), (it.heightPixels / scale).toInt())
}

/** Runs [action] on every preference change, until the fragment's view is destroyed. */
fun Fragment.registerPreferenceListener(action: (SharedPreferences, String?) -> Unit) {
    val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
    val listener = SharedPreferences.OnSharedPreferenceChangeListener(action)
    preferences.registerOnSharedPreferenceChangeListener(listener)
    viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) = preferences.unregisterOnSharedPreferenceChangeListener(listener)
    })
}

/** Fades panels in and out, also when popped from the back stack. */
fun FragmentTransaction.setCustomAnimations(): FragmentTransaction =
    setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
