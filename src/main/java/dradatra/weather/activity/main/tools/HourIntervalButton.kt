/*
 * Inflates the hour-interval button from a ViewStub in the fragment's view, labels it with the
 * current interval setting, and opens the interval dialog when tapped. It listens to the default
 * SharedPreferences so that changes to the interval or show-button settings update the label and
 * visibility. It must be constructed after the fragment's view exists, because requireView and
 * viewLifecycleOwner throw otherwise. The listener is unregistered when the fragment's view
 * lifecycle is destroyed.
 */
package dradatra.weather.activity.main.tools

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceManager
import dradatra.weather.R
import dradatra.weather.activity.main.dialog.HourIntervalDialogFragment
import dradatra.weather.util.SettingUtils

class HourIntervalButton(
    fragment: Fragment,
) : DefaultLifecycleObserver {
    
    private val context: Context = fragment.requireContext()
    
    /**
     * Preference keys are resolved lazily and compared against the key passed to the change
     * listener.
     */
    private val intervalKey by lazy(LazyThreadSafetyMode.NONE) {
        context.getString(R.string.hourly_forecast_interval_key)
    }
    
    private val showButtonKey by lazy(LazyThreadSafetyMode.NONE) {
        context.getString(R.string.show_hourly_forecast_interval_button_key)
    }
    
    /**
     * The stub is inflated on first access to button and only then, since a ViewStub can inflate
     * only once. If the button is never shown, the stub stays uninflated.
     */
    private val button: TextView by lazy(LazyThreadSafetyMode.NONE) {
        fragment.requireView().findViewById<ViewStub>(R.id.hour_interval_button_stub)
            .inflate()
            .findViewById(R.id.hour_interval_button)
    }
    
    private val shouldShowButton = { SettingUtils.shouldShowHourIntervalButton(context) }
    
    /**
     * Maps the stored interval 0, 1 or 2 to its label; any other value throws
     * IllegalStateException.
     */
    private val buttonText = {
        when (SettingUtils.hourInterval(context)) {
            0  -> R.string.three_h
            1  -> R.string.one_plus_two_h
            2  -> R.string.one_h
            else -> throw IllegalStateException("Wrong interval.")
        }
    }
    
    /**
     * Reuses an existing dialog found by tag and shows it only if it is not already added, so
     * repeated taps do not stack dialogs.
     */
    private val showDialog = {
        with(fragment.childFragmentManager) {
            val dialogFragment = findFragmentByTag(HourIntervalDialogFragment.TAG) as? DialogFragment
                ?: HourIntervalDialogFragment()
            if (dialogFragment.isAdded.not()) dialogFragment.show(this, HourIntervalDialogFragment.TAG)
        }
    }
    
    /**
     * This listener is kept in a field because SharedPreferences holds registered listeners only
     * weakly; a local lambda could be collected and stop receiving changes.
     */
    private val onSharedPreferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when (key) {
                // Changing the interval relabels the button only while it is meant to be shown.
                intervalKey -> {
                    if (shouldShowButton.invoke().not()) return@OnSharedPreferenceChangeListener
                    button.setText(buttonText.invoke())
                }
                showButtonKey -> {
                    // Reading button here inflates the stub, even when the result is to hide it.
                    val doShow = shouldShowButton.invoke()
                    button.visibility = if (doShow) View.VISIBLE else View.GONE
                    if (!doShow) return@OnSharedPreferenceChangeListener
                    button.setText(buttonText.invoke())
                    // The click listener is attached once, whether it is added here or in init.
                    if (!button.hasOnClickListeners()) button.setOnClickListener { showDialog.invoke() }
                }
                else -> {
                }
            }
        }
    
    /**
     * Runs before the second init block, so the button is set up and the listener registered
     * before the lifecycle observer is added.
     */
    init {
        if (shouldShowButton.invoke()) {
            button.setText(buttonText.invoke())
            button.setOnClickListener { showDialog.invoke() }
        }
        
        PreferenceManager.getDefaultSharedPreferences(context)
            .registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)
    }
    
    /**
     * Unregisters the preference listener from the same default SharedPreferences instance it was
     * registered on.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)
    }
    
    init {
        // Observes the view's lifecycle, not the fragment's, so cleanup happens each time the
        // fragment's view is destroyed.
        fragment.viewLifecycleOwner.lifecycle.addObserver(this)
    }
}
