/*
 * Shows an hourly forecast strip: a horizontal list of hour items inside a horizontal scroll view,
 * a temperature line chart sized to the same width, and a sticky day/date header driven by the
 * scroll offset. Hours come from the activity-scoped WeatherViewModel. Each emission refreshes the
 * header texts, then calls updateUi either at once or after a fade chosen by AnimationArbiter.
 * When the yesterday button is selected, updateUi first loads yesterday data on an IO context, in
 * a job that replaces any earlier one. A preference listener keeps an optional interval button in
 * sync with the stored settings.
 */
package dradatra.weather.activity.main

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewStub
import android.view.animation.DecelerateInterpolator
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dradatra.library.tools.Log
import dradatra.library.tools.ioContext
import dradatra.library.tools.registerPreferenceListener
import dradatra.weather.R
import dradatra.weather.activity.main.adapter.HourAdapter
import dradatra.weather.activity.main.dialog.HourIntervalDialogFragment
import dradatra.weather.activity.main.dialog.YesterdayGuideDialogFragment
import dradatra.weather.activity.main.tools.AnimationArbiter
import dradatra.weather.activity.main.tools.Chart
import dradatra.weather.activity.main.tools.StickyHeader
import dradatra.weather.activity.main.tools.StickyHeaderCompute
import dradatra.weather.activity.main.tools.preventAbnormalOverScroll
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.pojo.YesterdayUi
import dradatra.weather.tools.analytics.FirebaseScreenTracker
import dradatra.weather.update.WeatherUpdateWorker
import dradatra.weather.util.autoTextSize
import dradatra.weather.viewmodel.EventViewModel
import dradatra.weather.viewmodel.WeatherViewModel

class HourFragment : Fragment(R.layout.fragment_hour) {
    
    private val log = Log("HourFragment")

    private val viewModel: WeatherViewModel by activityViewModels()

    /**
     * Every position computed below, for the sticky header and the chart width, assumes each hour
     * item is exactly this many pixels wide.
     */
    private val itemWidth by lazy(LazyThreadSafetyMode.NONE) { resources.getDimensionPixelSize(R.dimen.hour_item_width) }

    /**
     * Assigned in onViewCreated, and read by onSaveInstanceState and updateUi, so both need the
     * view to have been created first.
     */
    lateinit var yesterdayButton: TextView

    /**
     * updateUi cancels this before every refresh, so a slow earlier yesterday load cannot
     * overwrite newer hours.
     */
    private var yesterdayJob: Job? = null

    // Fades the view out and runs the end action once the fade is done
    private fun animate(view: View, endAction: () -> Unit) {
        view.animate()
            .alpha(0f)
            .setDuration(700L)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction {
                endAction()
                // Alpha snaps back to 1 right after the end action, so the view reappears at once
                // showing the new content rather than fading in.
                view.alpha = 1f
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so onViewCreated knows to inflate the stub the restored child fragment needs as
        // its container.
        outState.putBoolean("KEY_VISIBLE_MORE_INFO", childFragmentManager.findFragmentByTag("MoreInfoFragment") != null)

        outState.putBoolean("KEY_VISIBLE_YESTERDAY", yesterdayButton.isSelected)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // If there is not already a child fragment, add a new fragment.
        // Using childFragmentManager to help with nested fragments.
        childFragmentManager.findFragmentByTag("NowFragment") ?: childFragmentManager.commit {
            replace(R.id.fragment, NowFragment(), "NowFragment")
        }

        // Clips drawing to the view's outline, such as the rounded shape of its background.
        view.findViewById<View>(R.id.hour_weather).clipToOutline = true

        val activity = requireActivity()

        val adapter = HourAdapter()

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.HORIZONTAL }
            setHasFixedSize(true)
            setAdapter(adapter)

            // No item animations
            itemAnimator = null
        }

        val chart = view.findViewById<LineChart>(R.id.chart)

        // The second argument is half the item width in dp; for example, 96 px at density 2 gives
        // 24.
        val chartHelper = Chart(
            chart,
            itemWidth / resources.displayMetrics.density / 2,
            activity.getColor(R.color.translucent_white_medium),
            activity.getColor(R.color.blue)
        )

        yesterdayButton = view.findViewById<TextView>(R.id.hour_yesterday_button).apply {
            setOnClickListener {
                // Toggles, then redraws with showYesterdayGuide true, so the guide dialog can only
                // come from a click or from the performClick restore below.
                isSelected = !isSelected

                viewModel.hours.value?.let { updateUi(adapter, it, chartHelper, true) }
            }
        }

