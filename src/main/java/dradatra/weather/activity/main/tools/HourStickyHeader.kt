/*
 * Keeps a floating day and date label over a horizontally scrolling hour list, so the label of the
 * current day stays visible at the left edge. The label slides along with an item that starts a
 * new day, is pushed off to the left, or is pinned at zero, and the matching item's own day and
 * date views are hidden or shown so that only one copy is visible. Setup waits until the view
 * model sends hours that are not a general interval. Then the adapter observer, the scroll
 * listener and the lifecycle observer are registered once. The `hours` copy and `isStop` are
 * shared by every step, and `isStop` turns the sticky behaviour off.
 */
package dradatra.weather.activity.main.tools

import android.view.View
import android.view.ViewStub
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.LazyThreadSafetyMode
import dradatra.library.tools.Log
import dradatra.weather.R
import dradatra.weather.database.weather.Hour
import dradatra.weather.update.WeatherUpdateWorker
import dradatra.weather.util.autoTextSize
import dradatra.weather.util.isGeneralInterval
import dradatra.weather.viewmodel.WeatherViewModel

/**
 * Must be constructed after the fragment's view exists, because `init` reads `viewLifecycleOwner`
 * and the lazy views call `requireView`.
 */
class HourStickyHeader(fragment: Fragment) : DefaultLifecycleObserver {
    private companion object {
        /**
         * Milliseconds for each half of the fade, so a full fade out and back in lasts 1400 ms.
         */
        private const val ANIM_TIME = 700L
    }

    private val log by lazy(LazyThreadSafetyMode.NONE) { Log(HourStickyHeader::class.java.simpleName) }

