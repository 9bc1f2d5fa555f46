/*
 * Shows the built-in weather icon sets in a list and applies the one the user taps. The view is
 * the layout's RecyclerView, wired to a WeatherIconAdapter that receives the current selection and
 * a tap callback. The bitmaps are decoded off the main thread by loadInternalItems and handed to
 * the adapter once ready. A tap writes the index to preferences, reloads the shared WeatherIcon
 * instance, then refreshes the notification and the widgets.
 */
package dradatra.weather.activity.settings

import android.animation.Animator
import android.animation.AnimatorInflater
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.SparseArray
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dradatra.weather.R
import dradatra.weather.tools.image.WeatherIcon
import dradatra.weather.update.alarm.NowWeatherNotify
import dradatra.weather.widget.WidgetUpdater

class WeatherIconFragment : Fragment(R.layout.fragment_recycler_view) {

    /**
     * One list row: a background image and that set's icons, already scaled to weather_icon_size.
     */
    data class Item(val background: Bitmap, val icons: ArrayList<Bitmap?>)

    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator = (
        if (enter) {
            AnimatorInflater.loadAnimator(requireContext(), R.animator.fragment_enter)
        } else {
            AnimatorInflater.loadAnimator(requireContext(), R.animator.fragment_exit)
        }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity()

        (activity as AppCompatActivity).supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.weather_icon)
        }

        // set value of item checked
        val navIndex = activity.getString(R.string.custom_icon_key).let { key ->
            val default = activity.getString(R.string.custom_icon_default).toBoolean()
            val checked = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, default)

            if (checked) {
                null
            } else {
                activity.getString(R.string.weather_icon_key).let { key ->
                    PreferenceManager.getDefaultSharedPreferences(activity).getInt(key, 0)
                }
            }
        }

        // edit().apply() writes in the background, but the icons are reloaded in memory straight
        // away, so the notification and widgets refreshed next already use the new set.
        val adapter = WeatherIconAdapter(navIndex) { index: Int ->
            // save the selected icon set and apply it
            activity.getString(R.string.weather_icon_key).let { key ->
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(key, index).apply()
            }
            WeatherIcon.getInstance(activity).apply {
                release()
                loadInternal(index)
            }
            NowWeatherNotify.notifyAsync(-1, activity)
            WidgetUpdater.updateAsync(activity, null)
        }.also {
            it.setHasStableIds(true)
        }

        (view as RecyclerView).also {
            it.layoutManager = LinearLayoutManager(activity)
            it.setHasFixedSize(true)
            it.adapter = adapter
        }

        // set weather icon and background
        lifecycleScope.launch {
            // load bitmaps of the internal icon sets
            val list = WeatherIcon.getInstance(activity).loadInternalItems()

            // The adapter starts empty and receives all five items only after decoding finishes.
            adapter.setItems(list)
        }
    }

}

// The five built-in icon sets (keys 0 to 4, the saved index), each with a background, its icons
// scaled to weather_icon_size.
private suspend fun WeatherIcon.loadInternalItems() = withContext(Dispatchers.IO) {
    // The WeatherIcon context reference is dereferenced with !!, so this throws if that reference
    // no longer holds a context.
    val resources = context.get()!!.resources
    val size = resources.getDimensionPixelSize(R.dimen.weather_icon_size)
    val sets = listOf(
        R.drawable.weather_background_1_sunny_daytime to WeatherIcon.INTERNAL_RESOURCES_1_ORIGIN,
        R.drawable.weather_background_2_cloud_little_night to WeatherIcon.INTERNAL_RESOURCES_2_THIN,
        R.drawable.weather_background_2_cloud_little_daytime to WeatherIcon.INTERNAL_RESOURCES_3_COLORFUL,
        R.drawable.weather_background_3_cloud_many_night to WeatherIcon.INTERNAL_RESOURCES_4_BOLD,
        R.drawable.weather_background_3_cloud_many_daytime to WeatherIcon.INTERNAL_RESOURCES_5_REAL,
    )
    // Keys are the list positions 0 to 4, matching the index saved under weather_icon_key and
    // passed to loadInternal.
    SparseArray<WeatherIconFragment.Item>().apply {
        sets.forEachIndexed { index, (background, icons) ->
            put(index, WeatherIconFragment.Item(BitmapFactory.decodeResource(resources, background), icons.mapTo(ArrayList<Bitmap?>()) {
                // createScaledBitmap may return the source itself when no scaling is needed, so
                // the decoded original is recycled only when a new copy was made. For example, a
                // 192-pixel decode scaled to 96 frees the 192-pixel bitmap. Backgrounds keep their
                // decoded size.
                BitmapFactory.decodeResource(resources, it).run { Bitmap.createScaledBitmap(this, size, size, true).also { if (it !== this) recycle() } }
            }))
        }
    }
}
