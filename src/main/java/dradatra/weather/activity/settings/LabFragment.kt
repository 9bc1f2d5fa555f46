/*
 * Lets the user edit the lab preferences from settings_lab and, on leaving, reschedules the
 * periodic weather update when those settings changed in a relevant way. onViewCreated sets up the
 * action bar and takes a snapshot of two stored booleans. onDestroy rereads them from the same
 * default SharedPreferences and compares them with the snapshot, so the snapshot has to be taken
 * before the user can edit anything.
 */
package dradatra.weather.activity.settings

import android.animation.Animator
import android.animation.AnimatorInflater
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import dradatra.weather.update.WeatherUpdateWorker
import dradatra.weather.R

class LabFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings_lab)
    }

    /**
     * Ignores transit and nextAnim: every enter uses fragment_enter and every exit uses
     * fragment_exit.
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator = (
            if (enter) {
                AnimatorInflater.loadAnimator(requireContext(), R.animator.fragment_enter)
            } else {
                AnimatorInflater.loadAnimator(requireContext(), R.animator.fragment_exit)
            }
    )

    // settings value before changing
    private var initNowPlus = false
    private var initMainAlert = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()
        (activity as AppCompatActivity).supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.lab)
        }

        activity.getString(R.string.current_weather_plus_key).let { key ->
            val default = activity.getString(R.string.current_weather_plus_default).toBoolean()
            // Falls back to the boolean parsed from the current_weather_plus_default string, the
            // same default onDestroy uses, so a key that was never set compares as equal.
            initNowPlus = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, default)
        }
        initMainAlert = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("setting_lab_main_alert", false)
    }

    override fun onDestroy() {
        val context = requireContext()

        // if value changes, then enqueue the update work again
        context.getString(R.string.current_weather_plus_key).let { key ->
            val default = context.getString(R.string.current_weather_plus_default).toBoolean()
            // Any change to the current-weather-plus value enqueues the work again. The main alert
            // counts only when it goes from off to on, so turning it off leaves the existing work
            // as it is.
            if (initNowPlus != PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, default) ||
                (!initMainAlert && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_lab_main_alert", false))) {
                WeatherUpdateWorker.enqueuePeriodic(context)
            }
        }

        super.onDestroy()
    }
}