    private val recyclerView by lazy(LazyThreadSafetyMode.NONE) { fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view) }
    private val layoutManager by lazy(LazyThreadSafetyMode.NONE) { recyclerView.layoutManager as LinearLayoutManager }

    /**
     * The lazy delegate makes sure the stub is inflated only once. A ViewStub cannot be inflated
     * again after it has replaced itself.
     */
    private val headerView by lazy(LazyThreadSafetyMode.NONE) {
        log.w { "headerView - Lazy inflate." }

        fragment.requireView()
            .findViewById<ViewStub>(R.id.hour_sticky_header_stub).inflate()
            .findViewById<View>(R.id.hour_sticky_header)
    }

    private val dayView by lazy(LazyThreadSafetyMode.NONE) { headerView.findViewById<TextView>(R.id.hour_sticky_header_day) }
    private val dateView by lazy(LazyThreadSafetyMode.NONE) { headerView.findViewById<TextView>(R.id.hour_sticky_header_date) }

    /**
     * Indexed with the same positions as the RecyclerView items. It is refilled on each accepted
     * view model update.
     */
    private val hours by lazy(LazyThreadSafetyMode.NONE) { ArrayList<Hour>() }
    /**
     * Out-of-range positions return false, so callers can probe `firstPos + 3` near either end
     * without index errors. This includes -1 (`NO_POSITION`).
     */
    private val isHeader: (Int) -> Boolean = { position ->
        if (position < 0 || hours.lastIndex < position) false
        else hours[position].uiDay != null
    }
    /**
     * Includes the last position, so `(5 until 7)` checks 5 and 6. An empty range returns false.
     */
    private val hasHeader: (IntRange) -> Boolean = { range ->
        var exist = false
        for (position in range.first..range.last) {
            if (isHeader(position)) {
                exist = true
                break
            }
        }
        exist
    }

    /**
     * Set once after registration. `onDestroy` and the stopped branch of the scroll listener rely
     * on it.
     */
    private var isInit = false

    /**
     * Starts as true, so nothing is shown before the first update. While it is true, the header is
     * hidden and every visible item shows its own labels.
     */
    private var isStop = true
    /**
     * The first visible position at the last `onScrolled`. Forward scrolls use it to find day
     * starts that were skipped over.
     */
    private var prevFirstPosition = RecyclerView.NO_POSITION

    init {
        val activity = fragment.requireActivity()
        val lifecycleOwner = fragment.viewLifecycleOwner

        // Does nothing unless it is allowed and the fragment is resumed. Otherwise it fades the
        // header out over ANIM_TIME, then back in.
        val postAnimator: (Boolean) -> Unit = lambda@ { isAllowed ->
            if (!isAllowed || !fragment.isResumed) return@lambda

            headerView.apply {
                animate().alpha(0f).setDuration(ANIM_TIME).setInterpolator(DecelerateInterpolator()).apply {
                    withEndAction {
                        headerView.animate().alpha(1f).setDuration(ANIM_TIME).setInterpolator(AccelerateInterpolator())
                    }
                }
            }
        }
        val animArbiter = AnimationArbiter(activity, lifecycleOwner, WeatherUpdateWorker.TAG, WeatherUpdateWorker.ONE_TIME_WORK_NAME)
        ViewModelProvider(activity)[WeatherViewModel::class.java].getHours().observe(lifecycleOwner) {
            if (it == null) return@observe

            // Re-evaluated on every non-null update, so the sticky behaviour can switch on or off
            // later.
            isStop = it.isGeneralInterval()

            // Before setup, general-interval data is ignored, so the header stub is never
            // inflated. After setup the update goes through, and scrolling then takes the stopped
            // branch.
            if (isStop && !isInit) return@observe

            log.d { "onChanged() - Updated view model. isInit: $isInit" }

            hours.apply {
                clear()
                addAll(it)
            }

            if (!isInit) {
                log.w { "onChanged() - Lazy init." }

                // A null adapter here means the data observer is skipped and never registered.
                recyclerView.adapter?.registerAdapterDataObserver(adapterDataObserver)
                recyclerView.addOnScrollListener(onScrollListener)
                // Observing the view lifecycle lets `onDestroy` remove the listeners registered
                // just above.
                lifecycleOwner.lifecycle.addObserver(this@HourStickyHeader)

                arrayOf(dayView, dateView).autoTextSize()

                isInit = true
            }

            // The fade is handed to the arbiter on every accepted update, not only the first.
            animArbiter.allowChangeImmediately(postAnimator)
        }
    }

    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            log.d { "onChanged() - Updated adapter." }

            // Waits for the next pre-draw so that layout positions reflect the new data. It then
            // replays the scroll logic with dx 0, which recomputes everything from scratch.
            recyclerView.doOnPreDraw { onScrollListener.onScrolled(recyclerView, 0, 0) }
        }
    }

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            var firstPos = layoutManager.findFirstVisibleItemPosition()
            // Lazy, because most branches never need the last visible position.
            val lastPos by lazy(LazyThreadSafetyMode.NONE) { layoutManager.findLastVisibleItemPosition() }

            if (isStop) {
                if (!isInit) return

                // Only a full recompute (dx 0) hides the header. Every visible item gets its
                // labels back.
                if (dx == 0) hide(headerView)
                for (pos in firstPos..lastPos) showItem(pos)
                return
            } else {
                if (dx == 0) {
                    // With firstPos 5, a day start at 6 or 7 hides the header, and one only at 8
                    // makes it follow item 5. At position 0 the hide test is skipped, so a day
                    // start at 1 or 2 moves the header instead.
                    if (0 < firstPos && hasHeader((firstPos + 1) until (firstPos + 3))) {
                        hide(headerView)
                    } else if (hasHeader((firstPos + 1)..(firstPos + 3))) {
                        move(headerView, firstPos)
                    } else {
                        fix(headerView)
                    }
                    setDateText(firstPos)

                    // The first item's labels are hidden because the header shows them. Later day
                    // starts show their own labels.
                    if (isHeader(firstPos)) hideItem(firstPos)
                    for (pos in firstPos + 1..lastPos) {
                        if (isHeader(pos)) showItem(pos)
                    }
                } else if (0 < dx && isHeader(firstPos + 3)) {
                    move(headerView, firstPos)
                } else if (0 < dx && isHeader(firstPos)) {
                    if (hasHeader((firstPos + 1) until (firstPos + 3))) {
                        move(headerView, firstPos)
                    } else {
                        // Pinned, with the text and label visibility taken from the day start at
                        // the left edge.
                        fix(headerView)
                        val hour = hours[firstPos]
                        dayView.text = hour.uiDay
                        dateView.text = hour.uiDate

                        hideItem(firstPos)
                    }
                } else if (0 < dx) {
                    if (isHeader(lastPos)) showItem(lastPos)

                    if (hasHeader(firstPos until firstPos + 3)) {
                        hide(headerView)
                    } else if (!hasHeader(firstPos..firstPos + 3)) {
                        fix(headerView)
                    }

                    // With prevFirstPosition 3 and firstPos 6, a day start at 4 or 5 triggers a
                    // scan of 6, 5 and 4. The scan stops at the first start whose day differs from
                    // the current text.
                    if (hasHeader(prevFirstPosition until firstPos)) {
                        for (pos in firstPos downTo prevFirstPosition + 1) {
                            val hour = hours[pos]
                            if (hour.uiDay != null && dayView.text != hour.uiDay) {
                                dayView.text = hour.uiDay
                                dateView.text = hour.uiDate
                                break
                            }
                        }
                    }
                } else if (dx < 0 && isHeader(firstPos)) {
                    if (hasHeader((firstPos + 1)..(firstPos + 3))) {
                        move(headerView, firstPos)
                        setDateText(firstPos)

                        // At the very start, with item 1 starting a day, the labels of item 0 are
                        // hidden and those of item 1 are shown.
                        if (firstPos == 0 && isHeader(1)) {
                            hideItem(0)
                            showItem(1)
                        }
                    } else {
                        fix(headerView)

                        hideItem(firstPos)
                    }
                } else if (dx < 0) {
                    // The next item starts a day, so the header gets out of the way and that item
                    // shows its own labels again.
                    if (isHeader(firstPos + 1)) {
                        hide(headerView)

                        showItem(firstPos + 1)
                    }

                    if (isHeader(firstPos + 3)) {
                        move(headerView, firstPos)
                        setDateText(firstPos)
                    } else if (!hasHeader(firstPos..firstPos + 3)) {
                        fix(headerView)
                    }
                }
            }

            prevFirstPosition = firstPos
        }
    }

    /**
     * Item `left` goes negative as the item scrolls off, so the header shifts left with it. If the
     * item is not laid out, the header is left unchanged.
     */
    private fun move(view: View, position: Int) {
        layoutManager.findViewByPosition(position)?.run {
            view.translationX = left.toFloat()
        }
    }

    private fun fix(view: View) {
        if (view.translationX != 0F) view.translationX = 0F
    }

    /**
     * Moves the header left by its own width so it sits just outside the left edge. Before layout
     * the width is 0, so the translation stays 0.
     */
    private fun hide(view: View) {
        val width = -view.width.toFloat()
        if (view.translationX != width) view.translationX = width
    }

    /**
     * INVISIBLE (in `hideItem`) keeps the views' space, so toggling between it and VISIBLE never
     * shifts the item layout.
     */
    private fun showItem(position: Int) {
        layoutManager.findViewByPosition(position)?.apply {
            findViewById<View>(R.id.hour_day).visibility = View.VISIBLE
            findViewById<View>(R.id.hour_date).visibility = View.VISIBLE
        }
    }

    private fun hideItem(position: Int) {
        layoutManager.findViewByPosition(position)?.apply {
            findViewById<View>(R.id.hour_day).visibility = View.INVISIBLE
            findViewById<View>(R.id.hour_date).visibility = View.INVISIBLE
        }
    }

    /**
     * Walks back from the position to 0 to find the nearest item with both a day and a date. If
     * there is none, the texts stay as they are.
     */
    private fun setDateText(position: Int) {
        for (pos in position downTo 0) {
            val hour = hours[pos]
            val day = hour.uiDay
            val date = hour.uiDate
            if (day != null && date != null) {
                dayView.text = day
                dateView.text = date
                break
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (!isInit) return

        log.d { "onDestroy()" }

        // RecyclerView throws IllegalStateException when asked to unregister an observer it does
        // not hold. That is the case when the adapter was null at setup or has been swapped since.
        try {
            recyclerView.adapter
                    ?.apply { unregisterAdapterDataObserver(adapterDataObserver) }
        } catch (e: Exception) {
            log.e { "onDestroy() - While unregister adapter observer. $e" }
        }

        recyclerView.apply { removeOnScrollListener(onScrollListener) }
    }
}
