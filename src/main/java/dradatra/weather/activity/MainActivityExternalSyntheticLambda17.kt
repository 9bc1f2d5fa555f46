package dradatra.weather.activity

import android.content.Intent
import android.os.Build
import android.view.View
import kotlin.jvm.functions.Function0
import dradatra.library.tools.HtmlParser
import dradatra.weather.R
import dradatra.weather.activity.settings.SettingsActivity

/**
 * Each classId selects one action: 0 handles back navigation, 1 returns the navigation bar
 * background view, 2 opens the alarm screen, and any other value opens settings.
 */
class MainActivityExternalSyntheticLambda17(
    @JvmField val activity: MainActivity,
    @JvmField val classId: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        val mainActivity = this.activity
        when (this.classId) {
            0 -> {
                // Pops the activity's back stack first, otherwise the first resumed child back stack that has entries.
                val fragmentManager = mainActivity.supportFragmentManager
                if (fragmentManager.backStackEntryCount > 0) {
                    mainActivity.supportFragmentManager.popBackStackImmediate()
                    return true
                }
                for (fragment in mainActivity.supportFragmentManager.fragments) {
                    val childFragmentManager = fragment.childFragmentManager
                    // A child back stack on a fragment that is not resumed is skipped, so its
                    // entries are never popped here.
                    if (childFragmentManager.backStackEntryCount > 0 && fragment.isResumed) {
                        fragment.childFragmentManager.popBackStackImmediate()
                        return true
                    }
                }
                // False means neither the activity nor any resumed child had an entry to pop.
                return false
            }
            1 -> return mainActivity.findViewById<View>(R.id.navigation_bar_background)
            2 -> {
                // On API 33 and above the alarm screen opens only when checkAndRequest returns 0;
                // below 33 it opens without that call.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (HtmlParser.checkAndRequest(
                            mainActivity,
                            arrayOf("android.permission.POST_NOTIFICATIONS"),
                            R.string.required_to_display_weather_alarm
                        ) == 0
                    ) {
                        MainActivity.startAlarmActivity(mainActivity, null)
                    }
                } else {
                    MainActivity.startAlarmActivity(mainActivity, null)
                }
                return Unit
            }
            else -> {
                mainActivity.startActivity(Intent(mainActivity, SettingsActivity::class.java))
                return Unit
            }
        }
    }
}
