/*
 * Shows the built-in weather icon sets in a vertical list and applies the one the user taps. On
 * view creation it builds WeatherIconAdapter with the current type, which is null when a custom
 * icon is in use. getItems then decodes five sets off the main thread and hands them to the
 * adapter. A tap saves the type, clears the custom-icon flag, and reloads WeatherIcon. It then
 * requests notification and widget updates and restarts the app at MainActivity.
 */
package dradatra.weather.activity.settings.icon

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.tools.image.WeatherIcon
import dradatra.weather.update.alarm.NowWeatherNotify
import dradatra.weather.util.SettingUtils
import dradatra.weather.widget.WidgetUpdater

class WeatherIconFragment : Fragment(R.layout.fragment_recycler_view) {

    companion object {
        /**
         * WeatherIconActivity looks this tag up to avoid adding a second instance.
         */
        val TAG: String = WeatherIconFragment::class.java.simpleName
    }

    /**
     * One row's data. The adapter expects icons to hold at least sixteen bitmaps.
     */
    data class Item(val background: Bitmap,
                    val icons: List<Bitmap>)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /**
         * requireActivity throws if the fragment is detached, and the cast assumes an
         * AppCompatActivity host for the action bar.
         */
        val activity = requireActivity() as AppCompatActivity

        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        /**
         * When a custom icon is set, no built-in row is shown as selected.
         */
        val currentIconType =   if(SettingUtils.isCustomIcon(activity)) {
                                    null
                                } else {
                                    SettingUtils.weatherIconType(activity)
                                }

        val adapter = WeatherIconAdapter(currentIconType) { iconType ->
                                                                val activityContext = activity.applicationContext
                                                                SettingUtils.putWeatherIconType(activityContext, iconType)
                                                                SettingUtils.putCustomIcon(activityContext, false)

                                                                // release is called before loadInternal so the
                                                                // chosen internal set is loaded in place of the
                                                                // previous icons.
                                                                WeatherIcon.getInstance(activityContext).run {
                                                                    release()
                                                                    loadInternal(iconType)
                                                                }

                                                                NowWeatherNotify.notifyAsync(activityContext)
                                                                WidgetUpdater.updateAsync(activityContext)

                                                                // finishAffinity closes this activity and those
                                                                // below it in the task with the same affinity.
                                                                // MainActivity is then started again with NEW_TASK
                                                                // and CLEAR_TOP.
                                                                activity.finishAffinity()
                                                                activityContext.startActivity(Intent(activityContext, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                                                                                                                                                         Intent.FLAG_ACTIVITY_CLEAR_TOP))
                                                            }
        /**
         * Must run before the adapter is attached to the RecyclerView below, because
         * setHasStableIds throws once the adapter has observers.
         */
        adapter.setHasStableIds(true)

        view.run {
            // The layout's root is the RecyclerView; this cast smart-casts the receiver for the
            // rest of the block.
            this as RecyclerView

            layoutManager = LinearLayoutManager(activity)
            setHasFixedSize(true)
            this.adapter = adapter
        }

        adapter.run {
            // This is the fragment's lifecycleScope, so loading is cancelled when the fragment is
            // destroyed. setItems runs back on the main dispatcher after getItems returns.
            lifecycleScope.launch {
                getItems(activity).run {
                    setItems(this)
                }
            }
        }
    }

    /**
     * All decoding runs on Dispatchers.IO; the SparseArray built inside is the result of
     * withContext.
     */
    private suspend fun getItems(context: Context) = withContext(Dispatchers.IO) {

        // Each resource is decoded at full size and scaled to a size by size square. The full-size
        // bitmap is recycled straight after scaling to free its memory, unless it already had that
        // size: the scaling then returns it, and it is the one kept.
        fun getIcons(resources: Resources, icons: IntArray, size: Int) : List<Bitmap> {
            return ArrayList<Bitmap>().apply {
                icons.forEach {
                    BitmapFactory.decodeResource(resources, it).run {
                        add(Bitmap.createScaledBitmap(this, size, size, true))
                        if (last() !== this) recycle()
                    }
                }
            }
        }

        context.resources.run {
            // Edge length in pixels for every scaled icon; backgrounds are kept at their decoded
            // size.
            val size = getDimensionPixelSize(R.dimen.weather_icon_size)

            // Keys 0 to 4 are the icon types the adapter passes to the click callback, which
            // stores them with putWeatherIconType.
            return@withContext SparseArray<Item>().apply {

                val resource1 = Item(BitmapFactory.decodeResource(this@run, R.drawable.weather_background_1_sunny_daytime),
                                     getIcons(this@run, WeatherIcon.INTERNAL_RESOURCES_1_ORIGIN, size))
                put(0, resource1)

                val resource2 = Item(BitmapFactory.decodeResource(this@run, R.drawable.weather_background_2_cloud_little_night),
                                     getIcons(this@run, WeatherIcon.INTERNAL_RESOURCES_2_THIN, size))
                put(1, resource2)

                val resource3 = Item(BitmapFactory.decodeResource(this@run, R.drawable.weather_background_2_cloud_little_daytime),
                                     getIcons(this@run, WeatherIcon.INTERNAL_RESOURCES_3_COLORFUL, size))
                put(2, resource3)

                val resource4 = Item(BitmapFactory.decodeResource(this@run, R.drawable.weather_background_3_cloud_many_night),
                                     getIcons(this@run, WeatherIcon.INTERNAL_RESOURCES_4_BOLD, size))
                put(3, resource4)

                val resource5 = Item(BitmapFactory.decodeResource(this@run, R.drawable.weather_background_3_cloud_many_daytime),
                                     getIcons(this@run, WeatherIcon.INTERNAL_RESOURCES_5_REAL, size))
                // Key order gives row order, so this set is the last row.
                put(4, resource5)
            }
        }
    }
}
