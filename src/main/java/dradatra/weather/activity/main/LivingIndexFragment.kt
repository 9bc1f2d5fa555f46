/*
 * Shows living index states in a horizontal list and pollen states in a vertical list, with a
 * StickyHeader tied to the horizontal list. onViewCreated wires both lists, keeps header2 in step
 * with scrolling, and observes a fragment-scoped LivingIndexViewModel. Each living index update
 * refills the adapter, rebuilds header2's texts from the states' days and refreshes the header.
 * The activity's current favorite id is pushed into that view model. The companion helper sets
 * title text, adding a per-line height span on newer Android versions when the text has several
 * lines.
 */
package dradatra.weather.activity.main

import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.LineHeightSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dradatra.weather.R
import dradatra.weather.activity.main.adapter.LivingIndexAdapter
import dradatra.weather.activity.main.adapter.PollenAdapter
import dradatra.weather.activity.main.dialog.LivingIndexHelpDialogFragment
import dradatra.weather.activity.main.tools.RecyclerStickyHeaderCompute
import dradatra.weather.activity.main.tools.StickyHeader
import dradatra.weather.util.autoTextSize
import dradatra.weather.viewmodel.FavoriteButtonViewModel
import dradatra.weather.viewmodel.LivingIndexViewModel

class LivingIndexFragment : Fragment(R.layout.fragment_living_index) {
    companion object {
        @JvmField
        var itemHeight = -1

        // On Android 14+ multi-line text gets a line height that fits the item height
        @JvmStatic
        fun TextView.setRestrictedHeightText(text: String) {
            // The split runs only when the version check passes, because `||` stops early. NONE
            // skips locking, which is fine for a view's text.
            val lines = lazy(LazyThreadSafetyMode.NONE) {
                text.split("\n").size
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || lines.value <= 1) {
                this.setText(text)
                return
            }

            // -1 marks that the height has not been read yet. The dimension is then looked up once
            // and cached for later calls.
            if (itemHeight == -1) {
                itemHeight =
                    resources.getDimensionPixelSize(R.dimen.living_index_item_height)
            }

            val styledString = SpannableString(text).apply {
                // The integer division happens before the 0.95 factor. For example, a height of
                // 100 px with 3 lines gives 33, then 31.35, then 31 px per line.
                setSpan(
                    LineHeightSpan.Standard(
                        ((itemHeight / lines.value) * 0.95).toInt()
                    ),
                    0,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            this.setText(styledString)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireActivity()
        // Horizontal and not reversed, so position 0 is at the start edge.
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = LivingIndexAdapter()
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = manager
            // Tells the RecyclerView that adapter changes don't alter its own size, so it can skip
            // re-measuring itself on updates.
            setHasFixedSize(true)
            this.adapter = adapter
            // With no item animator, setItems changes show at once without change animations.
            itemAnimator = null
        }

        val dayAdapter = PollenAdapter()
        val pollenRecyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_pollen).apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            this.adapter = dayAdapter
            itemAnimator = null
        }

        // header2 is built on the same LinearLayoutManager as the list, wrapped in
        // RecyclerStickyHeaderCompute, so it works from the list's own positions.
        val header2 = StickyHeader(this, recyclerView, view.findViewById<View>(R.id.living_index_sticky_header)!!,
            listOf(R.id.living_index_sticky_header), listOf(R.id.living_index_day),
            RecyclerStickyHeaderCompute(manager))
        // Keeps the sticky header in sync while the list scrolls, for as long as the view lives
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                header2.onScrolled(dx)
            }
        }
        recyclerView.addOnScrollListener(scrollListener)
        // The listener holds header2, so it is removed when the view's lifecycle is destroyed
        // rather than left on the RecyclerView.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                recyclerView.removeOnScrollListener(scrollListener)
            }
        })
        // The whole living index group is hidden whenever the state list is null or empty.
        val header = view.findViewById<View>(R.id.living_index_group)

        // Scoped to this fragment, unlike the activity-scoped FavoriteButtonViewModel it is fed
        // from below.
        val viewModel = ViewModelProvider(this)[LivingIndexViewModel::class.java]
        viewModel.livingIndexStates.observe(viewLifecycleOwner, Observer { states ->
            adapter.setItems(states)
            header.visibility = if (states.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The first row of each day carries the day text the header shows.
            header2.headerTexts.run {
                clear()
                // One entry per state keeps indices aligned with adapter positions: a one-item
                // list holding the day, or null for a state with no day.
                addAll(states.map { state -> state.day?.let { listOf(it) } })
            }
            // A call with dx 0 makes header2 pick up the new texts without waiting for a scroll
            // event.
            header2.onScrolled(0)
        })
        viewModel.pollenStates.observe(viewLifecycleOwner, Observer { states ->
            dayAdapter.setItems(states)
            // The pollen list is hidden when there are no pollen states, independent of the living
            // index group.
            pollenRecyclerView.visibility = if (states.isNullOrEmpty()) View.GONE else View.VISIBLE
        })

        // Each id from the activity-wide FavoriteButtonViewModel is copied into this fragment's
        // view model, so its favoriteId follows the activity's current selection.
        ViewModelProvider(context)[FavoriteButtonViewModel::class.java].currentId.observe(viewLifecycleOwner, Observer { viewModel.favoriteId.value = it })

        // The help dialog is shown in the child fragment manager with no tag.
        view.findViewById<View>(R.id.living_index_help_button).setOnClickListener { LivingIndexHelpDialogFragment().show(childFragmentManager, null) }
        val title1 = view.findViewById<TextView>(R.id.living_index_title_1)
        val title2 = view.findViewById<TextView>(R.id.living_index_title_2)
        // Inserting a line break before each "지수" gives the title two lines, so the height span
        // applies; a title without that word stays one line and is set plainly.
        title1.setRestrictedHeightText(getString(R.string.air_retention_index).replace("지수", "\n지수"))
        title2.setRestrictedHeightText(getString(R.string.ultraviolet_index).replace("지수", "\n지수"))
        // Called after both titles hold their text.
        autoTextSize(title1, title2)
    }
}