        savedInstanceState?.let {
            // The fragment manager has already restored MoreInfoFragment, but the new view has no
            // container for it until the stub is inflated, so it is re-placed into stub_fragment
            // afterwards.
            if (it.getBoolean("KEY_VISIBLE_MORE_INFO", false) == true) {
                childFragmentManager.findFragmentByTag("MoreInfoFragment")?.let {
                    view.findViewById<ViewStub>(R.id.more_info_fragment_stub)?.inflate()

                    childFragmentManager.commit {
                        replace(R.id.stub_fragment, it, "MoreInfoFragment")
                    }
                }
            }

            if (it.getBoolean("KEY_VISIBLE_YESTERDAY", false) == true) {
                // Restores yesterday mode through performClick so it goes through the same toggle
                // and redraw; the isSelected check keeps it from being toggled off again.
                if (!yesterdayButton.isSelected) {
                    yesterdayButton.performClick()
                }
            }
        }

        ViewModelProvider(activity)[EventViewModel.YesterdayVisible::class.java].visible.observe(viewLifecycleOwner) { visible ->
            yesterdayButton.visibility = if (visible) View.VISIBLE else View.GONE
        }

        // Current horizontal scroll offset in pixels, shared by the scroll listener and the
        // sticky-header computations.
        var scrollX = 0

        val scroll = view.findViewById<HorizontalScrollView>(R.id.hour_scroll)
        val stickyHeaderView = view.findViewById<View>(R.id.hour_sticky_header)

        val stickyDayIds = listOf(R.id.hour_sticky_header_day, R.id.hour_sticky_header_date)
        val dayIds = listOf(R.id.hour_day, R.id.hour_date)

        val stickyHeader = StickyHeader(
            this,
            recyclerView,
            stickyHeaderView,
            stickyDayIds,
            dayIds,
            // The list lies in full inside the scroll view, so its visible positions follow the
            // scroll offset.
            object : StickyHeaderCompute {
                // With itemWidth 100, scrollX 250 and a 400 px wide scroll view: first is 2, last
                // is (250 + 399) / 100 = 6, and position 3 starts at 300 - 250 = 50.
                override fun findFirstVisibleItemPosition() = scrollX / itemWidth
                override fun findLastVisibleItemPosition() = (scrollX + scroll.width - 1) / itemWidth
                override fun getItemViewLeft(position: Int) = position * itemWidth - scrollX
            }
        )

        scroll.setOnScrollChangeListener { _, newX, _, oldX, _ ->
            scroll.preventAbnormalOverScroll(newX)

            // Must be stored before onScrolled runs, because the StickyHeaderCompute methods read
            // scrollX.
            scrollX = newX

            stickyHeader.onScrolled(newX - oldX)
        }

        val animationArbiter = AnimationArbiter(
            activity,
            viewLifecycleOwner,
            *arrayOf(
                "WeatherUpdateWorker",
                WeatherUpdateWorker.ONE_TIME_WORK_NAME,
            )
        )

        viewModel.hours.observe(viewLifecycleOwner) { hours ->
            hours ?: return@observe

            // Passes false, so a data refresh never opens the yesterday guide dialog.
            val updateHourAction = { updateUi(adapter, hours, chartHelper, false) }

            // Only the list's fade carries the update; the chart and header fade for the same 700
            // ms and reappear with it.
            val animatedUpdateHourAction = {
                animate(recyclerView, updateHourAction)
                animate(chart) {}
                animate(stickyHeaderView) {}
            }

            // One entry per hour, null when the day or the date is missing, so the header texts
            // stay index-aligned with the adapter positions.
            val uiDateInfos = hours.map {
                val day = it.uiDay
                val date = it.uiDate

                if (day != null && date != null) listOf(day, date) else null
            }

            // Header texts change right away, even when the arbiter delays the list and chart
            // update.
            stickyHeader.headerTexts.run {
                clear()
                addAll(uiDateInfos)
            }

            // Update at once unless the arbiter takes the animated update
            if (animationArbiter.allowChangeImmediately { animatedUpdateHourAction() }) {
                updateHourAction()
            }
        }

        autoTextSize(
            view.findViewById<TextView>(R.id.hour_title_rainfall_probability),
            view.findViewById<TextView>(R.id.hour_title_rainfall),
            view.findViewById<TextView>(R.id.hour_title_humidity),
            view.findViewById<TextView>(R.id.hour_title_wind_speed),
            view.findViewById<TextView>(R.id.hour_title_wind_direction)
        )

        val context = requireContext()

        // These keys are compared with the changed key in the preference listener below.
        val keyHourlyForecastInterval by lazy(LazyThreadSafetyMode.NONE) {
            context.getString(R.string.hourly_forecast_interval_key)
        }
        val keyShowHourlyForecastIntervalButton by lazy(LazyThreadSafetyMode.NONE) {
            context.getString(R.string.show_hourly_forecast_interval_button_key)
        }

        // A ViewStub can be inflated only once, so the lazy delegate inflates it on first access.
        // The hide branch of the listener may inflate it just to set it GONE.
        val hourlyForecastIntervalButton by lazy(LazyThreadSafetyMode.NONE) {
            requireView().findViewById<ViewStub>(R.id.hour_interval_button_stub).inflate() as TextView
        }

