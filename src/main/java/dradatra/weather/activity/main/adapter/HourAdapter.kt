/*
 * Shows one row per hourly forecast in a RecyclerView. Each row is inflated from list_item_hour,
 * and its HourViewHolder looks up and sizes the views once. onBindViewHolder then copies the Hour
 * fields at that position into the views. Callers fill two public lists, items and
 * yesterdayTemperatures, which are paired by index.
 */
package dradatra.weather.activity.main.adapter

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import java.util.Objects
import dradatra.library.tools.getLayoutInflater
import dradatra.weather.R
import dradatra.weather.database.weather.Hour
import dradatra.weather.util.autoTextSize

class HourAdapter : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Callers fill this list directly, with Hour items.
     */
    val items = ArrayList<Any>()

    /**
     * Yesterday's temperature texts. This starts empty; any yesterday texts must be added to this
     * list, matched to items by position.
     */
    val yesterdayTemperatures = ArrayList<Any?>()

    /**
     * Only items sets the row count; yesterdayTemperatures may be shorter or longer.
     */
    override fun getItemCount(): Int = items.size

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = parent.context.getLayoutInflater()
        val view = inflater.inflate(R.layout.list_item_hour, parent, false)
        // requireNonNull throws a NullPointerException if inflation ever returns null.
        return HourViewHolder(Objects.requireNonNull(view))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder as HourViewHolder
        // Every element of items must be an Hour, otherwise this cast throws a ClassCastException.
        val item = items[position] as Hour
        holder.day.text = item.uiDay
        holder.date.text = item.uiDate
        holder.hourOfDay.text = item.uiHourOfDay
        holder.icon.setImageBitmap(item.uiIcon)
        holder.state.text = item.uiState
        // getOrNull gives null past the end of the list, which clears any text left in a recycled
        // row. For example, with 24 items and 10 yesterday texts, rows 10 to 23 show nothing here.
        // Elements must be CharSequence or null for the cast to succeed.
        holder.yesterdayTemperature.text = yesterdayTemperatures.getOrNull(position) as CharSequence?
        holder.rainfallProbability.text = item.uiRainfallProbability
        holder.rainfall.text = item.uiRainfall
        holder.humidity.text = item.uiHumidity
        holder.windSpeed.text = item.uiWindSpeed
        holder.windDirection.text = item.windDirection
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
            // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX, meaning
            // no further density scaling. For example, a 40 px dimension gives 26 px.
            yesterdayTemperature.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                view.resources.getDimensionPixelSize(R.dimen.chart_temperature_text) * 0.65f
            )
            // The state and icon views are left out of this call.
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
