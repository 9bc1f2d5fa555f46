package dradatra.weather.activity.main.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import kotlin.collections.getOrNull
import dradatra.library.base.ItemViewable
import dradatra.library.tools.layoutInflater
import dradatra.weather.R
import dradatra.weather.activity.alarm.AlarmAdapter.SpacingViewHolder
import dradatra.weather.database.weather.Week
import dradatra.weather.database.weather.pojo.LivingIndexState
import dradatra.weather.database.weather.pojo.PollenDay
import dradatra.weather.database.weather.pojo.PollenState
import dradatra.weather.database.weather.pojo.WeekAmPm
import dradatra.weather.tools.image.WeatherIcon
import dradatra.weather.util.autoTextSize
import dradatra.weather.util.setRestrictedHeightText

/**
 * classId picks the list this adapter shows: 0 weekly forecast, 1 living index, anything else
 * pollen. One instance never switches modes, so items must hold only that mode's types.
 */
class WeekAdapter(private val classId: Int) : RecyclerView.Adapter<ViewHolder>() {
    val items: ArrayList<Any> = ArrayList()

    override fun getItemCount(): Int = when (classId) {
        0 -> items.size // weekly forecast
        1 -> items.size // living index
        else -> items.size // pollen
    }

    override fun getItemViewType(position: Int): Int = when (classId) {
        // Weekly and pollen items must implement ItemViewable, or this cast throws. Living index
        // rows all share the default type.
        0 -> (items[position] as ItemViewable).itemViewType // weekly forecast
        2 -> (items[position] as ItemViewable).itemViewType // pollen
        else -> super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (classId) {
        // -1 is a divider row, 0 a morning/afternoon row and 1 a single-state day row. Any other
        // type throws.
        0 -> when (viewType) { // weekly forecast
            -1 -> SpacingViewHolder(parent.context.layoutInflater.inflate(R.layout.list_item_week_divider, parent, false))
            0 -> WeekAmPmViewHolder(parent.context.layoutInflater.inflate(R.layout.list_item_week_am_pm, parent, false))
            1 -> WeekViewHolder(parent.context.layoutInflater.inflate(R.layout.list_item_week, parent, false))
            else -> throw IllegalArgumentException("Wrong view type.")
        }
        1 -> LivingIndexAdapter.LivingIndexViewHolder(parent.context.layoutInflater.inflate(R.layout.list_item_living_index, parent, false)) // living index
        else -> when (viewType) { // pollen index
            0 -> PollenAdapter.PollenDayViewHolder(parent.context.layoutInflater.inflate(R.layout.list_item_living_index_pollen_day, parent, false))
            1 -> PollenAdapter.PollenViewHolder(parent.context.layoutInflater.inflate(R.layout.list_item_living_index_pollen, parent, false))
            else -> throw IllegalArgumentException("Wrong view type.")
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = when (classId) {
        0 -> {// weekly forecast
            val icons = WeatherIcon.getInstance(holder.itemView.context)
            // Divider rows (-1) reach the empty else branch and bind nothing.
            when (getItemViewType(position)) {
                0 -> {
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
        1 -> { // living index
            val viewHolder = holder as LivingIndexAdapter.LivingIndexViewHolder
            (items[position] as LivingIndexState).let {
                viewHolder.day.text = it.day
                viewHolder.time.text = it.time
                // The holder has a fixed number of state views and an item may have fewer states.
                // Surplus views are cleared because recycled holders would otherwise keep an
                // earlier row's text and background.
                viewHolder.states.forEachIndexed { index, state ->
                    it.states.getOrNull(index)?.let { s ->
                        state.setRestrictedHeightText(s.first)
                        state.setBackgroundResource(s.second)
                    } ?: let {
                        state.text = null
                        state.background = null
                    }
                }
            }
        }
        else -> { // pollen index
            val item = items[position] as ItemViewable
            when (item.itemViewType) {
                0 -> {
                    val viewHolder = holder as PollenAdapter.PollenDayViewHolder
                    val pollenDay = item as PollenDay
                    // Day cells beyond the item's list are hidden with GONE rather than cleared,
                    // so the row shrinks to the days it has.
                    viewHolder.days.forEachIndexed { index, day ->
                        pollenDay.days.getOrNull(index).let {
                            day.text = it
                            day.visibility = if (it != null) View.VISIBLE else View.GONE
                        }
                    }
                }
                1 -> {
                    val viewHolder = holder as PollenAdapter.PollenViewHolder
                    val pollenState = item as PollenState
                    viewHolder.title.setRestrictedHeightText(pollenState.title)
                    viewHolder.states.let { states ->
                        val lastIdx = states.size - 1
                        states.forEachIndexed { index, state ->
                            pollenState.states.getOrNull(index)?.let {
                                state.text = it.first
                                state.setBackgroundResource(it.second)
                            } ?: run {
                                state.text = null
                                state.background = null
                            }
                            // This is set on every bind so a recycled holder never keeps the
                            // previous row's visibility.
                            if (index == lastIdx) state.visibility = if (pollenState.isValidDays) View.GONE else View.VISIBLE
                        }
                    }
                }
                else -> {}
            }
        }
    }

    class WeekViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.week_date)
        val icon: ImageView = view.findViewById(R.id.week_icon)
        val state: TextView = view.findViewById(R.id.week_state)

        /**
         * Text sizing is applied once when the holder is created, not on each bind.
         */
        init {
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
            // The fixed AM/PM labels are sized together with the data fields but are not kept as
            // fields, since binding never changes them.
            autoTextSize(date, view.findViewById<TextView>(R.id.week_am), view.findViewById<TextView>(R.id.week_pm), stateAm, statePm)
        }
    }
}
