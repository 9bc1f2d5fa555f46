/*
 * Shows an alarm settings list that mixes headings, timed alarms, add-time buttons, spacers,
 * untimed alarm toggles and two radio-button option rows, and picks each row's layout from the
 * item's ItemViewable.itemViewType. Taps and toggles go back to the owning AlarmFragment, either
 * to open its time picker or add-time flow, or to launch AlarmUtils writes in its lifecycleScope.
 * setItems swaps in a new list and redraws every row. onCreateViewHolder, onBindViewHolder and
 * getItemId must all use the same view type numbers, 0 to 6.
 */
package dradatra.weather.activity.alarm

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch
import dradatra.library.base.ItemViewable
import dradatra.library.tools.getLayoutInflater
import dradatra.library.tools.hourOfDay
import dradatra.library.tools.minute
import dradatra.weather.R
import dradatra.weather.activity.alarm.dialog.DeleteConfirmDialogFragment
import dradatra.weather.database.favorite.Alarm
import dradatra.weather.database.favorite.pojo.AddTime
import dradatra.weather.database.favorite.pojo.AlarmWithoutTime
import dradatra.weather.database.favorite.pojo.DustLevel
import dradatra.weather.database.favorite.pojo.SnowRainForecast
import dradatra.weather.database.favorite.pojo.SubTitle
import dradatra.weather.util.database.AlarmUtils

