/*
 * Shows a five-page ViewPager2 with a linked tab strip and moves to whatever page
 * EventViewModel.WholeCountryPage emits.
 */
package dradatra.weather.activity.main

import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.viewmodel.EventViewModel

class WholeCountryFragment: Fragment(R.layout.fragment_view_pager) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        MainActivity.ViewPagerAdapter(this, listOf(0, 1, 2, 3, 4)).run {
            val pager = view.findViewById<ViewPager2>(R.id.view_pager).apply {
                adapter = this@run
                // Keeps up to bottomButtons.size pages on each side of the current one alive off
                // screen.
                offscreenPageLimit = this@run.bottomButtons.size
                clipToOutline = true
            }
            // The tab configuration lambda sets nothing, so tabs get no text or icons from here.
            TabLayoutMediator(view.findViewById<TabLayout>(R.id.tab_layout), pager) { _, _ -> }.attach()

            val activity = requireActivity()
            // Scrolling is smooth only when moving to a lower position: from page 3 to 1 it
            // animates, from 0 to 4 it jumps.
            activity.viewModels<EventViewModel.WholeCountryPage>().value.page.observe(
                viewLifecycleOwner,
                Observer { position ->
                    pager.setCurrentItem(position, pager.currentItem > position)
                }
            )
        }

    }

}
