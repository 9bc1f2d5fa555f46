/*
 * Reads the lab main-alert switch from default shared preferences, returning false while it is
 * unset.
 */
package dradatra.weather.lab

import android.content.Context
import androidx.preference.PreferenceManager

object MainAlertSetting {

    val isEnabled: (Context) -> Boolean = { context ->
        PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("setting_lab_main_alert", false)
    }

}
