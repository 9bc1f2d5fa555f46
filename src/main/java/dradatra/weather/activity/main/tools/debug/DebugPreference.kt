/*
 * Keeps per-id debug keys in a private preferences file named dradatra.weather_debugs. clear
 * builds the key names from an id and removes them through remove, then drops the warning-alert
 * key from the default preferences as well.
 */
package dradatra.weather.activity.main.tools.debug

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager

object DebugPreference {

    fun put(context: Context, key: String, value: () -> Any?) {
        // Debug values are not stored in this build.
    }

    fun remove(context: Context, vararg keys: String) {
        val pref = context.getSharedPreferences("dradatra.weather_debugs", Context.MODE_PRIVATE)
        // All keys are removed in one editor batch, which is applied once when the block ends. An
        // empty keys list still applies an empty edit.
        pref.edit {
            for (key in keys) {
                remove(key)
            }
        }
    }

    /**
     * Clears every per-id debug key from the "dradatra.weather_debugs" file for one id.
     */
    fun clear(context: Context, id: Int) {
        remove(
            context,
            "hour_source_$id",
            "week_source_$id",
            "short_term_now_source_$id",
            "short_term_hour_source_$id",
            "v3_1h_time_$id",
            "v2_time_$id",
            "v3_3h_time_$id",
            "v3_week_time_$id",
            "aws_$id",
            "weather_merge_$id",
            "warning_alert_$id",
            "dust_figure_source_$id",
        )

        // warning_alert_$id is also removed from the default preferences, so it is cleared in both
        // stores.
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        pref.edit {
            remove("warning_alert_$id")
        }
    }

}
