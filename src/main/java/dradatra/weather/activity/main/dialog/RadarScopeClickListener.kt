/*
 * Saves the tapped radar scope to the default shared preferences, then dismisses the dialog that
 * offered the choices.
 */
package dradatra.weather.activity.main.dialog

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager

class RadarScopeClickListener(
    private val activity: FragmentActivity,
    private val scopes: List<Int>,
    private val fragment: DialogFragment
): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // The row index maps straight into scopes, so that list must be in the same order as the
        // dialog's rows.
        val selectedScope = scopes[i]
        PreferenceManager.getDefaultSharedPreferences(activity)
            .edit()
            .putInt("setting_radar_scope", selectedScope)
            .apply()
        fragment.dismiss()
    }
}
