/*
 * Lifecycle observer that unregisters a shared-preference change listener from the default
 * preferences when its owner is destroyed.
 */
package dradatra.weather.activity.main.tools.debug

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceManager

class PreferenceListener: DefaultLifecycleObserver {
    private lateinit var context: Context
    private lateinit var onValueChangeListener: SharedPreferences.OnSharedPreferenceChangeListener
    override fun onDestroy(owner: LifecycleOwner) {
        // Removal matches by listener instance, so this must be the object that was registered.
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(onValueChangeListener)
    }
}
