/*
 * Shows weather warnings and typhoon details as one RecyclerView list built from five row kinds: a
 * button bar, warning images with text, a typhoon map image, typhoon figure rows and typhoon info
 * text. setItems replaces the whole list, and each item's itemViewType selects both the holder
 * layout and the bind overload, which casts the holder and the item to match. The button bar's
 * typhoon button calls the scrollTo lambda given at construction, passing a position carried by
 * the WarningButton item. Its update button starts the warning and typhoon update workers. Image
 * rows use zoomable subsampling views fed with cached bitmaps.
 */
package dradatra.weather.activity.main.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

import dradatra.library.base.ItemViewable
import dradatra.library.tools.getLayoutInflater
import dradatra.weather.R
import dradatra.weather.database.weather.Typhoon
import dradatra.weather.database.weather.Warning
import dradatra.weather.database.weather.pojo.TyphoonImage
import dradatra.weather.database.weather.pojo.TyphoonInfo
import dradatra.weather.database.weather.pojo.WarningButton
import dradatra.weather.update.TyphoonUpdateWorker
import dradatra.weather.update.WarningUpdateWorker
import dradatra.weather.util.SelectorUtils

/**
 * 기상 특보를 표시하는 리스트뷰의 adapter 또한 이를 위한 view holder 들
 */
