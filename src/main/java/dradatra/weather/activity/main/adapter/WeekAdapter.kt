/*
 * Fills a RecyclerView from a mixed list of weekly forecast entries, and each entry picks its row
 * layout through its itemViewType. View type -1 inflates a divider, 0 a row with separate morning
 * and afternoon icons and states, and 1 a row with a single icon. onBindViewHolder reads the view
 * type again and casts both the holder and the item to match it, so type 0 must be a WeekAmPm and
 * type 1 must be a Week. Icon bitmaps come from WeatherIcon.getInstance for the holder's context.
 */
package dradatra.weather.activity.main.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import dradatra.library.base.ItemViewable
import dradatra.library.tools.getLayoutInflater
import dradatra.weather.R
import dradatra.weather.database.weather.Week
import dradatra.weather.database.weather.pojo.WeekAmPm
import dradatra.weather.tools.image.WeatherIcon
import dradatra.weather.util.autoTextSize

/**
 * The weekly forecast rows. The living index and pollen lists have their own adapters
 * (LivingIndexAdapter, PollenAdapter).
 */
class WeekAdapter : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Holds dividers, WeekAmPm and Week entries in display order; the RecyclerView does not see
     * edits to this list until it is notified.
     */
    val items: ArrayList<Any> = ArrayList()

    override fun getItemCount(): Int = items.size

    // Items must implement ItemViewable, or this cast throws.
    override fun getItemViewType(position: Int): Int = (items[position] as ItemViewable).itemViewType

    /**
     * Any view type other than -1, 0 or 1 throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
        -1 -> SpacingViewHolder(parent.context.getLayoutInflater().inflate(R.layout.list_item_week_divider, parent, false))
        0 -> WeekAmPmViewHolder(parent.context.getLayoutInflater().inflate(R.layout.list_item_week_am_pm, parent, false))
        1 -> WeekViewHolder(parent.context.getLayoutInflater().inflate(R.layout.list_item_week, parent, false))
        else -> throw IllegalArgumentException("Wrong view type.")
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val icons = WeatherIcon.getInstance(holder.itemView.context)
        // Type -1 falls to the empty else branch, so divider rows bind nothing.
        when (getItemViewType(position)) {
            0 -> {
                // Throws ClassCastException if the item's view type does not agree with its class.
                val viewHolder = holder as WeekAmPmViewHolder
                (items[position] as WeekAmPm).let {
                    viewHolder.date.text = it.uiDate
                    viewHolder.iconAm.setImageBitmap(icons[it.weatherConditionsAm, true])
                    viewHolder.iconPm.setImageBitmap(icons[it.weatherConditionsPm, true])
                    viewHolder.stateAm.text = it.stateAm
                    viewHolder.statePm.text = it.statePm
                }
            }
            1 -> {
                val viewHolder = holder as WeekViewHolder
                (items[position] as Week).let {
                    viewHolder.date.text = it.uiDate
                    viewHolder.icon.setImageBitmap(icons[it.weatherConditions, true])
                    viewHolder.state.text = it.state
                }
            }
            else -> {}
        }
    }

    class SpacingViewHolder(view: View) : ViewHolder(view)

    class WeekViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.week_date)
        val icon: ImageView = view.findViewById(R.id.week_icon)
        val state: TextView = view.findViewById(R.id.week_state)

        init {
            // autoTextSize runs once per holder at creation, not on every bind.
            autoTextSize(date, state)
        }
    }

    class WeekAmPmViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.week_date)
        val iconAm: ImageView = view.findViewById(R.id.week_icon_am)
        val iconPm: ImageView = view.findViewById(R.id.week_icon_pm)
        val stateAm: TextView = view.findViewById(R.id.week_state_am)
        val statePm: TextView = view.findViewById(R.id.week_state_pm)

        init {
            // The AM and PM label views are sized here but not kept as fields, because
            // onBindViewHolder never writes them.
            autoTextSize(date, view.findViewById<TextView>(R.id.week_am), view.findViewById<TextView>(R.id.week_pm), stateAm, statePm)
        }
    }
}
