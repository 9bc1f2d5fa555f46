/*
 * Shows radar images through ImageFragment, with buttons that start a radar update and open a
 * scope dialog. The saved radar scope decides both seekPosition and, through
 * SettingUtils.radarScope, the image file name prefix. seekPosition and inverseControlColor are
 * set before super.onViewCreated, so they are in place when the base view setup runs. A change to
 * the scope preference recomputes seekPosition and reloads through updateUi. doUpdateIfNecessary
 * starts RadarUpdateWorker only when TimeChecker.shouldUpdateRadar returns true.
 */
package dradatra.weather.activity.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import java.text.Format
import dradatra.library.tools.registerPreferenceListener
import dradatra.weather.R
import dradatra.weather.activity.main.dialog.RadarScopeDialogFragment
import dradatra.weather.constant.ANNOUNCED_TIME_FORMAT
import dradatra.weather.constant.RADAR_IMAGE_FILE_NAME_PREFIXES
import dradatra.weather.tools.analytics.FirebaseScreenTracker
import dradatra.weather.update.RadarUpdateWorker
import dradatra.weather.util.SelectorUtils
import dradatra.weather.util.SettingUtils
import dradatra.weather.util.TimeChecker

class RadarFragment : ImageFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireActivity()
        seekPosition = if (PreferenceManager.getDefaultSharedPreferences(context).getInt("setting_radar_scope", 0) == 2) 0 else 1
        inverseControlColor = true
        super.onViewCreated(view, savedInstanceState)
        // The manual update calls beginUnique with false, the same argument the time-checked
        // update uses.
        addButton(R.id.image_update_button, SelectorUtils.clickableBlackImage(context, R.drawable.ic_panel_update)) { RadarUpdateWorker.beginUnique(context, false) }
        addButton(R.id.image_scope_button, SelectorUtils.clickableBlackImage(context, R.drawable.ic_panel_satellite_scope)) { setScope() }
        // The listener fires only for the "setting_radar_scope" key.
        registerPreferenceListener("setting_radar_scope") { onScopeSettingChanged(context) }
        FirebaseScreenTracker.register(this, "Radar")
    }

    private fun setScope() = RadarScopeDialogFragment().show(childFragmentManager, null)

    private fun onScopeSettingChanged(activity: FragmentActivity) {
        // Radar scope 2 puts the seek position at 0; every other value, including the
        // default 0, puts it at 1.
        seekPosition =
            if (PreferenceManager.getDefaultSharedPreferences(activity).getInt("setting_radar_scope", 0) == 2) 0 else 1
        // updateUi loads the new scope's images in the fragment's scope, which cancels the load
        // when that scope ends.
        updateUi(activity, lifecycleScope)
    }

    override val verticalPaddingRatio = ImageFragment.VerticalPaddingRatio(1, 2)
    /**
     * clone gives this fragment its own Format, since java.text formats are not safe to share
     * across threads.
     */
    override val timeFormat: Format = ANNOUNCED_TIME_FORMAT.clone() as Format
    override val uniqueWorkName = "RadarUpdateWorker"
    /**
     * requireContext throws if the fragment is not attached when this runs.
     */
    override val doUpdateIfNecessary: suspend () -> Unit = { if (TimeChecker.shouldUpdateRadar(requireContext())) RadarUpdateWorker.beginUnique(requireContext(), false) }

    /**
     * A lambda, so the scope setting is read on every call; getValue throws NoSuchElementException
     * if the scope has no entry in the prefix map.
     */
    override val fileNamePrefix: () -> String = {
        RADAR_IMAGE_FILE_NAME_PREFIXES.getValue(SettingUtils.radarScope(requireContext()))
    }
}
