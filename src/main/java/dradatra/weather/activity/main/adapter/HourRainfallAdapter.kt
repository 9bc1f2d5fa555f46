/*
 * Shows rainfall figures per hour in a RecyclerView, with spacer cells half an hour item wide and
 * cells that can span two hours. setItems replaces the list and forces a full rebind. Each item
 * must implement ItemViewable so getItemViewType picks site, normal or merge. Non-site items must
 * be HourRainfall, whose figure is the only data bound.
 */
package dradatra.weather.activity.main.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dradatra.library.base.ItemViewable
import dradatra.library.tools.getLayoutInflater
import dradatra.weather.R
import dradatra.weather.database.weather.pojo.HourRainfall
import dradatra.weather.util.autoTextSize

class HourRainfallAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        const val VIEW_TYPE_SITE = 0

        const val VIEW_TYPE_NORMAL = 1

        const val VIEW_TYPE_MERGE = 2
        
    }

    private val items = ArrayList<Any>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            VIEW_TYPE_SITE -> {
                // The spacer is half an hour item wide, so a 60px hour_item_width gives a 30px
                // spacer.
                val width = parent.context.resources
                        .getDimensionPixelSize(R.dimen.hour_item_width) / 2
                val spacing = View(parent.context)
                spacing.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                holder = SpacingViewHolder(spacing)
            }
            else -> {
                // Merged items are as wide as the number of hours they cover
                val span = when (viewType) {
                    VIEW_TYPE_NORMAL -> 1
                    VIEW_TYPE_MERGE -> 2
                    else -> throw IllegalStateException("Wrong view type.")
                }
                val view = parent.context.getLayoutInflater()
                        .inflate(R.layout.list_item_hour_rainfall, parent, false)
                val params = view.layoutParams
                // A 60px layout width stays 60px for normal items and becomes 120px for merged
                // ones; this needs the layout to declare a fixed pixel width.
                params.width *= span
                view.layoutParams = params
                holder = RainfallViewHolder(view)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // Spacer cells carry no data, so there is nothing to bind.
            VIEW_TYPE_SITE -> {
            }
            else -> {
                (holder as RainfallViewHolder).rainfall.text = (items[position] as HourRainfall)
                        .figure
            }
        }
    }

    override fun getItemCount() = items.size

    /**
     * An item that does not implement ItemViewable fails here with a ClassCastException.
     */
    override fun getItemViewType(position: Int) = (items[position] as ItemViewable).getItemViewType()

    fun setItems(newItems: List<Any>) {
        items.clear()
        items.addAll(newItems)
        // Every row is redrawn, because no diff of old and new items is made.
        notifyDataSetChanged()
    }

    private class SpacingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class RainfallViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rainfall = itemView.findViewById<TextView>(R.id.hour_rainfall)

        init {
            autoTextSize(rainfall)
        }
        
    }
    
}
