/*
 * Shows a dust forecast as a list of mixed rows (an update button, an announced-time header,
 * section titles, level rows, content rows and an info row), each laid out by its own view holder.
 * The row type comes from each ItemViewable item itself, so the order and mix of rows is set by
 * whoever calls setItems. onCreateViewHolder inflates a layout per type, and onBindViewHolder
 * sends each row to a typed overload. Button and info rows have no per-item data and are never
 * bound. The button row checks whether the daily and weekly forecasts need refreshing and either
 * starts update workers or shows a toast.
 */
package dradatra.weather.activity.main.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.launch

import dradatra.library.base.ItemViewable
import dradatra.library.tools.getLayoutInflater
import dradatra.weather.R
import dradatra.weather.database.weather.pojo.DustForecastContent
import dradatra.weather.database.weather.pojo.DustForecastLevel
import dradatra.weather.database.weather.pojo.DustForecastTitle
import dradatra.weather.database.weather.pojo.DustForecastTopTitle
import dradatra.weather.update.DustForecastUpdateWorker
import dradatra.weather.update.DustForecastWeeklyUpdateWorker
import dradatra.weather.util.SelectorUtils
import dradatra.weather.util.TimeChecker

class DustForecastAdapter(private val fragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Item view types returned by ItemViewable.getItemViewType are matched against these
         * values. Any other value makes onCreateViewHolder throw.
         */
        private const val TYPE_BUTTON = 0
        private const val TYPE_TOP_TITLE = 1
        private const val TYPE_TITLE = 2
        private const val TYPE_LEVEL = 3
        private const val TYPE_CONTENT = 4
        private const val TYPE_INFO = 5
    }

    private class TopTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val announcedTime: TextView = itemView.findViewById(R.id.dust_forecast_announced_time)
    }

    private class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The layout's root view itself must be a TextView, or this cast fails when the holder is
         * created.
         */
        val title = itemView as TextView
    }

    private class LevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val left: TextView = itemView.findViewById(R.id.dust_forecast_level_text_left)
        val icon: View = itemView.findViewById(R.id.dust_forecast_level_icon)
        val right: TextView = itemView.findViewById(R.id.dust_forecast_level_text_right)
    }

    private class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val top: TextView = itemView.findViewById(R.id.dust_forecast_content_top)
        val bottom: TextView = itemView.findViewById(R.id.dust_forecast_content_bottom)
    }

    private class InfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class ButtonViewHolder(itemView: View, fragment: Fragment) : RecyclerView.ViewHolder(itemView) {
        init {
            val updateButton = itemView.findViewById<ImageView>(R.id.dust_forecast_update_button)
            updateButton.setImageDrawable(SelectorUtils.clickableBlackImage(itemView.context, R.drawable.ic_panel_update))
            // The listener is attached once, when the holder is created, so it does not depend on
            // which position the holder is later bound to.
            updateButton.setOnClickListener {
                // Runs in the fragment's lifecycle scope, so the work is cancelled if the
                // fragment's lifecycle is destroyed before it finishes.
                fragment.lifecycleScope.launch {
                    // it is the clicked button view, and its context is used for both the checks
                    // and the workers.
                    val context = it.context
                    // Both checks run before any worker is started, so the toast decision below
                    // uses the state from before this click enqueued anything.
                    val shouldUpdateDustForecast = TimeChecker.shouldUpdateDustForecast(context)
                    val shouldUpdateWeeklyDustForecast = TimeChecker.shouldUpdateDustForecastWeekly(context)

                    if (shouldUpdateDustForecast) {
                        DustForecastUpdateWorker.beginUnique(context, 0)
                    }
                    if (shouldUpdateWeeklyDustForecast) {
                        DustForecastWeeklyUpdateWorker.beginUnique(context, 0)
                    }
                    // The toast appears only when neither the daily nor the weekly check asks for
                    // an update. If either one starts a worker, no message is shown.
                    if (!shouldUpdateDustForecast && !shouldUpdateWeeklyDustForecast) {
                        Toast.makeText(context, R.string.this_is_the_latest_data, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Holds the adapter's own copy of the rows. setItems replaces it in full.
     */
    private val items = arrayListOf<ItemViewable>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        return when (viewType) {
            TYPE_BUTTON -> {
                val root = context.getLayoutInflater().inflate(R.layout.list_item_dust_forecast_button, parent, false)
                ButtonViewHolder(root, fragment)
            }
            TYPE_TOP_TITLE -> {
                val root = context.getLayoutInflater().inflate(R.layout.list_item_dust_forecast_top_title, parent, false)
                TopTitleViewHolder(root)
            }
            TYPE_TITLE -> {
                val root = context.getLayoutInflater().inflate(R.layout.list_item_dust_forecast_title, parent, false)
                TitleViewHolder(root)
            }
            TYPE_LEVEL -> {
                val root = context.getLayoutInflater().inflate(R.layout.list_item_dust_forecast_level, parent, false)
                LevelViewHolder(root)
            }
            TYPE_CONTENT -> {
                val root = context.getLayoutInflater().inflate(R.layout.list_item_dust_forecast_content, parent, false)
                ContentViewHolder(root)
            }
            TYPE_INFO -> {
                val root = context.getLayoutInflater().inflate(R.layout.list_item_dust_forecast_info, parent, false)
                InfoViewHolder(root)
            }
            else -> {
                throw IllegalStateException("Wrong view type.")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // TYPE_BUTTON and TYPE_INFO fall through without binding because their layouts show no
        // item data.
        when (getItemViewType(position)) {
            TYPE_TOP_TITLE -> {
                // The casts hold only while each item's class agrees with the view type it
                // reports. A mismatch throws ClassCastException here.
                onBindViewHolder(holder as TopTitleViewHolder, items[position] as DustForecastTopTitle)
            }
            TYPE_TITLE -> {
                onBindViewHolder(holder as TitleViewHolder, items[position] as DustForecastTitle)
            }
            TYPE_LEVEL -> {
                onBindViewHolder(holder as LevelViewHolder, items[position] as DustForecastLevel)
            }
            TYPE_CONTENT -> {
                onBindViewHolder(holder as ContentViewHolder, items[position] as DustForecastContent)
            }
        }
    }

    override fun getItemCount() = items.size

    /**
     * Each position's type is taken from the item itself, so onCreateViewHolder and
     * onBindViewHolder depend on this for every row.
     */
    override fun getItemViewType(position: Int) = items[position].getItemViewType()

    private fun onBindViewHolder(holder: TopTitleViewHolder, title: DustForecastTopTitle) {
        holder.announcedTime.text = title.announcedTime
    }

    private fun onBindViewHolder(holder: TitleViewHolder, title: DustForecastTitle) {
        holder.title.text = title.title
    }

    private fun onBindViewHolder(holder: LevelViewHolder, level: DustForecastLevel) {
        holder.left.text = level.left
        holder.left.setTextColor(level.leftColor)

        holder.icon.setBackgroundResource(level.icon)

        holder.right.text = level.right
        holder.right.setTextColor(level.rightColor)

        // The top margin is reset on every bind, because a recycled holder would otherwise keep
        // the spacing of the row it showed before.
        holder.itemView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = level.spacing
        }
    }

    private fun onBindViewHolder(holder: ContentViewHolder, content: DustForecastContent) {
        holder.top.text = content.top
        holder.top.setTextColor(content.topColor)

        holder.bottom.text = content.bottom
        holder.bottom.setTextColor(content.bottomColor)
        // The bottom line is hidden (GONE) when its text is null or empty. For example, a bottom
        // of "" leaves only the top line. The line is shown again when a recycled holder gets
        // non-empty text.
        holder.bottom.isVisible = !content.bottom.isNullOrEmpty()

        holder.itemView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = content.spacing
        }
    }

    /**
     * Copies the given elements into the internal list, so later changes to newItems' own list do
     * not change the rows. Every row is redrawn, because notifyDataSetChanged reports no finer
     * changes.
     */
    fun setItems(newItems: List<ItemViewable>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
