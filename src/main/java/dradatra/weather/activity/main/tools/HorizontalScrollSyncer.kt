/*
 * Keeps other views scrolled horizontally with a primary RecyclerView. From API 31 (S), the
 * primary must be a TouchSyncRecyclerView that receives the followers. A clickable strip is laid
 * over the scrollbar area, and after each scroll every follower is moved to the primary's absolute
 * offset. Below S, each scroll delta is replayed on the followers with scrollBy. Every
 * RecyclerView scroll listener added here is removed when the given lifecycle is destroyed.
 */
package dradatra.weather.activity.main.tools

import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dradatra.weather.R
import dradatra.weather.view.TouchSyncRecyclerView
import kotlin.math.abs

object HorizontalScrollSyncer {
    /**
     * Chooses the sync strategy by API level. A call with a single HorizontalScrollView resolves
     * to the more specific overload below, not to this vararg one.
     */
    fun set(lifecycle: Lifecycle, primaryView: RecyclerView, vararg otherViews: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            withTouchEvent(lifecycle, primaryView, *otherViews)
        } else {
            withScrollListener(lifecycle, primaryView, *otherViews)
        }
    }

    /**
     * Only one of the two scrollbars is hidden: the primary's on S and above, the follower's below
     * S.
     */
    fun set(lifecycle: Lifecycle, primaryView: RecyclerView, otherView: HorizontalScrollView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            primaryView.isHorizontalScrollBarEnabled = false
            withTouchEvent(lifecycle, primaryView, otherView)
        } else {
            otherView.isHorizontalScrollBarEnabled = false
            withScrollListener(lifecycle, primaryView, otherView)
        }
    }

    private fun withTouchEvent(
        lifecycle: Lifecycle,
        view: RecyclerView,
        vararg views: View,
    ) {
        // Throws ClassCastException unless the primary is a TouchSyncRecyclerView, and the parent
        // cast requires a ConstraintLayout.
        val v = view as TouchSyncRecyclerView
        v.addSyncViews(*views)

        val parent = v.parent as ConstraintLayout
        // Being clickable, the cover consumes touches on the scrollbar strip, so they do not reach
        // the list beneath it.
        val coverView = View(v.context).apply {
            id = R.id.scrollbar_cover
            isClickable = true
        }
        parent.addView(coverView)

        // Pins the cover to the primary's bottom edge across its full width, with a height equal
        // to the scrollbar size.
        val constraintSet = ConstraintSet().apply {
            connect(coverView.id, ConstraintSet.START, v.id, ConstraintSet.START)
            connect(coverView.id, ConstraintSet.END, v.id, ConstraintSet.END)
            connect(coverView.id, ConstraintSet.BOTTOM, v.id, ConstraintSet.BOTTOM)
            constrainWidth(coverView.id, ConstraintSet.MATCH_CONSTRAINT)
            constrainHeight(coverView.id, v.scrollBarSize)
        }
        constraintSet.applyTo(parent)

        // Followers are set to the primary's absolute offset, not shifted by dx, and a 2px
        // tolerance skips views that are already aligned: with offset 300, a follower at 299 is
        // left alone and one at 250 is moved. A RecyclerView follower must use a
        // LinearLayoutManager; item 0 is placed at minus the offset.
        setOnScrolledListener(view, lifecycle) { _, _, _ ->
            val scrollOffset = getScrollOffset(view)
            views.forEach {
                when (it) {
                    is RecyclerView -> if (abs(scrollOffset - getScrollOffset(it)) > 2) {
                        (it.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, -scrollOffset)
                    }
                    is HorizontalScrollView -> if (abs(scrollOffset - it.scrollX) > 2) {
                        it.scrollTo(scrollOffset, 0)
                    }
                }
            }
        }

        // Follower scroll views also get clamped so they cannot scroll past either end of their
        // content.
        views.filterIsInstance<HorizontalScrollView>().forEach {
            it.setOnScrollChangeListener { _, scrollX: Int, _, _, _ ->
                preventAbnormalOverScroll(it, scrollX)
            }
        }
    }

    /**
     * Single scroll-view variant: the touch strip uses FrameLayout params gravitated to the bottom
     * of the primary's parent, and it spans that parent's full width.
     */
    private fun withTouchEvent(
        lifecycle: Lifecycle,
        view: RecyclerView,
        view1: HorizontalScrollView,
    ) {
        val v = view as TouchSyncRecyclerView
        v.addSyncViews(view1)

        val touchTransmittableView = View(view.context).apply {
            isClickable = true
        }
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, v.scrollBarSize, Gravity.BOTTOM
        )
        (view.parent as ViewGroup).addView(touchTransmittableView, layoutParams)

        // Syncing runs on both sides, so drift caused by scrolling the HorizontalScrollView
        // directly is pulled back to the RecyclerView's offset.
        setOnScrolledListener(view, lifecycle) { _, _, _ ->
            withTouchEventSync(view, view1)
        }
        view1.setOnScrollChangeListener { _, scrollX: Int, _, _, _ ->
            withTouchEventSync(view, view1)
            preventAbnormalOverScroll(view1, scrollX)
        }
    }

    /**
     * Makes the follower match the RecyclerView's offset, using the same 2px tolerance as the
     * multi-view path.
     */
    private fun withTouchEventSync(view: RecyclerView, view1: HorizontalScrollView) {
        val recyclerViewScrollOffset = getScrollOffset(view)
        if (abs(recyclerViewScrollOffset - view1.scrollX) > 2) {
            view1.scrollTo(recyclerViewScrollOffset, /* scrollY = */ 0)
        }
    }

    /**
     * Clamps scrollX into 0..scrollMax, where scrollMax is the first child's width minus the
     * view's width. It is computed lazily, only when scrollX is not negative. For example, with a
     * 1200px child in a 400px view the maximum is 800, so scrollX 820 is reset to 800. The view
     * must have at least one child.
     */
    private fun preventAbnormalOverScroll(view: HorizontalScrollView, scrollX: Int) {
        val scrollMax: Int by lazy(LazyThreadSafetyMode.NONE) { view.getChildAt(0).width - view.width }
        if (scrollX < 0) {
            view.scrollTo(0, 0)
        } else if (scrollX > scrollMax) {
            view.scrollTo(scrollMax, 0)
        }
    }

    /**
     * Because deltas are replayed rather than absolute positions, followers stay aligned only if
     * they start at the same position as the primary. Over-scroll is turned off so edge effects do
     * not play on the followers.
     */
    private fun withScrollListener(
        lifecycle: Lifecycle,
        view: RecyclerView,
        vararg views: View,
    ) {
        views.forEach { it.overScrollMode = View.OVER_SCROLL_NEVER }
        setOnScrolledListener(view, lifecycle) { _, dx, dy ->
            views.forEach { it.scrollBy(dx, dy) }
        }
    }

    /**
     * Returns the horizontal pixel offset as estimated by the RecyclerView's layout manager.
     */
    private fun getScrollOffset(view: RecyclerView) = view.computeHorizontalScrollOffset()

    /**
     * Adapts the lambda to an OnScrollListener and ties its removal to the lifecycle's ON_DESTROY.
     */
    private fun setOnScrolledListener(
        view: RecyclerView,
        lifecycle: Lifecycle,
        function: (RecyclerView, Int, Int) -> Unit,
    ) {
        val onScrolledEvent = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                function.invoke(recyclerView, dx, dy)
            }
        }
        view.addOnScrollListener(onScrolledEvent)
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                view.removeOnScrollListener(onScrolledEvent)
            }
        })
    }
}
