package dradatra.weather.activity.main.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.davemorrissey.labs.subscaleview.ImageSource
import java.util.Objects
import dradatra.library.base.ItemViewable
import dradatra.library.tools.getLayoutInflater
import dradatra.weather.R
import dradatra.weather.activity.alarm.AlarmAdapter.SpacingViewHolder
import dradatra.weather.activity.main.DustForecastFragment
import dradatra.weather.activity.main.adapter.DustForecastAdapter.ContentViewHolder
import dradatra.weather.activity.main.adapter.DustForecastAdapter.LevelViewHolder
import dradatra.weather.activity.main.adapter.DustForecastAdapter.TitleViewHolder
import dradatra.weather.activity.main.adapter.DustForecastAdapter.TopTitleViewHolder
import dradatra.weather.activity.main.adapter.WarningAdapter.ButtonViewHolder
import dradatra.weather.activity.main.adapter.WarningAdapter.TyphoonFigureViewHolder
import dradatra.weather.activity.main.adapter.WarningAdapter.TyphoonImageViewHolder
import dradatra.weather.activity.main.adapter.WarningAdapter.TyphoonInfoViewHolder
import dradatra.weather.activity.main.adapter.WarningAdapter.WarningViewHolder
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.Typhoon
import dradatra.weather.database.weather.Warning
import dradatra.weather.database.weather.pojo.DustForecastContent
import dradatra.weather.database.weather.pojo.DustForecastLevel
import dradatra.weather.database.weather.pojo.DustForecastTitle
import dradatra.weather.database.weather.pojo.DustForecastTopTitle
import dradatra.weather.database.weather.pojo.TyphoonImage
import dradatra.weather.database.weather.pojo.TyphoonInfo
import dradatra.weather.database.weather.pojo.WarningButton
import dradatra.weather.util.autoTextSize

class HourAdapter : RecyclerView.Adapter<ViewHolder> {

    // 0: hourly forecast, 1: dust forecast, 2: warnings and typhoons
    private val adapterType: Int
    /**
     * Callers fill this list directly. Element classes must suit the mode: Hour in mode 0, and
     * ItemViewable items that match their view type in modes 1 and 2.
     */
    val items = ArrayList<Any>()

    // Yesterday's temperature texts, the dust forecast fragment or the typhoon button callback, depending on adapterType
    val yesterdayTemperatures: Any

    /**
     * The argument's type alone selects the mode. The later casts of yesterdayTemperatures rely on
     * each constructor storing the matching object.
     */
    constructor(yesterdayTemperatures: (Int) -> Unit) {
        adapterType = 2
        this.yesterdayTemperatures = yesterdayTemperatures
    }

    constructor(yesterdayTemperatures: DustForecastFragment) {
        adapterType = 1
        this.yesterdayTemperatures = yesterdayTemperatures
    }

    /**
     * This starts empty; any yesterday texts must be added to this list, matched to items by
     * position.
     */
    constructor() {
        adapterType = 0
        yesterdayTemperatures = ArrayList<Any>()
    }

    override fun getItemCount(): Int = items.size

