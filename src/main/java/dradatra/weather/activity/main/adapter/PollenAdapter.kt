/*
 * Shows pollen data in a RecyclerView that mixes two row kinds: a header row of up to four day
 * labels, and state rows that each have a title and up to four state cells. Callers pass the whole
 * list to setItems, which replaces the contents and redraws every row. Each item's itemViewType
 * picks both the layout created in onCreateViewHolder and the private bind overload used in
 * onBindViewHolder, so an item's type value and its class must agree. Each holder looks up its
 * TextViews once and applies autoTextSize when it is constructed.
 */
package dradatra.weather.activity.main.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.annotation.MainThread
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import dradatra.library.base.ItemViewable
import dradatra.library.tools.getLayoutInflater
import dradatra.weather.R
import dradatra.weather.activity.main.LivingIndexFragment
import dradatra.weather.database.weather.pojo.PollenDay
import dradatra.weather.database.weather.pojo.PollenState
import dradatra.weather.util.autoTextSize

/**
 * 꽃가루 현황을 표시하는 리스트뷰의 adapter 또한 이를 위한 view holder 들
 */
internal class PollenAdapter : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Backing list, replaced as a whole by setItems; adapter positions index straight into it.
     */
    private val items = mutableListOf<ItemViewable>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = { res: Int ->
            parent.context.getLayoutInflater().inflate(res, parent, false)
        }

        // Any view type other than the two companion constants throws here, so every item given to
        // setItems must report one of them.
        return when (viewType) {
            VIEW_TYPE_DAY -> PollenDayViewHolder(layoutInflater(R.layout.list_item_living_index_pollen_day))
            VIEW_TYPE_STATE -> PollenViewHolder(layoutInflater(R.layout.list_item_living_index_pollen))
            else -> throw IllegalStateException("Wrong view type.")
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        // The item's own type drives both casts, so an item whose type does not match its class
        // throws ClassCastException; other type values leave the holder unbound.
        when (item.itemViewType) {
            VIEW_TYPE_DAY -> onBindViewHolder(holder as PollenDayViewHolder, item as PollenDay)
            VIEW_TYPE_STATE -> onBindViewHolder(holder as PollenViewHolder, item as PollenState)
        }
    }

    private fun onBindViewHolder(holder: PollenDayViewHolder, day: PollenDay) {
        // Missing slots get null text and are hidden; for example, a PollenDay with three days
        // shows three labels and hides the fourth.
        holder.days.forEachIndexed { index, textView ->
            val dayText = day.days.getOrNull(index)
            textView.text = dayText
            textView.visibility = if (dayText != null) View.VISIBLE else View.GONE
        }
    }

    private fun onBindViewHolder(holder: PollenViewHolder, state: PollenState) {
        // setRestrictedHeightText is reached through LivingIndexFragment's companion scope, so it
        // can only be called inside this with block.
        with(LivingIndexFragment) {
            holder.title.setRestrictedHeightText(state.title)
        }

        val lastIndex = holder.states.lastIndex
        // Each cell takes a pair of text and background resources; a missing pair clears both, so
        // a recycled holder shows no stale state.
        holder.states.forEachIndexed { index, textView ->
            state.states.getOrNull(index)?.let {
                textView.setText(it.first)
                textView.setBackgroundResource(it.second)
            } ?: run {
                textView.text = null
                textView.background = null
            }

            // The fourth cell is hidden when isValidDays is true and shown otherwise, whether or
            // not it received a state.
            if (index == lastIndex) {
                textView.visibility = if (state.isValidDays) View.GONE else View.VISIBLE
            }
        }
    }

    @MainThread
    override fun getItemCount(): Int = items.size

    @MainThread
    override fun getItemViewType(position: Int): Int = items[position].itemViewType

    @MainThread
    fun setItems(newItems: List<ItemViewable>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    companion object {
        // values of ItemViewable.itemViewType for each item kind
        private const val VIEW_TYPE_DAY = 0
        private const val VIEW_TYPE_STATE = 1
    }

    private class PollenDayViewHolder(view: View) : ViewHolder(view) {
        val days = listOf(
                R.id.living_index_pollen_day_1,
                R.id.living_index_pollen_day_2,
                R.id.living_index_pollen_day_3,
                R.id.living_index_pollen_day_4)
                .map { view.findViewById<TextView>(it) }

        init {
            autoTextSize(*days.toTypedArray())
        }
    }

    private class PollenViewHolder(view: View) : ViewHolder(view) {
        val title = view.findViewById<TextView>(R.id.living_index_pollen_title)
        val states = listOf(
                R.id.living_index_pollen_state_1,
                R.id.living_index_pollen_state_2,
                R.id.living_index_pollen_state_3,
                R.id.living_index_pollen_state_4)
                .map { view.findViewById<TextView>(it) }

        init {
            autoTextSize(title, *states.toTypedArray())
        }
    }
}
