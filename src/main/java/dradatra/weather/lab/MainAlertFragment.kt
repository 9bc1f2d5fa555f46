/*
 * Shows a horizontal strip of alert cards on the main screen and turns a tap on a card into
 * navigation elsewhere in the activity. A fragment-scoped MainAlertViewModel feeds the adapter.
 * Its inputs come from the activity-scoped FavoriteButtonViewModel's current favorite id and from
 * default shared preferences, which hold the dust standard and a warning string for each favorite.
 * The card callbacks find sibling fragments by type through fragment managers, click bottom
 * buttons, post a page event and smooth-scroll the warning list. Inside doOnResumed it may also
 * start background update workers.
 */
package dradatra.weather.lab

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.weather.update.DustFigureUpdateWorker
import dradatra.weather.update.LivingIndexUpdateWorker
import dradatra.weather.update.TyphoonUpdateWorker
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.library.base.Event
import dradatra.library.tools.registerPreferenceListener
import dradatra.weather.R
import dradatra.weather.activity.main.DustFragment
import dradatra.weather.activity.main.HourFragment
import dradatra.weather.activity.main.NowFragment
import dradatra.weather.activity.main.WarningFragment
import dradatra.weather.activity.main.WholeCountryFragment
import dradatra.weather.util.TimeChecker
import dradatra.weather.util.doOnResumed
import dradatra.weather.viewmodel.EventViewModel
import dradatra.weather.viewmodel.FavoriteButtonViewModel

class MainAlertFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The view is built in code with no layout file: one RecyclerView, wrap-content and
        // centered, which assumes the container is a FrameLayout. The warning and typhoon
        // callbacks rely on the same pattern in WarningFragment, whose root view is cast to
        // RecyclerView.
        return RecyclerView(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity()
        // Each callback acts on the host activity, not on this fragment. Warning and typhoon
        // switch to the whole-country tab, dust switches to the dust tab, and more info only works
        // if an HourFragment is already attached.
        val adapter = MainAlertAdapter(showWarning = {
            val wholeCountryButton = activity.findViewById<View>(R.id.bottom_button_whole_country)
            wholeCountryButton.performClick()
            val eventViewModel = ViewModelProvider(
                activity.viewModelStore,
                activity.defaultViewModelProviderFactory,
                activity.defaultViewModelCreationExtras
            )[EventViewModel.WholeCountryPage::class.java]
            eventViewModel._page.value = Event(3)
            val wholeCountryFragment =
                activity.supportFragmentManager.fragments.find { fragment -> fragment is WholeCountryFragment }
            if (wholeCountryFragment != null) {
                // The lookup goes two levels deep: the WholeCountryFragment among the activity's
                // fragments, then the WarningFragment among its children. If either is not
                // attached, the callback stops after the tab click and page event.
                val warningFragment =
                    wholeCountryFragment.childFragmentManager.fragments.find { fragment -> fragment is WarningFragment }
                if (warningFragment != null) {
                    // The cast throws if the WarningFragment has no view yet, or if its root is
                    // not a RecyclerView.
                    val recyclerView = warningFragment.view as RecyclerView
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager != null) {
                        // Scrolls the warning list so the target item snaps to the top
                        object : LinearSmoothScroller(recyclerView.context) {
                            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                                // The value is milliseconds per pixel, so a scroll across the
                                // whole content range takes about 500 ms. For example, with a 2000
                                // px range the speed is 0.25 ms/px, and an 800 px jump takes about
                                // 200 ms.
                                return 500f / recyclerView.computeVerticalScrollRange()
                            }

                            override fun calculateTimeForScrolling(dx: Int): Int {
                                return super.calculateTimeForScrolling(dx)
                            }

                            override fun getVerticalSnapPreference(): Int {
                                return SNAP_TO_START
                            }

                            override fun onTargetFound(
                                targetView: View, state: RecyclerView.State, action: Action
                            ) {
                                super.onTargetFound(targetView, state, action)
                            }

                        }.run {
                            // Position 0 is the first warning item.
                            targetPosition = 0
                            layoutManager.startSmoothScroll(this)
                        }
                    }
                }
            }
        }, showTyphoon = {
            val wholeCountryButton = activity.findViewById<View>(R.id.bottom_button_whole_country)
            wholeCountryButton.performClick()
            val eventViewModel = ViewModelProvider(
                activity.viewModelStore,
                activity.defaultViewModelProviderFactory,
                activity.defaultViewModelCreationExtras
            )[EventViewModel.WholeCountryPage::class.java]
            eventViewModel._page.value = Event(3)
            val wholeCountryFragment =
                activity.supportFragmentManager.fragments.find { fragment -> fragment is WholeCountryFragment }
            if (wholeCountryFragment != null) {
                val warningFragment = wholeCountryFragment.childFragmentManager.fragments.find { fragment -> fragment is WarningFragment }
                if (warningFragment != null) {
                    val recyclerView = warningFragment.view as RecyclerView
                    // First item of view type 2, or the top when there is none
                    val warningListPosition = (0 until (recyclerView.adapter?.itemCount ?: 0)).firstOrNull { position -> recyclerView.adapter?.getItemViewType(position) == 2 }
                        ?: 0
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager != null) {
                        object : LinearSmoothScroller(recyclerView.context) {
                            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                                // This uses the same timing rule as the warning scroller: the full
                                // scroll range is covered in about 500 ms, whatever the list's
                                // length.
                                return 500f / recyclerView.computeVerticalScrollRange()
                            }

                            override fun calculateTimeForScrolling(dx: Int): Int {
                                return super.calculateTimeForScrolling(dx)
                            }

                            override fun getVerticalSnapPreference(): Int {
                                return SNAP_TO_START
                            }

                            override fun onTargetFound(
                                targetView: View, state: RecyclerView.State, action: Action
                            ) {
                                super.onTargetFound(targetView, state, action)
                            }

                        }.run {
                            // If the view types are [1, 1, 2, 2], the scroll targets position 2.
                            // With no type-2 item, or an empty adapter, it targets 0.
                            targetPosition = warningListPosition
                            layoutManager.startSmoothScroll(this)
                        }
                    }
                }
            }
        }, showMoreInfo = {
            val hourFragment = activity.supportFragmentManager.fragments.find { fragment -> fragment is HourFragment }
            if (hourFragment != null) {
                // No bottom-button click comes first here, so nothing happens unless the hour
                // screen's fragments already exist. A missing fragment, view or button is skipped
                // quietly.
                val nowFragment = hourFragment.childFragmentManager.fragments.find { fragment -> fragment is NowFragment }
                if (nowFragment != null) {
                    val nowButton = nowFragment.view?.findViewById<View>(R.id.now_more_info_button)
                    if (nowButton != null) {
                        nowButton.performClick()
                    }
                }
            }
        }, showDustFigure = {
            val dustButton = activity.findViewById<View>(R.id.bottom_button_dust)
            dustButton.performClick()
            val dustFragment = activity.supportFragmentManager.fragments.find { fragment -> fragment is DustFragment }
            if (dustFragment != null) {
                val viewPager = dustFragment.view?.findViewById<ViewPager2>(R.id.view_pager)
                if (viewPager != null) {
                    // The dust pager jumps to its first page without animation.
                    viewPager.setCurrentItem(0, false)
                }
            }
        })
        (view as RecyclerView).apply {
            // Cards run side by side horizontally. Removing the item animator makes submitted
            // lists replace the old cards without change animations.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            setHasFixedSize(true)
            this.adapter = adapter
            itemAnimator = null
        }
        // This view model is scoped to this fragment's own store. EventViewModel and
        // FavoriteButtonViewModel come from the activity store, so other screens share them.
        val mainAlertViewModel = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras
        )[MainAlertViewModel::class.java]
        // Observing with viewLifecycleOwner ties alert updates to the fragment's view and stops
        // them when the view is destroyed.
        mainAlertViewModel._alerts.observe(viewLifecycleOwner, adapter::submitItems)
        // The dust standard is seeded once at startup, with 0 when unset. Later changes arrive
        // through the preference listener below.
        activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE)
            .getInt("setting_dust_standard", 0).also { mainAlertViewModel.fineDustStandard.value = it }
        // This holds the warning key for the current favorite. The observer writes it and the
        // listener reads it, so the listener always watches the key of the favorite selected last.
        var warningPreference = ""
        val preferences = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE)
        ViewModelProvider(
            activity.viewModelStore,
            activity.defaultViewModelProviderFactory,
            activity.defaultViewModelCreationExtras
        )[FavoriteButtonViewModel::class.java]._currentId.observe(viewLifecycleOwner) {
            // Reloads the warning alert and the favorite's alerts whenever the current favorite
            // changes. The warning is null when nothing is stored under the key.
            mainAlertViewModel.favoriteId.value = it
            warningPreference = "warning_alert_$it"
            mainAlertViewModel.warningAlert.value = preferences.getString(warningPreference, null)
        }
        // Only two keys matter here: the current favorite's warning key and the dust standard.
        // Changes to any other preference are ignored.
        registerPreferenceListener { sp, key ->
            if (key == warningPreference) {
                mainAlertViewModel.warningAlert.value = sp.getString(warningPreference, null)
            } else if (key == "setting_dust_standard") {
                // This reads from the default preferences file again, the same file the sp
                // argument comes from, and uses the same default of 0.
                mainAlertViewModel.fineDustStandard.value = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE).getInt("setting_dust_standard", 0)
            }
        }
        doOnResumed {
            // Each worker starts only when its condition holds. The three checks are independent,
            // so any of them, or none, may start.
            if (TimeChecker.shouldUpdateTyphoon(activity)) {
                TyphoonUpdateWorker.beginUnique(activity)
            }
            // Both count queries run on the IO dispatcher, off the main thread. A living-index
            // update is queued only when the living-index count is below the count of enabled
            // favorites.
            if (withContext(Dispatchers.IO) { activity.copyFromAssetsDb() }) {
                LivingIndexUpdateWorker.beginUnique(activity)
            }
            if (TimeChecker.shouldUpdateDustFigure(activity)) {
                DustFigureUpdateWorker.beginUnique(-1, activity)
            }
        }
    }
}

// True while an enabled favorite has no living index at all.
private fun Context.copyFromAssetsDb(): Boolean =
    WeatherDatabase.getInstance(this).livingIndexDaoDao().getFavoriteCount() <
        FavoriteDatabase.getInstance(this).favoriteDao().getEnabledCount()
