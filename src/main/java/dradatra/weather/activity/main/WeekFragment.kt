/*
 * Hosts the weekly forecast: a horizontal RecyclerView inside a scroll view, with min and max
 * temperature line charts drawn over the same width. onViewCreated wires the views and observes
 * WeatherViewModel. Each new weeks list is copied and wrapped in a WeekChartUpdater, which is
 * passed to AnimationArbiter instead of being run at once, and the scroll content is faded in. The
 * updater reads itemWidth and dividerWidth back from this fragment to size the charts.
 */
package dradatra.weather.activity.main

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.HorizontalScrollView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.LineChart

import dradatra.library.base.ItemViewable
import dradatra.library.tools.Log
import dradatra.weather.R
import dradatra.weather.activity.main.adapter.WeekAdapter
import dradatra.weather.activity.main.tools.AnimationArbiter
import dradatra.weather.activity.main.tools.Chart
import dradatra.weather.activity.main.tools.preventAbnormalOverScroll
import dradatra.weather.tools.analytics.FirebaseScreenTracker
import dradatra.weather.update.WeatherUpdateWorker
import dradatra.weather.viewmodel.WeatherViewModel

class WeekFragment: Fragment(R.layout.fragment_week) {

    private val log = Log("WeekFragment")

    /**
     * Pixel sizes are resolved lazily from resources, so they can only be read once the fragment
     * is attached. The lazy is not synchronized, so reads belong on one thread.
     */
    val itemWidth: Int by lazy(LazyThreadSafetyMode.NONE) { resources.getDimensionPixelSize(R.dimen.week_item_width) }
    val dividerWidth: Int by lazy(LazyThreadSafetyMode.NONE) { resources.getDimensionPixelSize(R.dimen.week_item_divider_width) }

    fun animate(view: View, up: Boolean, onFinished: () -> Unit) {
        // Moves the view by one and a half times its height, upward when up is true: a 200 px view
        // ends at translationY -300, and onFinished runs as the end action.
        view.animate()
            .translationY(view.height * 1.5f * if (up) -1 else 1)
            .setDuration(950L)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction { onFinished.invoke() }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adFrame = view.findViewById<View>(R.id.week_explain_scroll)
        adFrame.clipToOutline = true

        view.findViewById<HorizontalScrollView>(R.id.week_scroll).apply {
            clipToOutline = true

            setOnScrollChangeListener { _, x, _, _, _ ->
                preventAbnormalOverScroll(x)
            }
        }

        val activity = requireActivity()

        val adapter = WeekAdapter()
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.HORIZONTAL }
            setHasFixedSize(true)
            this.adapter = adapter
            // With no item animator, notifyDataSetChanged rebinds rows without change animations.
            itemAnimator = null
        }

        // dp 기준으로 그려야한다.
        val xStart = (itemWidth / resources.displayMetrics.density) / 2
        // xStart is half an item width in dp: 144 px at density 3.0 gives 48 dp, so 24.
        val chartMin = Chart(view.findViewById<LineChart>(R.id.chart_min), xStart, activity.getColor(R.color.chart_line_blue), activity.getColor(R.color.blue))
        val chartMax = Chart(view.findViewById<LineChart>(R.id.chart_max), xStart, activity.getColor(R.color.translucent_white_medium), Color.WHITE)

        val arbiter = AnimationArbiter(activity, viewLifecycleOwner, "WeatherUpdateWorker", WeatherUpdateWorker.ONE_TIME_WORK_NAME)

        val textExplain = view.findViewById<TextView>(R.id.week_explain)
        val scrollChild = view.findViewById<View>(R.id.week_scroll_child)

        val weatherViewModel = activity.viewModels<WeatherViewModel>().value
        weatherViewModel.weekExplain.observe(
            viewLifecycleOwner,
            Observer {
                textExplain.text = "$it."
            }
        )

        // ArrayList(weeks) copies the list, so a delayed updater works on the rows of this
        // emission.
        weatherViewModel.weeks
            .observe(
                viewLifecycleOwner,
                Observer<List<ItemViewable>> {  weeks ->
                    arbiter.registerAnimationEnded(
                        WeekChartUpdater(
                            this,
                            adapter,
                            ArrayList(weeks),
                            chartMin,
                            chartMax
                        )
                    )
                    // The fade-in runs on each emission, independent of when the arbiter runs the
                    // chart update.
                    scrollChild.animate()
                        .alpha(1f)
                        .setDuration(400L)
                        .start()
                }
            )

        FirebaseScreenTracker.register(this, "Week")
    }

}
