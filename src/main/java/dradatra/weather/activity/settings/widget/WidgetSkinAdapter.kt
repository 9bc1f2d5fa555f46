/*
 * Shows the thirteen skin ids as a grid of previews, each drawn from toWidgetSkinRes, and marks
 * the selected one with a background colour. Tapping another item rebinds the old and new rows,
 * saves the skin through SettingUtils and asks WidgetUpdater to refresh widgets asynchronously.
 * selectedSkin is the adapter's only mutable state and changes only in the click listener.
 */
package dradatra.weather.activity.settings.widget

import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import dradatra.library.tools.layoutInflater
import dradatra.weather.R
import dradatra.weather.util.SettingUtils
import dradatra.weather.util.toWidgetSkinRes
import dradatra.weather.widget.WidgetUpdater

class WidgetSkinAdapter : RecyclerView.Adapter<WidgetSkinAdapter.ViewHolder> {

    /**
     * Each value equals its own position, and all values are distinct, which getItemId needs for
     * stable ids.
     */
    private val skins: List<Int> = listOf(
        0, 1, 2,
        3, 4, 5,
        6, 7, 8,
        9, 10, 11,
        12
    )
    private var selectedSkin: Int
    private val selectedColor: Int

    constructor(selectedSkin: Int, @ColorInt selectedColor: Int) {
        this.selectedSkin = selectedSkin
        this.selectedColor = selectedColor
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            parent.context.layoutInflater.inflate(
                R.layout.list_item_widget_skin,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val skin = skins[position]

        holder.skin.setBackgroundResource(skin.toWidgetSkinRes())

        if (skin == selectedSkin) {
            holder.itemView.setBackgroundColor(selectedColor)
        } else {
            holder.itemView.background = null
        }

        holder.itemView.setOnClickListener { view ->
            val prevSkin = selectedSkin
            // Tapping the skin that is already selected returns early, so nothing is saved again
            // and the widgets are not updated again.
            if (skin == prevSkin) {
                return@setOnClickListener
            }

            // Both rows are rebound so the highlight moves. For a change from skin 2 to skin 5,
            // rows 2 and 5 are refreshed, because a skin's index equals its id.
            notifyItemChanged(skins.indexOf(prevSkin))
            selectedSkin = skin
            notifyItemChanged(position)

            SettingUtils.putWidgetSkin(view.context, skin)
            WidgetUpdater.updateAsync(view.context)
        }
    }

    override fun getItemCount(): Int {
        return skins.size
    }

    /**
     * Returns the skin id itself, so the ids stay fixed when the fragment turns on
     * setHasStableIds.
     */
    override fun getItemId(position: Int): Long {
        return skins[position].toLong()
    }

    class ViewHolder : RecyclerView.ViewHolder {
        val skin: View

        constructor(itemView: View) : super(itemView) {
            skin = itemView.findViewById(R.id.widget_skin)
        }
    }
}
