package dradatra.weather.activity.main

import android.os.Bundle
import android.view.View
import java.text.Format
import dradatra.library.tools.registerPreferenceListener
import dradatra.weather.R
import dradatra.weather.constant.ANNOUNCED_TIME_FORMAT
import dradatra.weather.tools.analytics.FirebaseScreenTracker
import dradatra.weather.util.SelectorUtils

class SatelliteFragment : ImageFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireActivity()
        addButton(R.id.image_update_button, SelectorUtils.clickableBlackImage(context, R.drawable.ic_panel_update)) { context.requestUpdate(UPDATE_SATELLITE) }
        addButton(R.id.image_scope_button, SelectorUtils.clickableBlackImage(context, R.drawable.ic_panel_satellite_scope)) { setScope() }
        registerPreferenceListener("setting_satellite_scope") { onScopeSettingChanged(context) }
        FirebaseScreenTracker.register(this, "Satellite")
    }

    override val verticalPaddingRatio = ImageFragment.VerticalPaddingRatio(1, 2)
    override val timeFormat: Format = ANNOUNCED_TIME_FORMAT.clone() as Format
    override val uniqueWorkName = "SatelliteUpdateWorker"
    override val doUpdateIfNecessary: suspend () -> Unit = { updateIfNecessary(checkRequestTime = false) }

    override val fileNamePrefix: () -> String = {
        val scope = getScopeFromDouble(seekPosition?.toDouble() ?: 1.0)
        "sat_" + scope.outputValue + "_"
    }
}
