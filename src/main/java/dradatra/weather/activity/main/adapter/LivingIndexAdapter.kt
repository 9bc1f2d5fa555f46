/*
 * Shows living-index rows, each with a day, a time and two state cells. A state is a pair of text
 * and background resource. Each holder looks up its views once, and onBindViewHolder fills the
 * state cells in order from the item's states list, clearing any cell that has no state.
 */
package dradatra.weather.activity.main.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dradatra.library.tools.getLayoutInflater
import dradatra.weather.R
import dradatra.weather.activity.main.LivingIndexFragment.Companion.setRestrictedHeightText
import dradatra.weather.database.weather.pojo.LivingIndexState
import dradatra.weather.util.autoTextSize

class LivingIndexAdapter : RecyclerView.Adapter<LivingIndexAdapter.LivingIndexViewHolder>() {
    class LivingIndexViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val day: TextView = itemView.findViewById(R.id.living_index_day)
        val time: TextView = itemView.findViewById(R.id.living_index_time)

        /**
         * The order of these ids sets which index in item.states each cell shows: state_1 shows
         * index 0, state_2 shows index 1.
         */
        val states = listOf(
            R.id.living_index_state_1,
            R.id.living_index_state_2
        ).map {
            itemView.findViewById<TextView>(it)
        }

        init {
            // Applied once per holder at creation, not on each bind, so recycled holders keep this
            // setup.
            autoTextSize(time, *states.toTypedArray())
        }
    }

    private val items = arrayListOf<LivingIndexState>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LivingIndexViewHolder {
        val context = parent.context
        val root = context.getLayoutInflater().inflate(R.layout.list_item_living_index, parent, false)
        return LivingIndexViewHolder(root)
    }

    override fun onBindViewHolder(holder: LivingIndexViewHolder, position: Int) {
        val item = items[position]
        holder.day.text = item.day
        holder.time.text = item.time
        holder.states.forEachIndexed { index, view ->
            val state = item.states.getOrNull(index)
            if (state != null) {
                view.setRestrictedHeightText(state.first)
                view.setBackgroundResource(state.second)
            } else {
                // Text and background are both cleared because a recycled holder may still show
                // the previous row's state.
                view.text = null
                view.background = null
            }
        }
    }

    override fun getItemCount() = items.size

    /**
     * Replaces the whole list with a copy of newItems and redraws every row.
     */
    fun setItems(newItems: List<LivingIndexState>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
