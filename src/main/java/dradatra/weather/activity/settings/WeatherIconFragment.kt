package dradatra.weather.activity.settings

import android.animation.Animator
import android.animation.AnimatorInflater
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import dradatra.weather.R
import dradatra.weather.activity.address.AddressListAdapter
import dradatra.weather.tools.image.WeatherIcon
import dradatra.weather.update.alarm.NowWeatherNotify
import dradatra.weather.widget.WidgetUpdater

/**
 * Lists the internal icon sets. Picking one saves its index and reloads icons, the notification
 * and widgets.
 */
class WeatherIconFragment : Fragment(R.layout.fragment_recycler_view) {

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

            // navIndex is null while external icons are on, so no internal set is shown as
            // checked. Otherwise it is the saved index, default 0.
            if (checked) {
                null
            } else {
                activity.getString(R.string.weather_icon_key).let { key ->
                    PreferenceManager.getDefaultSharedPreferences(activity).getInt(key, 0)
                }
            }
        }

        // The index is saved before reloading, so anything that reads the preference later sees
        // the new set.
        val adapter = AddressListAdapter(navIndex) { index: Int ->
            // save the selected icon set and apply it
            activity.getString(R.string.weather_icon_key).let { key ->
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(key, index).apply()
            }
            WeatherIcon.getInstance(activity).apply {
                // Release the current icons before loading the chosen internal set.
                release()
                loadInternal(index)
            }
            NowWeatherNotify.notifyAsync(-1, activity)
            WidgetUpdater.updateAsync(activity, null)
        }.also {
            // Stable ids let the list keep item views across updates instead of rebinding all of
            // them.
            it.setHasStableIds(true)
        }

        (view as RecyclerView).also {
            it.layoutManager = LinearLayoutManager(LinearLayoutManager.VERTICAL)
            it.setHasFixedSize(true)
            it.adapter = adapter
        }

        // set weather icon and background
        lifecycleScope.launch {
            // load bitmaps of the internal icon sets
            val list = WeatherIcon.getInstance(activity).loadInternalItems()

            // The list starts empty and is filled once the bitmaps finish loading. The coroutine
            // is tied to the fragment's lifecycle and is cancelled when the fragment is destroyed.
            adapter.appendAll(list)
        }
    }

}