internal class WarningAdapter(private val scrollTo: (index: Int) -> Unit) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Holds mixed item classes that are told apart only by their itemViewType.
     */
    private val items = mutableListOf<ItemViewable>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        fun inflate(layoutRes: Int) = parent.context.getLayoutInflater().inflate(layoutRes, parent, false)

        // Any view type outside the five companion constants throws, so every item must report one
        // of them.
        return when (viewType) {
            VIEW_TYPE_BUTTON -> ButtonViewHolder(inflate(R.layout.list_item_warning_button))
            VIEW_TYPE_WARNING -> WarningViewHolder(inflate(R.layout.list_item_warning))
            VIEW_TYPE_TYPHOON_IMAGE -> TyphoonImageViewHolder(inflate(R.layout.list_item_typhoon_image))
            VIEW_TYPE_TYPHOON_FIGURE -> TyphoonFigureViewHolder(inflate(R.layout.list_item_typhoon_figure))
            VIEW_TYPE_TYPHOON_INFO -> TyphoonInfoViewHolder(inflate(R.layout.list_item_typhoon_info))
            else -> throw IllegalStateException("Wrong view type.")
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The item's type decides both casts, so a type that does not match the item's class
        // throws ClassCastException.
        when (getItemViewType(position)) {
            VIEW_TYPE_BUTTON -> onBindViewHolder(holder as ButtonViewHolder, items[position] as WarningButton)
            VIEW_TYPE_WARNING -> onBindViewHolder(holder as WarningViewHolder, items[position] as Warning)
            VIEW_TYPE_TYPHOON_IMAGE -> onBindViewHolder(holder as TyphoonImageViewHolder, items[position] as TyphoonImage)
            VIEW_TYPE_TYPHOON_FIGURE -> onBindViewHolder(holder as TyphoonFigureViewHolder, items[position] as Typhoon)
            VIEW_TYPE_TYPHOON_INFO -> onBindViewHolder(holder as TyphoonInfoViewHolder, items[position] as TyphoonInfo)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].itemViewType

    private fun onBindViewHolder(holder: ButtonViewHolder, button: WarningButton) {
        holder.typhoonButton.apply {
            // When the item carries NO_POSITION (-1) the button is hidden; otherwise a click
            // passes that position to scrollTo.
            visibility = if (button.typhoonPosition != RecyclerView.NO_POSITION) View.VISIBLE else View.GONE

            setOnClickListener { scrollTo(button.typhoonPosition) }
        }
    }

    private fun onBindViewHolder(holder: WarningViewHolder, warning: Warning) {
        // A null bitmap recycles the view, so a reused holder does not keep showing the previous
        // warning's image.
        warning.image?.let { holder.image.setImage(ImageSource.cachedBitmap(it)) } ?: holder.image.recycle()
        warning.imagePreliminary?.let { holder.imagePreliminary.setImage(ImageSource.cachedBitmap(it)) }
            ?: holder.imagePreliminary.recycle()

        holder.content.text = warning.content
        holder.contentPreliminary.text = warning.contentPreliminary
    }

    private fun onBindViewHolder(holder: TyphoonImageViewHolder, image: TyphoonImage) {
        holder.image.run {
            setImage(ImageSource.cachedBitmap(image.image))
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                // A ratio string such as "600:400" makes ConstraintLayout size the view to the
                // bitmap's aspect ratio; assigning layoutParams back applies the change.
                dimensionRatio = "${image.image.width}:${image.image.height}"
                layoutParams = this
            }
        }

        holder.name.text = image.name
        holder.announcedTime.text = image.announcedTime
    }

    private fun onBindViewHolder(holder: TyphoonFigureViewHolder, typhoon: Typhoon) {
        holder.time.text = typhoon.time
        holder.intensity.text = typhoon.intensity
        holder.pressure.text = typhoon.uiPressure
        holder.windSpeed.text = typhoon.uiWindSpeed
        holder.movementSpeed.text = typhoon.uiMovementSpeed
    }

    private fun onBindViewHolder(holder: TyphoonInfoViewHolder, info: TyphoonInfo) {
        holder.info.text = info.info
    }

    /**
     * Replaces every item and rebinds all rows; no diffing is done.
     */
    fun setItems(newItems: List<ItemViewable>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    companion object {
        // values of ItemViewable.itemViewType for each item kind
        private const val VIEW_TYPE_BUTTON = 0
        private const val VIEW_TYPE_WARNING = 1
        private const val VIEW_TYPE_TYPHOON_IMAGE = 2
        private const val VIEW_TYPE_TYPHOON_FIGURE = 3
        private const val VIEW_TYPE_TYPHOON_INFO = 4
    }

    private class ButtonViewHolder(view: View) : ViewHolder(view) {
        /**
         * Visibility and the click listener are set on each bind; only the drawable is fixed here.
         */
        val typhoonButton = view.findViewById<ImageView>(R.id.warning_typhoon_button)

        init {
            val context = view.context

            // The update button is wired once, when the holder is created; a click begins both the
            // warning and typhoon update workers through their beginUnique calls.
            view.findViewById<ImageView>(R.id.warning_update_button).apply {
                setImageDrawable(SelectorUtils.clickableBlackImage(context, R.drawable.ic_panel_update))
                setOnClickListener {
                    WarningUpdateWorker.beginUnique(context)
                    TyphoonUpdateWorker.beginUnique(context)
                }
            }

            typhoonButton.setImageDrawable(SelectorUtils.clickableBlackImage(context, R.drawable.ic_panel_typhoon))
        }
    }

    private class WarningViewHolder(view: View) : ViewHolder(view) {
        val image = view.findViewById<SubsamplingScaleImageView>(R.id.warning_image).also {
            // Warning images zoom up to 10x, both by pinch and by double tap, while the typhoon
            // image stops at 5x.
            it.maxScale = 10f
            it.setDoubleTapZoomScale(10f)
        }
        val imagePreliminary = view.findViewById<SubsamplingScaleImageView>(R.id.warning_image_preliminary).also {
            it.maxScale = 10f
            it.setDoubleTapZoomScale(10f)
        }
        val content = view.findViewById<TextView>(R.id.warning_content)
        val contentPreliminary = view.findViewById<TextView>(R.id.warning_content_preliminary)
    }

    private class TyphoonImageViewHolder(view: View) : ViewHolder(view) {
        val image = view.findViewById<SubsamplingScaleImageView>(R.id.typhoon_image).also {
            it.maxScale = 5f
            it.setDoubleTapZoomScale(5f)
        }
        val name = view.findViewById<TextView>(R.id.typhoon_name)
        val announcedTime = view.findViewById<TextView>(R.id.typhoon_announced_time)
    }

    private class TyphoonFigureViewHolder(view: View) : ViewHolder(view) {
        val time = view.findViewById<TextView>(R.id.typhoon_time)
        val intensity = view.findViewById<TextView>(R.id.typhoon_intensity)
        val pressure = view.findViewById<TextView>(R.id.typhoon_pressure)
        val windSpeed = view.findViewById<TextView>(R.id.typhoon_wind_speed)
        val movementSpeed = view.findViewById<TextView>(R.id.typhoon_movement_speed)
    }

    private class TyphoonInfoViewHolder(view: View) : ViewHolder(view) {
        /**
         * The info layout's root view is itself the TextView, so this cast fails if the layout
         * gets a different root.
         */
        val info = view as TextView
    }
}
