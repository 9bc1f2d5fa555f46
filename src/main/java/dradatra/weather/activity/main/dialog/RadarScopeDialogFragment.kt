/*
 * Builds a single-choice dialog of three radar image scopes and checks the one saved under
 * setting_radar_scope. Taps go to RadarScopeClickListener, which saves the choice and dismisses
 * the dialog.
 */
package dradatra.weather.activity.main.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import dradatra.weather.R

class RadarScopeDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val key = arrayOf(
            getString(R.string.hsr),
            getString(R.string.s480km),
            getString(R.string.short_term_prediction))
        // Each value pairs with the label at the same index.
        val value = listOf(0, 1, 2)
        val activity = requireActivity()
        // With no saved scope, 0 is read, so the first row is checked. A saved value outside the
        // list gives index -1, which checks no row.
        val builder = AlertDialog.Builder(activity)
            .setTitle(R.string.select_radar_image_scope)
            .setSingleChoiceItems(
                key,
                value.indexOf(PreferenceManager.getDefaultSharedPreferences(activity).getInt("setting_radar_scope", 0)),
                RadarScopeClickListener(activity, value, this)
            )
            .setNegativeButton(R.string.cancel, null)
        return builder.create()
    }
}
