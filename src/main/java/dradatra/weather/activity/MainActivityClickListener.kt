/*
 * Turns clicks on the main screen's bottom buttons, menu button and drawer header into actions on
 * a MainActivity. The action is a fixed number given at construction, so one class serves every
 * one of these views.
 */
package dradatra.weather.activity

import android.view.View
import androidx.core.view.GravityCompat
import androidx.fragment.app.DialogFragment
import dradatra.weather.activity.main.dialog.EasterEggAppsDialogFragment
import dradatra.weather.activity.main.dialog.EasterEggKma1DialogFragment
import dradatra.weather.activity.main.dialog.EasterEggKma2DialogFragment

// action 0 to 3 shows the page of that type, 4 opens the drawer, 5 to 7 show the easter egg dialogs
class MainActivityClickListener(
    private val activity : MainActivity,
    private val action: Int
) : View.OnClickListener {
    /**
     * Actions 0 to 3 look the key up in the adapter's key list, so the page position follows that
     * list's order. With the main list 0, 1, 2, 3, position equals key. No animation is used.
     */
    override fun onClick(view: View?) {
        activity.run {
            when(action) {
                0 -> viewPager.setCurrentItem(viewPagerAdapter.bottomButtons.indexOf(0), false)
                1 -> viewPager.setCurrentItem(viewPagerAdapter.bottomButtons.indexOf(1), false)
                2 -> viewPager.setCurrentItem(viewPagerAdapter.bottomButtons.indexOf(2), false)
                3 -> viewPager.setCurrentItem(viewPagerAdapter.bottomButtons.indexOf(3), false)

                4 -> {
                    val drawerGravity = GravityCompat.START

                    // Opens the drawer only when it is closed, so a repeated tap does nothing.
                    if (!drawerLayout.isDrawerOpen(drawerGravity)) {
                        drawerLayout.openDrawer(drawerGravity)
                    }
                }
                5 -> {
                    val manager = activity.supportFragmentManager

                    // Each dialog branch reuses a fragment that already has its tag and shows it
                    // only when not added, so repeated taps do not stack copies.
                    var dialog: DialogFragment = manager
                        .findFragmentByTag("EasterEggAppsDialogFragment") as? DialogFragment
                        ?: EasterEggAppsDialogFragment()

                    if (!dialog.isAdded) dialog.show(manager, "EasterEggAppsDialogFragment")
                }
                6 -> {
                    val manager = activity.supportFragmentManager

                    var dialog: DialogFragment = manager
                        .findFragmentByTag("EasterEggKma1DialogFragment") as? DialogFragment
                        ?: EasterEggKma1DialogFragment()

                    if (!dialog.isAdded) dialog.show(manager, "EasterEggKma1DialogFragment")
                }
                else -> {
                    val manager = activity.supportFragmentManager

                    var dialog: DialogFragment = manager
                        .findFragmentByTag("EasterEggKma2DialogFragment") as? DialogFragment
                        ?: EasterEggKma2DialogFragment()

                    if (!dialog.isAdded) dialog.show(manager, "EasterEggKma2DialogFragment")
                }
            }
        }
    }
}
