/*
 * Runs one-time preference migrations against the default shared preferences. Each method returns
 * early once its own done flag is set, and writes that flag in the same editor batch as the
 * migrated values, so it runs again only if that flag was never written.
 */
package dradatra.weather.tools.migrate

import android.content.Context
import android.os.Build
import androidx.preference.PreferenceManager
import dradatra.library.tools.Log
import dradatra.library.tools.containsAny
import dradatra.weather.R

object SettingsMigrate {

    private val log = Log(this::class.java.simpleName)

    fun widgetTextSize(context: Context) {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        if (pref.getBoolean("migrate_widget_text_size", false)) {
            // done
            return
        }

        val isNarrowHomeScreen = Build.MODEL.containsAny(
                "Android SDK built", // Emulator
                "Nexus 6",
                "Nexus 5X",
                "Nexus 6P",
                "Pixel")

        val isReduceText = pref.getBoolean("widget_reduce_text", false)

        log.w { "widgetTextSize() - narrowHomeScreen: $isNarrowHomeScreen, isReduceText: $isReduceText" }

        // The inner apply is Kotlin's scope function; the trailing apply() writes the batch
        // asynchronously.
        pref.edit().apply {
            if (isNarrowHomeScreen || isReduceText) {
                // Narrow-screen models, or users who had reduced text, get size 7; others keep
                // their current value.
                putInt(context.getString(R.string.text_size_key), 7)
            }
            putBoolean("migrate_widget_text_size", true)
        }.apply()
    }

    fun shortTermForecast(context: Context) {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        if (pref.getBoolean("migrate_short_term_forecast", false)) {
            // done
            return
        }

        val shortTermForecast = pref.getStringSet("short_term_forecast", null) ?: setOf<String>()
        // Entries are expected to be numeric strings. A non-numeric entry makes toInt throw before
        // the flag is written, and a missing set maps to empty, so only the flag gets stored.
        val shortTermForecastIntArray = shortTermForecast.map { it.toInt() }
        val isShortTermNow = shortTermForecastIntArray.contains(0)
        val isShortTermHour = shortTermForecastIntArray.contains(1)

        log.w { "shortTermForecast() - isShortTermNow: $isShortTermNow, isShortTermHour: $isShortTermHour" }

        pref.edit().apply {
            if (isShortTermNow) {
                putString(context.getString(R.string.current_weather_source_key), "1")
            }
            if (isShortTermHour) {
                putString(context.getString(R.string.hourly_forecast_interval_key), "1")
            }
            putBoolean("migrate_short_term_forecast", true)
        }.apply()
    }

}
