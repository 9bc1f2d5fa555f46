/*
 * Shows one row per weather-icon set, each with a background and sixteen icon bitmaps, and marks
 * the selected set. Rows come from a SparseArray keyed by icon type, so adapter positions follow
 * ascending key order and map back to types through keyAt. Tapping a row stores its type as the
 * selection, rebinds every row to move the highlight, and then reports the type to the callback.
 */
package dradatra.weather.activity.settings

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.util.putAll
import androidx.recyclerview.widget.RecyclerView
import dradatra.library.tools.getLayoutInflater
import dradatra.weather.R
import dradatra.weather.activity.settings.WeatherIconFragment.Item

internal class WeatherIconAdapter(
    private var currentIconType: Int?,
    private val callback: (Int) -> Unit
) : RecyclerView.Adapter<WeatherIconAdapter.ViewHolder>() {

    /**
     * SparseArray keeps its keys sorted, so position 0 holds the smallest icon type, not the first
     * one inserted.
     */
    private val items = SparseArray<Item>()

    override fun getItemCount() = items.size()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(parent.context.getLayoutInflater().inflate(R.layout.list_item_weather_icon, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items.valueAt(position)
        holder.background.setImageBitmap(item.background)
        // Each of the sixteen icon views takes the bitmap at the same index, so item.icons needs
        // an entry for every index from 0 to 15.
        holder.icons.forEachIndexed { index, v -> (v as ImageView).setImageBitmap(item.icons[index]) }
        holder.clicker.setOnClickListener {
            currentIconType = items.keyAt(position)
            notifyDataSetChanged()
            callback(items.keyAt(position))
        }
        val itemType = items.keyAt(position)
        // With a null selection no row is highlighted. The other rows must have their background
        // cleared because recycled views would otherwise keep an earlier indicator.
        if (currentIconType != null && currentIconType == itemType) {
            holder.clicker.setBackgroundResource(R.drawable.weather_icon_selected_indicator)
        } else {
            holder.clicker.background = null
        }
    }

    override fun getItemId(position: Int) = items.keyAt(position).toLong()

    fun setItems(newItems: SparseArray<Item>) {
        items.clear()
        items.putAll(newItems)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val background: ImageView = itemView.findViewById(R.id.weather_icon_background)
        val icons = ICON_IDS.mapTo(ArrayList()) { itemView.findViewById<View>(it) }
        val clicker: View = itemView.findViewById(R.id.weather_icon_clicker)

        companion object {
            private val ICON_IDS = intArrayOf(
                R.id.weather_icon_1,
                R.id.weather_icon_2,
                R.id.weather_icon_3,
                R.id.weather_icon_4,
                R.id.weather_icon_5,
                R.id.weather_icon_6,
                R.id.weather_icon_7,
                R.id.weather_icon_8,
                R.id.weather_icon_9,
                R.id.weather_icon_10,
                R.id.weather_icon_11,
                R.id.weather_icon_12,
                R.id.weather_icon_13,
                R.id.weather_icon_14,
                R.id.weather_icon_15,
                R.id.weather_icon_16
            )
        }

    }

}
