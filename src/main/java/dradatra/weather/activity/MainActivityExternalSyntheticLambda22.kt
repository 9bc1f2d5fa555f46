package dradatra.weather.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import dradatra.weather.R
import dradatra.weather.update.SatelliteUpdateWorker

/**
 * classId 0 shows a toast, 1 toggles the dust standard, 2 and any other value call beginUnique
 * with false.
 */
class MainActivityExternalSyntheticLambda22(
    @JvmField val activity: FragmentActivity,
    @JvmField val classId: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        val context: Context = this.activity
        when (this.classId) {
            0 -> {
                Toast.makeText(context, R.string.love, Toast.LENGTH_SHORT).show()
            }
            1 -> {
                // Toggles the dust standard between 0 and 1.
                val dustStandard = PreferenceManager.getDefaultSharedPreferences(context).getInt("setting_dust_standard", 0)
                // A missing key reads as 0 and is written back as 1; a stored 1 becomes 0.
                var i = 1
                if (dustStandard != 0) {
                    if (dustStandard != 1) {
                        // Any stored value other than 0 or 1 throws here, and nothing is written.
                        throw IllegalStateException("Wrong standard.")
                    }
                    i = 0
                }
                val editor: SharedPreferences.Editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                editor.putInt("setting_dust_standard", i)
                editor.apply()
            }
            2 -> {
                SatelliteUpdateWorker.beginUnique(context, false)
            }
            else -> {
                SatelliteUpdateWorker.beginUnique(context, false)
            }
        }
    }
}
