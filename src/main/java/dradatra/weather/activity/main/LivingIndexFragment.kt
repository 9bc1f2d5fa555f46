package dradatra.weather.activity.main

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import okhttp3.ConnectionPool
import dradatra.weather.R
import dradatra.weather.activity.main.adapter.WeekAdapter
import dradatra.weather.activity.main.tools.StickyHeader
import dradatra.weather.lab.MainAlertFragment
import dradatra.weather.util.autoTextSize
import dradatra.weather.util.doOnResumed
import dradatra.weather.viewmodel.FavoriteButtonViewModel
import dradatra.weather.viewmodel.LivingIndexViewModel

class LivingIndexFragment : Fragment(R.layout.fragment_living_index) {
    companion object {
        @JvmField
        var itemHeight = -1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireActivity()
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = WeekAdapter(1)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = manager
            setHasFixedSize(true)
            this.adapter = adapter
            itemAnimator = null
        }

        val dayAdapter = WeekAdapter(2)
        val pollenRecyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_pollen).apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            this.adapter = dayAdapter
            itemAnimator = null
        }

        val header2 = StickyHeader(this, recyclerView, view.findViewById<View>(R.id.living_index_sticky_header)!!,
            listOf(R.id.living_index_sticky_header), listOf(R.id.living_index_day),
            ConnectionPool(manager))
        // Keeps the sticky header in sync while the list scrolls, for as long as the view lives
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                header2.update()
            }
        }
        recyclerView.addOnScrollListener(scrollListener)
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                recyclerView.removeOnScrollListener(scrollListener)
            }
        })
        val header = view.findViewById<View>(R.id.living_index_group)

        val viewModel = ViewModelProvider(this)[LivingIndexViewModel::class.java]
        viewModel.livingIndexStates.observe(viewLifecycleOwner, Observer { states ->
            adapter.submitList(states)
            header.visibility = if (states.isNullOrEmpty()) View.GONE else View.VISIBLE
            header2.update()
        })
        viewModel.pollenStates.observe(viewLifecycleOwner, Observer { states ->
            dayAdapter.submitList(states)
            pollenRecyclerView.visibility = if (states.isNullOrEmpty()) View.GONE else View.VISIBLE
        })

        ViewModelProvider(context)[FavoriteButtonViewModel::class.java].currentId.observe(viewLifecycleOwner, Observer { viewModel.onCurrentIdChanged(it) })

        view.findViewById<View>(R.id.living_index_help_button).setOnClickListener { LivingIndexHelpDialog().show(childFragmentManager, null) }
        val title1 = view.findViewById<TextView>(R.id.living_index_title_1)
        val title2 = view.findViewById<TextView>(R.id.living_index_title_2)
        title1.setRestrictedHeightText(getString(R.string.air_retention_index).replace("지수", "\n지수"))
        title2.setRestrictedHeightText(getString(R.string.ultraviolet_index).replace("지수", "\n지수"))
        autoTextSize(title1, title2)
        doOnResumed(this) { MainAlertFragment.show(context, MainAlertFragmentOptions.EXPLORE_LIFE_WEATHER) }
    }
}