    /**
     * In modes 1 and 2 each item supplies its own view type, so every item there must implement
     * ItemViewable. Mode 0 falls back to the default type, so all hourly rows share one holder
     * type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (adapterType) {
            1 -> (items[position] as ItemViewable).itemViewType
            2 -> (items[position] as ItemViewable).itemViewType
            else -> super.getItemViewType(position)
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        when (adapterType) {
            0 -> {
                val inflater = getLayoutInflater(parent.context)
                val view = inflater.inflate(R.layout.list_item_hour, parent, false)
                // requireNonNull throws at once if inflation returned null, instead of failing
                // later in findViewById.
                return HourViewHolder(Objects.requireNonNull(view))
            }


            1 -> {
                val inflate =
                    { layoutId: Int ->
                        getLayoutInflater(parent.context).inflate(layoutId, parent, false)
                    }
                when (viewType) {
                    // The button row's content and listener are fixed here. The listener only
                    // calls the fragment and never depends on position. View types 0 and 5 have no
                    // bind branch.
                    0 -> {
                        val view: View = inflate(R.layout.list_item_dust_forecast_button)
                        val fragment = yesterdayTemperatures as DustForecastFragment
                        val holder = SpacingViewHolder(view)

                        val button =
                            view.findViewById<ImageView>(R.id.dust_forecast_update_button)
                        val context: Context = view.context
                        // A state set matches in array order. The empty set matches every state,
                        // so it must stay last or the pressed entry is never reached. Pressed
                        // shows white, any other state black.
                        val states = arrayOf(
                            intArrayOf(android.R.attr.state_pressed), intArrayOf()
                        )
                        val colors = intArrayOf(Color.WHITE, Color.BLACK)
                        // This throws if the drawable cannot be loaded, instead of showing a
                        // button with no image.
                        val drawable =
                            context.getDrawable(R.drawable.ic_panel_update) ?: throw IllegalArgumentException(
                                "Does not exist given drawable id."
                            )
                        val colorStateList = ColorStateList(states, colors)
                        // mutate() gives this drawable its own state, so the tint is not shared
                        // with other uses of ic_panel_update that come from the same resource.
                        val tinted = drawable.mutate()
                        tinted.setTintList(colorStateList)
                        button.setImageDrawable(tinted)


                        button.setOnClickListener { fragment.updateNowDustForecast() }
                        return holder
                    }

                    1 -> return TopTitleViewHolder(inflate(R.layout.list_item_dust_forecast_top_title))
                    2 -> return TitleViewHolder(inflate(R.layout.list_item_dust_forecast_title))
                    3 -> return LevelViewHolder(inflate(R.layout.list_item_dust_forecast_level))
                    4 -> return ContentViewHolder(inflate(R.layout.list_item_dust_forecast_content))
                    5 -> return SpacingViewHolder(inflate(R.layout.list_item_dust_forecast_info))
                    else -> throw IllegalArgumentException("Wrong view type.")
                }
            }


            else -> {
                val inflate =
                    { layoutId: Int ->
                        getLayoutInflater(parent.context).inflate(layoutId, parent, false)
                    }
                when (viewType) {
                    0 -> return ButtonViewHolder(inflate(R.layout.list_item_warning_button))
                    1 -> return WarningViewHolder(inflate(R.layout.list_item_warning))
                    2 -> return TyphoonImageViewHolder(inflate(R.layout.list_item_typhoon_image))
                    3 -> return TyphoonFigureViewHolder(inflate(R.layout.list_item_typhoon_figure))
                    4 -> return TyphoonInfoViewHolder(inflate(R.layout.list_item_typhoon_info))
                    else -> throw IllegalArgumentException("Wrong view type.")
                }
            }
        }
    }

    /**
     * For view types with no branch here, nothing is bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (adapterType) {
            0 -> {
                holder as HourViewHolder
                val item = items[position] as Hour
                holder.day.text = item.uiDay
                holder.date.text = item.uiDate
                holder.hourOfDay.text = item.uiHourOfDay
                holder.icon.setImageBitmap(item.uiIcon)
                holder.state.text = item.uiState
                // getOrNull returns null when the list has fewer entries than items, which clears
                // the text instead of throwing. Every entry must be a CharSequence or null, or the
                // cast fails.
                holder.yesterdayTemperature.text = (yesterdayTemperatures as ArrayList<*>).getOrNull(position) as CharSequence?
                holder.rainfallProbability.text = item.uiRainfallProbability
                holder.rainfall.text = item.uiRainfall
                holder.humidity.text = item.uiHumidity
                holder.windSpeed.text = item.uiWindSpeed
                holder.windDirection.text = item.windDirection
            }


            1 -> {
                // Binding reads the item's view type again, so that type must match the item's
                // class. For example, type 3 must be a DustForecastLevel and type 4 a
                // DustForecastContent, or the casts below throw.
                when (getItemViewType(position)) {
                    1 -> {
                        holder as TopTitleViewHolder
                        val item = items[position] as DustForecastTopTitle
                        holder.announcedTime.text = item.announcedTime
                    }

                    2 -> {
                        holder as TitleViewHolder
                        val item = items[position] as DustForecastTitle
                        holder.title.text = item.title
                    }

                    3 -> {
                        holder as LevelViewHolder
                        val item = items[position] as DustForecastLevel
                        holder.left.text = item.left
                        holder.left.setTextColor(item.leftColor)
                        holder.icon.setBackgroundResource(item.icon)
                        holder.right.text = item.right
                        holder.right.setTextColor(item.rightColor)
                        // A recycled holder keeps the margin from its previous item, so it is set
                        // on every bind. Reassigning layoutParams makes the new margin take
                        // effect.
                        val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                        params.topMargin = item.spacing
                        holder.itemView.layoutParams = params
                    }

                    4 -> {
                        holder as ContentViewHolder
                        val item = items[position] as DustForecastContent
                        holder.top.text = item.top
                        holder.top.setTextColor(item.topColor)
                        holder.bottom.text = item.bottom
                        holder.bottom.setTextColor(item.bottomColor)
                        // The bottom text is hidden when it is null or empty, so it takes no
                        // space.
                        holder.bottom.visibility = if (item.bottom.isNullOrEmpty()) View.GONE else View.VISIBLE
                        val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                        params.topMargin = item.spacing
                        holder.itemView.layoutParams = params
                    }
                }
            }


            else -> {
                when (getItemViewType(position)) {
                    0 -> {
                        holder as ButtonViewHolder
                        val item = items[position] as WarningButton
                        // A typhoonPosition of -1 means there is nothing to show, so the button is
                        // hidden. The listener is still set and passes the position to the
                        // callback from the (Int) -> Unit constructor.
                        holder.typhoonButton.visibility = if (item.typhoonPosition != -1) View.VISIBLE else View.GONE
                        @Suppress("UNCHECKED_CAST")
                        holder.typhoonButton.setOnClickListener { (yesterdayTemperatures as (Int) -> Unit)(item.typhoonPosition) }
                    }

                    1 -> {
                        holder as WarningViewHolder
                        val item = items[position] as Warning
                        val image = item.image
                        if (image != null) holder.image.setImage(ImageSource.cachedBitmap(image))

                        val imagePreliminary = item.imagePreliminary
                        if (imagePreliminary != null) holder.imagePreliminary.setImage(ImageSource.cachedBitmap(imagePreliminary))
                        holder.content.text = item.content
                        holder.contentPreliminary.text = item.contentPreliminary
                    }

                    2 -> {
                        holder as TyphoonImageViewHolder
                        val item = items[position] as TyphoonImage
                        val image = item.image
                        holder.image.setImage(ImageSource.cachedBitmap(image))

                        val params = holder.image.layoutParams as ConstraintLayout.LayoutParams
                        // This keeps the view's aspect ratio equal to the bitmap's. For example,
                        // an 800×600 image gives "800:600".
                        params.dimensionRatio = "${image.width}:${image.height}"
                        holder.image.layoutParams = params

                        holder.name.text = item.name
                        holder.announcedTime.text = item.announcedTime
                    }

                    3 -> {
                        holder as TyphoonFigureViewHolder
                        val item = items[position] as Typhoon
                        holder.time.text = item.time
                        holder.intensity.text = item.intensity
                        holder.pressure.text = item.uiPressure
                        holder.windSpeed.text = item.uiWindSpeed
                        holder.movementSpeed.text = item.uiMovementSpeed
                    }

                    4 -> {
                        holder as TyphoonInfoViewHolder
                        val item = items[position] as TyphoonInfo
                        holder.info.text = item.info
                    }
                }
            }
        }
    }

    class HourViewHolder(view: View) : ViewHolder(view) {
        val day: TextView = view.findViewById(R.id.hour_day)
        val date: TextView = view.findViewById(R.id.hour_date)
        val hourOfDay: TextView = view.findViewById(R.id.hour_of_day)
        val icon: ImageView = view.findViewById(R.id.hour_icon)
        val state: TextView = view.findViewById(R.id.hour_state)
        val yesterdayTemperature: TextView = view.findViewById(R.id.hour_yesterday_temperature)
        val rainfallProbability: TextView = view.findViewById(R.id.hour_rainfall_probability)
        val rainfall: TextView = view.findViewById(R.id.hour_rainfall)
        val humidity: TextView = view.findViewById(R.id.hour_humidity)
        val windSpeed: TextView = view.findViewById(R.id.hour_wind_speed)
        val windDirection: TextView = view.findViewById(R.id.hour_wind_direction)

        init {
            // The size is 65% of chart_temperature_text in pixels. For example, 40 px gives 26 px.
            yesterdayTemperature.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                view.resources.getDimensionPixelSize(R.dimen.chart_temperature_text) * 0.65f
            )
            autoTextSize(
                day,
                date,
                hourOfDay,
                yesterdayTemperature,
                rainfallProbability,
                rainfall,
                humidity,
                windSpeed,
                windDirection
            )
        }
    }
}
