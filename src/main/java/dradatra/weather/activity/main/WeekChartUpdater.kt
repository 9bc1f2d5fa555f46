/*
 * Refills the week list adapter and redraws the minimum and maximum temperature charts from one
 * snapshot of rows. The class is a zero-argument function, so it can be handed off and run later.
 * On invoke it swaps the adapter's items, then turns only Week and WeekAmPm rows into chart
 * entries and sizes both charts to the summed pixel width of all rows.
 */
package dradatra.weather.activity.main

import com.github.mikephil.charting.data.Entry

import dradatra.library.base.ItemViewable
import dradatra.weather.activity.main.adapter.WeekAdapter
import dradatra.weather.activity.main.tools.Chart
import dradatra.weather.database.weather.Week
import dradatra.weather.database.weather.pojo.WeekAmPm

internal class WeekChartUpdater(
    private val fragment: WeekFragment,
    private val adapter: WeekAdapter,
    private val list: List<ItemViewable>,
    private val chartMin: Chart,
    private val chartMax: Chart
): () -> Unit {
    override fun invoke() {
        // The adapter is refilled before the empty check below, so the list still updates when no
        // row carries temperatures.
        adapter.items.run {
            clear()
            addAll(list)

            adapter.notifyDataSetChanged()
        }

        // min
        list.mapIndexedNotNull { index, item ->
            when (item) {
                is Week -> Entry(index.toFloat(), item.temperatureMin.toFloat())
                is WeekAmPm -> Entry(index.toFloat(), item.temperatureMin.toFloat())
                else -> null
            }
        }.run {
            // No rows yet (a favorite before its first update): the charts have nothing to scale to.
            if (isEmpty()) return

            // max
            val maxes = list.mapIndexedNotNull { index, item ->
                when (item) {
                    is Week -> Entry(index.toFloat(), item.temperatureMax.toFloat())
                    is WeekAmPm -> Entry(index.toFloat(), item.temperatureMax.toFloat())
                    else -> null
                }
            }

            // divider items (view type -1) are narrower than regular items
            val containerWidth = list.fold(0) { others, item ->
                others + if (item.getItemViewType() == -1) fragment.dividerWidth else fragment.itemWidth
            }

            chartMax.draw(containerWidth, maxes, animationEnded = true)
            chartMin.draw(containerWidth, this, animationEnded = false)
        }
    }
}
