/*
 * Binds each icon set, a background plus sixteen icon bitmaps, into one row of a list. Rows are
 * keyed by icon type in a SparseArray that setItems fills. The same key is the stable item id and
 * the value passed to the click callback. The row whose key equals currentIconType gets a
 * selection background, and null marks no row.
 */
package dradatra.weather.activity.settings.icon

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.util.putAll
import androidx.recyclerview.widget.RecyclerView
import dradatra.library.tools.getLayoutInflater
import dradatra.weather.R
import dradatra.weather.activity.settings.icon.WeatherIconFragment.Item

class WeatherIconAdapter(
    private val currentIconType: Int?,
    private val callback: (Int) -> Unit
) : RecyclerView.Adapter<WeatherIconAdapter.ViewHolder>() {

    /**
     * SparseArray keeps its keys sorted, so index order for valueAt and keyAt is ascending icon
     * type; with keys 0 to 4, position equals key.
     */
    private val items = SparseArray<Item>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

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

        val background = itemView.findViewById(R.id.weather_icon_background) as ImageView
        val icons = ArrayList<View>().apply {
                        for(id in ICON_IDS) {
                            add(itemView.findViewById(id))
                        }
                    }
        val clicker = itemView.findViewById(R.id.weather_icon_clicker) as View
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.context.getLayoutInflater().inflate(R.layout.list_item_weather_icon, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        items.valueAt(position).run {

            holder.background.setImageBitmap(background)

            // Each Item must hold at least as many bitmaps as the row has icon views (sixteen), or
            // icons[index] throws.
            holder.icons.forEachIndexed { index, view ->
                (view as ImageView).setImageBitmap(icons[index])
            }

            holder.clicker.run {
                setOnClickListener {
                    // Uses the position captured at bind time. setItems is the only mutation, and
                    // it rebinds every row through notifyDataSetChanged.
                    callback(items.keyAt(position))
                }

                currentIconType?.also {
                    if(it == items.keyAt(position)) {
                        setBackgroundResource(R.drawable.weather_icon_selected_indicator)
                        // This return exits onBindViewHolder from inside the inline run and also
                        // lambdas, skipping the reset below.
                        return
                    }
                }

                // A recycled holder may have shown the selected row, so every other row clears its
                // indicator.
                background = null
            }
        }
    }

    /**
     * With keys {0, 2, 5}, position 1 reports id 2L.
     */
    override fun getItemId(position: Int) = items.keyAt(position).toLong()

    /**
     * Clears the current entries and copies newItems' key/value pairs in; the caller's array
     * itself is not retained.
     */
    fun setItems(newItems: SparseArray<Item>) {
        this.items.clear()
        this.items.putAll(newItems)
        notifyDataSetChanged()
    }
}
