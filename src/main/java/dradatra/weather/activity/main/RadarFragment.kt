package dradatra.weather.activity.main

import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceManager
import java.text.Format
import dradatra.library.tools.registerPreferenceListener
import dradatra.weather.R
import dradatra.weather.constant.ANNOUNCED_TIME_FORMAT
import dradatra.weather.tools.analytics.FirebaseScreenTracker
import dradatra.weather.util.SelectorUtils

class RadarFragment : ImageFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireActivity()
        seekPosition = if (PreferenceManager.getDefaultSharedPreferences(context).getInt("setting_radar_scope", 0) == 2) 0 else 1
        inverseControlColor = true
        super.onViewCreated(view, savedInstanceState)
        addButton(R.id.image_update_button, SelectorUtils.clickableBlackImage(context, R.drawable.ic_panel_update)) { context.requestUpdate(UPDATE_RADAR) }
        addButton(R.id.image_scope_button, SelectorUtils.clickableBlackImage(context, R.drawable.ic_panel_satellite_scope)) { setScope() }
        registerPreferenceListener("setting_radar_scope") { onScopeSettingChanged(context) }
        FirebaseScreenTracker.register(this, "Radar")
    }

    override val verticalPaddingRatio = ImageFragment.VerticalPaddingRatio(1, 2)
    override val timeFormat: Format = ANNOUNCED_TIME_FORMAT.clone() as Format
    override val uniqueWorkName = "RadarUpdateWorker"
    override val doUpdateIfNecessary: suspend () -> Unit = { updateIfNecessary(checkRequestTime = false) }

    override val fileNamePrefix: () -> String = {
        val scope = seekPosition?.let { getScopeFromDouble(it.toDouble()) } ?: Scope.MEDIUM
        "radar_" + scope.outputValue + "_"
    }
}
