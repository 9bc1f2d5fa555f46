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
import dradatra.weather.update.WarningUpdateWorker
import dradatra.weather.util.TimeChecker
import dradatra.weather.util.doOnResumed
import dradatra.weather.viewmodel.WeatherViewModel

class WarningFragment : Fragment(R.layout.fragment_recycler_view) {
    val log = Log("WarningFragment")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireActivity()
        view as RecyclerView
        val manager = LinearLayoutManager(context)
        val adapter = WarningAdapter { position ->
            if (!context.isFinishing) view.post { manager.scrollToPositionWithOffset(position, 0) }
        }
        view.layoutManager = manager
        view.adapter = adapter
        val bottom = context.resources.getDimensionPixelSize(R.dimen.view_pager_indicator_height)
        view.setPaddingRelative(view.paddingStart, view.paddingTop, view.paddingEnd, bottom)

        ViewModelProvider(context)[WeatherViewModel::class.java].warnings.observe(viewLifecycleOwner, Observer { adapter.setItems(it) })

        // On resume the warnings are fetched again when none are stored or they are over an hour old.
        doOnResumed { if (TimeChecker.shouldUpdateWarning(context)) WarningUpdateWorker.beginUnique(context) }

        FirebaseScreenTracker.register(this, "Warning")
    }
}
