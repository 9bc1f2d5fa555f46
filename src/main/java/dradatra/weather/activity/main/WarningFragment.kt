/*
 * Shows weather warnings as a vertical list in the fragment's root RecyclerView, fed from the
 * activity-scoped WeatherViewModel's warnings. The adapter gets a callback that scrolls a given
 * position to the top of the list. The bottom padding is raised to the pager indicator height.
 */
package dradatra.weather.activity.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dradatra.library.tools.Log
import dradatra.weather.R
import dradatra.weather.activity.main.adapter.WarningAdapter
import dradatra.weather.tools.analytics.FirebaseScreenTracker
import dradatra.weather.viewmodel.WeatherViewModel

class WarningFragment : Fragment(R.layout.fragment_recycler_view) {
    val log = Log("WarningFragment")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireActivity()
        view as RecyclerView
        val manager = LinearLayoutManager(context)
        // The scroll is posted to the view so it runs after pending layout, and is skipped when
        // the activity is finishing; offset 0 puts the item's top at the list's top edge.
        val adapter = WarningAdapter { position ->
            if (!context.isFinishing) view.post { manager.scrollToPositionWithOffset(position, 0) }
        }
        view.layoutManager = manager
        view.adapter = adapter
        val bottom = context.resources.getDimensionPixelSize(R.dimen.view_pager_indicator_height)
        // Start, top and end padding keep their layout values; only the bottom is replaced.
        view.setPaddingRelative(view.paddingStart, view.paddingTop, view.paddingEnd, bottom)

        ViewModelProvider(context)[WeatherViewModel::class.java].warnings.observe(viewLifecycleOwner, Observer { adapter.setItems(it) })

        FirebaseScreenTracker.register(this, "Warning")
    }
}
