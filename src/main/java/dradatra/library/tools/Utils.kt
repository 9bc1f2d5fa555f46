package dradatra.library.tools

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.graphics.Insets
import androidx.core.view.GravityCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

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

fun Calendar?.toDebug(): String =
    if (this == null) "null" else SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).also { it.timeZone = timeZone }.format(time)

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

/** Now, in Korean time (the property form of [getKstCalendar]). */
val kstCalendar: Calendar @JvmName("kstCalendarNow") get() = getKstCalendar()

fun String.removeHtmlTag(): String = replace(Regex("<[^>]*>"), "")
fun removeHtmlTag(text: CharSequence): String = text.toString().removeHtmlTag()
