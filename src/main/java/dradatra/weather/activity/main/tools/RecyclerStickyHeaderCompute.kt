/*
 * Answers the sticky header's position queries from the LinearLayoutManager that the RecyclerView
 * also uses, and passes the list's horizontal scroll distance on to a StickyHeader.
 * setOnScrollListener adds the forwarding listener and removes it when the given lifecycle is
 * destroyed.
 */
package dradatra.weather.activity.main.tools

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView 구현을 위한 StickyHeaderCompute 구현 클래스
 * 기능 분리를 위해 StickyHeader 와 최대한 분리한다.
 */
class RecyclerStickyHeaderCompute(

        /** Sticky Header 의 layoutManager / RecyclerView 에 적용된 layoutManager 와 동일하다. */
        private val layoutManager: LinearLayoutManager
) : StickyHeaderCompute {

    override fun findFirstVisibleItemPosition(): Int {
        return layoutManager.findFirstVisibleItemPosition()
    }

    override fun findLastVisibleItemPosition(): Int {
        return layoutManager.findLastVisibleItemPosition()
    }

    /**
     * findViewByPosition gives null for a position that has no attached view, such as one scrolled
     * off screen, so the left edge then falls back to 0.
     */
    override fun getItemViewLeft(position: Int): Int {
        val itemView = layoutManager.findViewByPosition(position)
        return itemView?.left ?: 0
    }

    fun setOnScrollListener(lifecycle: Lifecycle, recyclerView: RecyclerView, stickyHeader: StickyHeader) {

        val onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only dx is forwarded, so vertical scrolling never reaches the header.
                stickyHeader.onScrolled(dx)
            }
        }
        recyclerView.addOnScrollListener(onScrollListener)

        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // Removing the listener here drops the list's reference to the listener and,
                // through it, to stickyHeader once the owner is gone.
                recyclerView.removeOnScrollListener(onScrollListener)
            }
        })
    }
}
