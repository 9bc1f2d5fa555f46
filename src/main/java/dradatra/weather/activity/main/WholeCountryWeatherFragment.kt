/*
 * Shows current weather for twenty cities in a fixed grid, filled by position from the shared
 * WeatherViewModel's wholeCountries list. onViewCreated caches each cell's name, icon and
 * temperature views, then observes the list. For each new list, AnimationArbiter either lets it
 * apply at once or has the icons fade out, get replaced, and fade back in.
 */
package dradatra.weather.activity.main

import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import dradatra.library.tools.Log
import dradatra.weather.R
import dradatra.weather.activity.main.tools.AnimationArbiter
import dradatra.weather.database.weather.WholeCountry
import dradatra.weather.tools.analytics.FirebaseScreenTracker
import dradatra.weather.update.WeatherUpdateWorker
import dradatra.weather.viewmodel.WeatherViewModel

class WholeCountryWeatherFragment : Fragment(R.layout.fragment_whole_country_weather) {

    /**
     * Holds one cell's three child views so they are looked up once, not on every update.
     */
    data class ItemView(val name: TextView, val icon: ImageView, val temperature: TextView)

    val log = Log("WholeCountryWeatherFragment")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 순서 중요
        val resIds = intArrayOf(
            R.id.whole_country_incheon,   // 0
            R.id.whole_country_seoul,     // 1
            R.id.whole_country_chuncheon, // 2
            R.id.whole_country_gangneung, // 3
            R.id.whole_country_ulleung,   // 4
            R.id.whole_country_hongseong, // 5
            R.id.whole_country_suwon,     // 6
            R.id.whole_country_chongju,   // 7
            R.id.whole_country_andong,    // 8
            R.id.whole_country_pohang,    // 9
            R.id.whole_country_jeonju,    // 10
            R.id.whole_country_daejeon,   // 11
            R.id.whole_country_daegu,     // 12
            R.id.whole_country_ulsan,     // 13
            R.id.whole_country_mokpo,     // 14
            R.id.whole_country_gwangju,   // 15
            R.id.whole_country_yeosu,     // 16
            R.id.whole_country_changwon,  // 17
            R.id.whole_country_busan,     // 18
            R.id.whole_country_jeju,      // 19
        )
        /**
         * The index in itemViews equals the index in resIds, and updateUi pairs it with the same
         * index in wholeCountries, so the id order must match the list's city order.
         */
        val itemViews = ArrayList<ItemView>()
        for (resId in resIds) {
            // Every cell reuses the same child ids, so the children are found inside node rather
            // than in the whole view.
            val node = view.findViewById<View>(resId)
            itemViews.add(
                ItemView(
                    node.findViewById(R.id.whole_country_name),
                    node.findViewById(R.id.whole_country_icon),
                    node.findViewById(R.id.whole_country_temperature),
                )
            )
        }
        val activity = requireActivity()
        val animationArbiter = AnimationArbiter(
            activity,
            viewLifecycleOwner,
            *arrayOf(
                "WeatherUpdateWorker",
                WeatherUpdateWorker.ONE_TIME_WORK_NAME,
            )
        )
        ViewModelProvider(activity)[WeatherViewModel::class.java].wholeCountries.observe(viewLifecycleOwner) { wholeCountries ->
            // While an update runs, the new values wait for it to end and then fade in.
            val animate = {
                val interpolator = AccelerateInterpolator()
                val lastItemView = itemViews.last()
                for (itemView in itemViews) {
                    // fade the icons out, refresh once the last one has faded, then fade them back in
                    itemView.icon.animate().alpha(0f).setDuration(700).setInterpolator(interpolator).withEndAction {
                        // All fades start in the same loop with equal 700 ms durations, so only
                        // the last item's end action refreshes the grid. This runs updateUi once
                        // instead of twenty times.
                        if (lastItemView == itemView) {
                            updateUi(itemViews, wholeCountries)
                        }
                        itemView.icon.animate().alpha(1f).setDuration(700).setInterpolator(interpolator)
                    }
                }
            }
            // If the arbiter returns true, the list is applied right away with no fade. Otherwise
            // it is left to the animate lambda passed in.
            if (animationArbiter.allowChangeImmediately { animate() }) updateUi(itemViews, wholeCountries)
        }
        FirebaseScreenTracker.register(this, "WholeCountryWeather")
    }

    fun updateUi(views: ArrayList<ItemView>, wholeCountries: List<WholeCountry>) {
        for (i in views.indices) {
            // If the list is short, the extra cells keep their old content. With 18 entries, cells
            // 18 and 19 (Busan, Jeju) stay unchanged. Extra entries past 20 are ignored.
            val wholeCountry = wholeCountries.getOrNull(i) ?: continue
            val view = views[i]
            view.name.text = wholeCountry.name
            view.icon.setImageBitmap(wholeCountry.uiIcon)
            view.temperature.text = wholeCountry.uiTemperature
        }
    }
}
