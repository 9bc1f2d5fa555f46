/*
 * Applies system window insets to the navigation view and routes its menu selections to the
 * hosting activity. Insets are copied into the view's insets Rect, turned into menu padding and
 * header insets, and then consumed. A selection is handled only when the view has a listener. That
 * listener is cast to MainActivityNavigationItemSelectedListener, and its activity is used for
 * each item id. Depending on the id, the activity opens another activity, launches a coroutine in
 * its lifecycleScope, shows a dialog, or starts an external intent.
 */
package com.google.android.material.navigation

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Rect
import android.os.Build
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.graphics.Insets
import androidx.core.net.toUri
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import dradatra.library.ad.MainActivityNavigationItemSelectedListener
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.close
import dradatra.weather.R
import dradatra.weather.activity.AlarmSettingActivity
import dradatra.weather.activity.MenuSettingActivity
import dradatra.weather.activity.Notify
import dradatra.weather.activity.main.dialog.DeleteFavoriteDialogFragmentShowIfPossible
import dradatra.weather.activity.main.dialog.DevInfoDialogFragment
import dradatra.weather.activity.main.dialog.UpdateTimeDialogFragmentShow

class NavigationView2 (
    private val navigationView: NavigationView,
) : OnApplyWindowInsetsListener, MenuBuilder.Callback {

    override fun onApplyWindowInsets(
        view: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // The Rect is created once and reused on later inset passes, so its values are overwritten
        // in the same object.
        if (navigationView.insets == null) {
            navigationView.insets = Rect()
        }
        navigationView.insets!!.set(
            windowInsets.systemWindowInsetLeft,
            windowInsets.systemWindowInsetTop,
            windowInsets.systemWindowInsetRight,
            windowInsets.systemWindowInsetBottom
        )
        val presenter = navigationView.presenter
        val newTopInset = windowInsets.systemWindowInsetTop
        // Top padding is recomputed only when the top inset changed. Example: a top inset of 63
        // with an empty header and isBehindStatusBar true gives top padding 63. Once the header
        // has a child, or the view is not behind the status bar, the padding is 0.
        if (presenter.paddingTopDefault != newTopInset) {
            presenter.paddingTopDefault = newTopInset
            val topPadding = if (presenter.headerLayout.getChildCount() > 0 || !presenter.isBehindStatusBar) 0 else presenter.paddingTopDefault
            val menuView: View = presenter.menuView
            menuView.setPadding(0, topPadding, 0, menuView.getPaddingBottom())
        }
        val menuView = presenter.menuView
        // Bottom padding always follows the bottom inset and keeps the top padding set above. Left
        // and right padding are forced to 0.
        menuView.setPadding(0, menuView.paddingTop, 0, windowInsets.systemWindowInsetBottom)
        // The header receives the full insets separately from the menu padding.
        ViewCompat.dispatchApplyWindowInsets(presenter.headerLayout, windowInsets)
        // Drawing is skipped when there are no insets or no foreground to draw into them. The
        // invalidation below redraws on the next animation frame.
        navigationView.setWillNotDraw(
            windowInsets.systemWindowInsets == Insets.NONE
                    || navigationView.insetForeground == null
        )
        navigationView.postInvalidateOnAnimation()
        // Consuming the system insets stops them from reaching views further down the dispatch.
        return windowInsets.consumeSystemWindowInsets()
    }

    /**
     * Returns false only when no listener is set. With a listener, every id returns true,
     * including ids that match no branch.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val listener = navigationView.listener
        if (listener != null) {
            (listener as MainActivityNavigationItemSelectedListener).activity.apply {
                val itemId = item.itemId

                when (itemId) {
                    R.id.navigation_menu_alarm -> {
                        // The activity start is passed as a block to close together with the
                        // drawer layout.
                        close(drawerLayout) {
                            startActivity(Intent(this, AlarmSettingActivity::class.java))
                        }

                        return true
                    }

                    R.id.navigation_menu_now_weather_notify -> {
                        // POST_NOTIFICATIONS is a runtime permission only from API 33. On those
                        // versions Notify runs only when checkAndRequest returns
                        // PERMISSION_GRANTED, while older versions launch it directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if(HtmlParser.checkAndRequest(
                                    this,
                                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                                    R.string.required_to_display_weather_in_status_bar
                                ) == PERMISSION_GRANTED) {
                                lifecycleScope.launch {
                                    Notify(this@apply)
                                }
                            }
                        } else {
                            lifecycleScope.launch {
                                Notify(this@apply)
                            }
                        }

                        return true
                    }

                    R.id.navigation_menu_update_time -> {
                        // Falls back to 1 when no current id is set.
                        val index = favoriteButtonViewModel._currentId.value ?: 1

                        lifecycleScope.launch {
                            UpdateTimeDialogFragmentShow(this@apply, index, false)
                        }

                        return true
                    }

                    R.id.navigation_menu_setting -> {
                        // Same pattern as the alarm item: the activity start runs inside the block
                        // given to close.
                        close(drawerLayout) {
                            startActivity(Intent(this, MenuSettingActivity::class.java))
                        }

                        return true
                    }

                    R.id.navigation_menu_delete_favorite -> {
                        lifecycleScope.launch {
                            // One function serves three items, told apart by the last argument: 0
                            // here, 1 for change and 2 for nickname. Null is passed as the second
                            // argument in each case.
                            DeleteFavoriteDialogFragmentShowIfPossible(this@apply, null, 0)
                        }

                        return true
                    }

                    R.id.navigation_menu_change_favorite -> {
                        lifecycleScope.launch {
                            DeleteFavoriteDialogFragmentShowIfPossible(this@apply, null, 1)
                        }

                        return true
                    }

                    R.id.navigation_menu_set_favorite_nickname -> {
                        lifecycleScope.launch {
                            DeleteFavoriteDialogFragmentShowIfPossible(this@apply, null, 2)
                        }

                        return true
                    }

                    R.id.navigation_menu_inquiry_to_mail -> {
                        val subjectString = getString(R.string.inquiry_dradatra_weather)

                        // The subject is carried both in the mailto query and as EXTRA_SUBJECT.
                        startActivity(Intent(Intent.ACTION_SENDTO, "mailto:support@mail.example?subject=$subjectString".toUri()).apply {
                            putExtra(Intent.EXTRA_SUBJECT, subjectString)
                        })
                        return true
                    }

                    R.id.navigation_menu_blog -> {
                        startActivity(Intent(Intent.ACTION_VIEW, "https://blog.example/m/".toUri()))
                        return true
                    }

                    R.id.navigation_menu_faq -> {
                        startActivity(Intent(Intent.ACTION_VIEW, "https://blog.example/m/38".toUri()))
                        return true
                    }

                    R.id.navigation_menu_dev_other_apps -> {
                        startActivity(Intent(Intent.ACTION_VIEW).apply {
                            data = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID".toUri()
                            // setPackage limits the intent to the Play Store app rather than
                            // letting any browser handle it.
                            setPackage("com.android.vending")
                        })
                        return true
                    }

                    R.id.navigation_menu_dev_info -> {
                        val fragmentManager = supportFragmentManager
                        val tag = "DevInfoDialogFragment"
                        (fragmentManager.findFragmentByTag(tag) as? DialogFragment ?: DevInfoDialogFragment()).apply {
                            if (!isAdded) {
                                show(fragmentManager, tag)
                            }
                        }

                        return true
                    }
                }
            }

            return true
        }

        return false
    }

    /**
     * Menu mode changes need no handling here.
     */
    override fun onMenuModeChange(menu: MenuBuilder) {}
}