class AlarmAdapter(
        private val fragment: AlarmFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * The 12-hour pattern puts the AM/PM marker before the hour, so 14:05 shows as the
         * afternoon marker followed by 2:05.
         */
        private val TIME_FORMAT_12H = SimpleDateFormat("a h:mm", Locale.KOREA)
        private val TIME_FORMAT_24H = SimpleDateFormat("HH:mm", Locale.KOREA)
    }

    /**
     * Every element must implement ItemViewable, because getItemViewType casts each item to it and
     * a cast failure throws.
     */
    val items = arrayListOf<Any>()

    override fun getItemCount(): Int = items.size

    /**
     * The new elements are copied into the adapter's own list, so later changes to the caller's
     * list do not show here. There is no diffing, so every row rebinds.
     */
    fun setItems(newItems: List<Any>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Rows with a database key use it: an Alarm uses its id and a SubTitle uses its text value.
     * The other rows get fixed negative ids. AddTime uses alarmType minus 10, so alarmType 3 gives
     * -7. An untimed alarm gives -11 for type 2 and -12 for any other type, and a spacer gives
     * -13.
     */
    override fun getItemId(position: Int): Long = when (getItemViewType(position)) {
        1 -> -1
        2 -> -2
        0 -> (items[position] as SubTitle).text.toLong()
        3 -> (items[position] as AddTime).run { alarmType - 10 }.toLong()
        4 -> (items[position] as Alarm).id.toLong()
        5 -> if ((items[position] as AlarmWithoutTime).alarmType == 2) -11 else -12
        6 -> -13
        else -> throw IllegalStateException("Wrong view type.")
    }

    override fun getItemViewType(position: Int): Int {
        // Each item reports its own row type, and the when blocks below branch on that number.
        return (items[position] as ItemViewable).itemViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                holder as SubTitleViewHolder

                val sub = items[position] as SubTitle

                holder.subTitle.setText(sub.text)
            }
            4 -> {
                holder as AlarmViewHolder

                val item = items[position] as Alarm

                // A tap picks another time for this alarm.
                holder.itemView.setOnClickListener {
                    // An alarm without a time ignores taps. Otherwise the picker receives the
                    // alarm id and its current hour and minute.
                    val time = item.time ?: return@setOnClickListener
                    fragment.showTimePicker(bundleOf("KEY_ID" to item.id, "KEY_HOUR_OF_DAY" to time.hourOfDay, "KEY_MINUTE" to time.minute))
                }
                holder.deleteButton.setOnClickListener {
                    val childFragmentManager = fragment.childFragmentManager

                    val id = item.id

                    // A dialog already registered under this tag is reused, so repeated taps do
                    // not stack dialogs. A reused dialog keeps the arguments it was created with.
                    val dialog = childFragmentManager.findFragmentByTag("DeleteConfirmDialogFragment") as? DialogFragment ?: DeleteConfirmDialogFragment().apply {
                        arguments = bundleOf(
                                "KEY_ID" to id
                        )
                    }

                    if (!dialog.isAdded) {
                        dialog.show(childFragmentManager, "DeleteConfirmDialogFragment")
                    }
                }

                // The time text and the switch are only written when the alarm has a time.
                item.time?.let { time ->
                    val context = fragment.requireContext()

                    // The system 12/24-hour setting is read on every bind, so a change to it shows
                    // the next time the row rebinds.
                    val is24H = android.text.format.DateFormat.is24HourFormat(context)

                    holder.time.text = (if (is24H) TIME_FORMAT_24H else TIME_FORMAT_12H).format(time.time)

                    // The listener of an earlier bind would write this state back when it is set.
                    holder.alarmSwitch.setOnCheckedChangeListener(null)
                    holder.alarmSwitch.isChecked = item.enabled
                    holder.alarmSwitch.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            // The toast only appears when the alarm is switched on, and shows the
                            // remaining time that AlarmUtils computes from the alarm time.
                            Toast.makeText(context, AlarmUtils.getRemainTime(context, time), Toast.LENGTH_SHORT).show()
                        }

                        // The write runs in the fragment's lifecycleScope, so it is cancelled if
                        // the fragment is destroyed first.
                        fragment.lifecycleScope.launch {
                            AlarmUtils.setEnabled(context, item.id, isChecked)
                        }
                    }
                }
            }
            3 -> {
                holder as AddTimeViewHolder

                val item = items[position] as AddTime

                holder.addButton.setOnClickListener {
                    fragment.onAddTimeClick(item)
                }
            }
            // A spacer row has nothing to bind.
            6 -> {
            }
            5 -> {
                holder as AlarmWithoutTimeViewHolder

                val item = items[position] as AlarmWithoutTime

                holder.name.setText(item.name)

                holder.guide.apply {
                    val guide = item.guide

                    // A guide of -1 means no guide text. Any other value is passed to setText as a
                    // string resource.
                    if (guide == -1) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE

                        setText(item.guide)
                    }
                }

                // The listener is cleared first for the same reason as for timed alarms: the
                // previous item's listener would fire when the checked state is set.
                holder.alarmSwitch.setOnCheckedChangeListener(null)
                holder.alarmSwitch.isChecked = item.enabled
                holder.alarmSwitch.setOnCheckedChangeListener { _, isChecked ->
                    fragment.lifecycleScope.launch {
                        // The context is read inside the coroutine, when the write actually runs.
                        val context = fragment.requireContext()

                        // Untimed alarms are written with their favoriteId and alarmType as well
                        // as their id.
                        AlarmUtils.setEnabled(context, item.id, item.favoriteId, item.alarmType, isChecked)
                    }
                }
            }
            1 -> {
                holder as SnowRainForecastViewHolder

                val snowRain = items[position] as SnowRainForecast

                // A forecast value outside 0 to 2 checks no button here.
                when (snowRain.forecast) {
                    0 -> holder.hour.isChecked = true
                    1 -> holder.week.isChecked = true
                    2 -> holder.all.isChecked = true
                }

                // One listener is shared by all three buttons and maps the sender back to an
                // index, so tapping week gives 1. Unchecked callbacks return early, so only the
                // newly checked button triggers a write.
                CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                    if (!isChecked) {
                        return@OnCheckedChangeListener
                    }

                    val index = when (buttonView) {
                        holder.hour -> 0
                        holder.week -> 1
                        holder.all -> 2
                        else -> throw IllegalStateException("Wrong button.")
                    }

                    fragment.lifecycleScope.launch {
                        // Option kind 0 stores the snow/rain forecast choice, and kind 1 below
                        // stores the dust level.
                        AlarmUtils.setOption(fragment.requireContext(), snowRain.favoriteId, 0, index)
                    }
                }.let {
                    holder.hour.setOnCheckedChangeListener(it)
                    holder.week.setOnCheckedChangeListener(it)
                    holder.all.setOnCheckedChangeListener(it)
                }
            }
            2 -> {
                holder as DustLevelViewHolder

                val dustLevel = items[position] as DustLevel

                when (dustLevel.level) {
                    0 -> holder.good.isChecked = true
                    1 -> holder.normal.isChecked = true
                    2 -> holder.bad.isChecked = true
                    3 -> holder.veryBad.isChecked = true
                }

                // This works the same way as the forecast row, with levels 0 (good) to 3 (very
                // bad), so tapping bad saves 2.
                CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                    if (!isChecked) {
                        return@OnCheckedChangeListener
                    }

                    val level = when (buttonView) {
                        holder.good -> 0
                        holder.normal -> 1
                        holder.bad -> 2
                        holder.veryBad -> 3
                        else -> {
                            throw IllegalStateException("Wrong button.")
                        }
                    }

                    fragment.lifecycleScope.launch {
                        AlarmUtils.setOption(fragment.requireContext(), dustLevel.favoriteId, 1, level)
                    }
                }.let {
                    holder.good.setOnCheckedChangeListener(it)
                    holder.normal.setOnCheckedChangeListener(it)
                    holder.bad.setOnCheckedChangeListener(it)
                    holder.veryBad.setOnCheckedChangeListener(it)
                }
            }
        }
    }

    /**
     * Each view is inflated against the parent with attachToRoot set to false, because the
     * RecyclerView attaches it later. An unknown view type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        fun createView(@LayoutRes layoutId: Int): View {
            return parent.context.getLayoutInflater().inflate(layoutId, parent, false)
        }

        return when (viewType) {
            0 -> SubTitleViewHolder(createView(R.layout.list_item_alarm_sub_title))
            4 -> AlarmViewHolder(createView(R.layout.list_item_alarm))
            3 -> AddTimeViewHolder(createView(R.layout.list_item_alarm_add_time))
            6 -> SpacingViewHolder(createView(R.layout.list_item_alarm_spacing))
            5 -> AlarmWithoutTimeViewHolder(createView(R.layout.list_item_alarm_without_time))
            2 -> DustLevelViewHolder(createView(R.layout.list_item_alarm_dust_level))
            1 -> SnowRainForecastViewHolder(createView(R.layout.list_item_alarm_snow_rain_forecast))
            else -> throw IllegalStateException("Wrong view type.")
        }
    }

    class SubTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The subtitle layout's root view must itself be a TextView, or this cast fails.
         */
        val subTitle = view as TextView
    }

    class AlarmViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val deleteButton = view.findViewById<View>(R.id.alarm_delete_button)
        val time = view.findViewById<TextView>(R.id.alarm_time)
        val alarmSwitch = view.findViewById<SwitchCompat>(R.id.alarm_switch)

        init {
            // Clips the row's contents to the outline of its background.
            view.clipToOutline = true
        }
    }

    class AddTimeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val addButton = view.findViewById<View>(R.id.alarm_add_time)

        init {
            // Here only the add button is clipped, not the whole row.
            addButton.clipToOutline = true
        }
    }

    /**
     * The spacer only takes up space in the list and holds no view references.
     */
    class SpacingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class AlarmWithoutTimeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.alarm_name)
        val guide = view.findViewById<TextView>(R.id.alarm_guide)
        val alarmSwitch = view.findViewById<SwitchCompat>(R.id.alarm_switch)

        init {
            view.clipToOutline = true
        }
    }

    class DustLevelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val good = view.findViewById<RadioButton>(R.id.alarm_dust_level_good)
        val normal = view.findViewById<RadioButton>(R.id.alarm_dust_level_normal)
        val bad = view.findViewById<RadioButton>(R.id.alarm_dust_level_bad)
        val veryBad = view.findViewById<RadioButton>(R.id.alarm_dust_level_very_bad)
    }

    class SnowRainForecastViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val hour = view.findViewById<RadioButton>(R.id.alarm_snow_rain_hour)
        val week = view.findViewById<RadioButton>(R.id.alarm_snow_rain_week)
        val all = view.findViewById<RadioButton>(R.id.alarm_snow_rain_all)
    }
}
