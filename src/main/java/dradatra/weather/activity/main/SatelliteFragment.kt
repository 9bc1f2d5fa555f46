/*
 * Shows satellite images through ImageFragment, with buttons that start a satellite update and
 * open a scope dialog. Unlike the radar screen it calls super.onViewCreated first and never sets
 * seekPosition. A change to "setting_satellite_scope" reloads images through updateUi. The file
 * name prefix follows SettingUtils.satelliteScope, and doUpdateIfNecessary starts
 * SatelliteUpdateWorker only when TimeChecker.shouldUpdateSatellite returns true.
 */
package dradatra.weather.activity.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import java.text.Format
import dradatra.library.tools.registerPreferenceListener
import dradatra.weather.R
import dradatra.weather.activity.main.dialog.SatelliteScopeDialogFragment
import dradatra.weather.constant.ANNOUNCED_TIME_FORMAT
import dradatra.weather.constant.SATELLITE_IMAGE_FILE_NAME_PREFIXES
import dradatra.weather.tools.analytics.FirebaseScreenTracker
import dradatra.weather.update.SatelliteUpdateWorker
import dradatra.weather.util.SelectorUtils
import dradatra.weather.util.SettingUtils
import dradatra.weather.util.TimeChecker

class SatelliteFragment : ImageFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireActivity()
        addButton(R.id.image_update_button, SelectorUtils.clickableBlackImage(context, R.drawable.ic_panel_update)) { SatelliteUpdateWorker.beginUnique(context, false) }
        addButton(R.id.image_scope_button, SelectorUtils.clickableBlackImage(context, R.drawable.ic_panel_satellite_scope)) { setScope() }
        // The listener reacts only to this key; other preference changes leave the images alone.
        registerPreferenceListener("setting_satellite_scope") { onScopeSettingChanged(context) }
        FirebaseScreenTracker.register(this, "Satellite")
    }

    private fun setScope() = SatelliteScopeDialogFragment().show(childFragmentManager, null)

    private fun onScopeSettingChanged(activity: FragmentActivity) {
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
    override val uniqueWorkName = "SatelliteUpdateWorker"
    /**
     * requireContext throws if the fragment is not attached when this runs.
     */
    override val doUpdateIfNecessary: suspend () -> Unit = { if (TimeChecker.shouldUpdateSatellite(requireContext())) SatelliteUpdateWorker.beginUnique(requireContext(), false) }

    /**
     * A lambda, so the scope setting is read on every call; getValue throws NoSuchElementException
     * if the scope has no entry in the prefix map.
     */
    override val fileNamePrefix: () -> String = {
        SATELLITE_IMAGE_FILE_NAME_PREFIXES.getValue(SettingUtils.satelliteScope(requireContext()))
    }
}
