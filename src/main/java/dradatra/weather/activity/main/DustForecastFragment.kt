/*
 * Shows dust forecasts as a vertical list in the fragment's root RecyclerView. onViewCreated
 * attaches a DustForecastAdapter and raises the bottom padding to the pager indicator height. It
 * then feeds the adapter from the activity-scoped DustViewModel's dustForecasts and registers the
 * screen with FirebaseScreenTracker.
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
import dradatra.weather.activity.main.adapter.DustForecastAdapter
import dradatra.weather.tools.analytics.FirebaseScreenTracker
import dradatra.weather.viewmodel.DustViewModel

class DustForecastFragment : Fragment(R.layout.fragment_recycler_view) {
    val log = Log("DustForecastFragment")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireActivity()
        val adapter = DustForecastAdapter(this)
        // The cast assumes the layout's root is the RecyclerView; any other root type throws
        // ClassCastException here.
        view as RecyclerView
        view.layoutManager = LinearLayoutManager(context)
        view.adapter = adapter
        val bottom = context.resources.getDimensionPixelSize(R.dimen.view_pager_indicator_height)
        // Start, top and end padding keep their layout values; only the bottom is replaced.
        view.setPaddingRelative(view.paddingStart, view.paddingTop, view.paddingEnd, bottom)

        // Keyed to the activity, so fragments of the same activity share one DustViewModel;
        // observing with viewLifecycleOwner stops delivery once this view is destroyed.
        ViewModelProvider(context)[DustViewModel::class.java].dustForecasts.observe(
            viewLifecycleOwner, Observer { adapter.setItems(it) }
        )

        FirebaseScreenTracker.register(this, "DustForecast")
    }
}