        // Reads the current interval each time it is called
        val displayHourlyForecastInterval by lazy(LazyThreadSafetyMode.NONE) {
            {
                // A stored "0" gives three hours and "2" gives one hour. Any other number throws
                // IllegalStateException, and non-numeric text makes toInt throw
                // NumberFormatException.
                when (context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),
                        Context.MODE_PRIVATE)
                    .getString(context.getString(R.string.hourly_forecast_interval_key), "0")?.toInt() ?: 0
                ) {
                    0 -> R.string.three_h
                    2 -> R.string.one_h

                    else -> error("Wrong interval.")
                }
            }
        }

        // The default comes from a string resource, and toBoolean reads it as true only for
        // "true", ignoring case.
        fun getShowHourlyForecastIntervalButton(): Boolean {
            return context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.show_hourly_forecast_interval_button_key),
                    context.getString(R.string.show_hourly_forecast_interval_button_default).toBoolean())
        }

        val showIntervalDialog by lazy(LazyThreadSafetyMode.NONE) {
            {
                // Reuses a dialog already attached under this tag, for example after recreation,
                // and isAdded stops a second show on a repeated tap.
                val dialog = childFragmentManager
                    .findFragmentByTag("HourIntervalDialogFragment") as? DialogFragment
                    ?: HourIntervalDialogFragment()

                if (!dialog.isAdded) {
                    dialog.show(childFragmentManager, "HourIntervalDialogFragment")
                }
            }
        }

        if (getShowHourlyForecastIntervalButton()) {
            hourlyForecastIntervalButton.setText(displayHourlyForecastInterval())
            hourlyForecastIntervalButton.setOnClickListener { showIntervalDialog() }
        }

        // Only these two keys are handled; other preference changes are ignored.
        registerPreferenceListener { _, key ->
            when (key) {
                keyHourlyForecastInterval -> {
                    if (getShowHourlyForecastIntervalButton()) {
                        hourlyForecastIntervalButton.setText(displayHourlyForecastInterval())
                    }
                }
                keyShowHourlyForecastIntervalButton -> {
                    val show = getShowHourlyForecastIntervalButton()
                    hourlyForecastIntervalButton.visibility = if (show) View.VISIBLE else View.GONE

                    if (show) {
                        hourlyForecastIntervalButton.setText(displayHourlyForecastInterval())

                        // Adds the click listener only once, however often the button is hidden
                        // and shown again.
                        if (!hourlyForecastIntervalButton.hasOnClickListeners()) {
                            hourlyForecastIntervalButton.setOnClickListener { showIntervalDialog() }
                        }
                    }
                }
            }
        }

        FirebaseScreenTracker.register(this, "Hour")
    }

    private fun updateUi(
        adapter: HourAdapter,
        hours: List<Hour>,
        chart: Chart,
        showYesterdayGuide: Boolean
    ) {
        // Chart x values are item indexes and y values are temperatures, so point i lines up with
        // list item i.
        val entries = hours.mapIndexed { index, hour -> Entry(index.toFloat(), hour.temperature.toFloat()) }
        // The chart is as wide as the whole list; for example, 24 hours at 100 px gives 2400 px.
        val width = itemWidth * hours.size

        yesterdayJob?.cancel()

        if (yesterdayButton.isSelected) {
            // Runs in the view lifecycle scope, so it is cancelled with the view. The adapter and
            // chart keep their old data until the load finishes.
            yesterdayJob = viewLifecycleOwner.lifecycleScope.launch {
                val model = viewModel
                val ui: YesterdayUi = withContext(ioContext()) { model.loadYesterdayUi() }

                adapter.items.run {
                    clear()
                    addAll(hours)
                }
                adapter.yesterdayTemperatures.run {
                    clear()
                    addAll(ui.temperatures)
                }
                adapter.notifyDataSetChanged()

                chart.draw(entries, width, ui.entries)

                yesterdayButton.text = ui.buttonText

                // The guide opens only for a user-triggered redraw, and only when yesterday has no
                // chart entries.
                if (showYesterdayGuide && ui.entries.isEmpty()) {
                    val dialog = childFragmentManager
                        .findFragmentByTag("YesterdayGuideDialogFragment") as? DialogFragment
                        ?: YesterdayGuideDialogFragment()

                    if (!dialog.isAdded) {
                        dialog.show(childFragmentManager, "YesterdayGuideDialogFragment")
                    }
                }
            }
        } else {
            adapter.items.run {
                clear()
                addAll(hours)
            }
            // Clearing yesterday temperatures and passing null to draw removes the yesterday
            // overlay from both the list and the chart.
            adapter.yesterdayTemperatures.clear()

            adapter.notifyDataSetChanged()

            chart.draw(entries, width, null)

            // Restores the default label that the yesterday branch replaces with ui.buttonText.
            yesterdayButton.setText(R.string.yesterday)
        }
    }
}
