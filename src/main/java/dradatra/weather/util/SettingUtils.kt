/*
 * Reads and writes app settings in the default shared preferences of the given Context. Each
 * writer opens an editor, puts one value and calls apply, so the new value is visible to readers
 * at once while the disk write happens asynchronously. Readers are function-typed properties
 * called like functions, for example radarScope(context). Some keys are literal strings and others
 * come from string resources, and several defaults are parsed from resource strings. A key must be
 * read with the same type it was written with: the hour interval is stored as a String, and
 * reading a stored value with a different typed getter throws ClassCastException.
 */
package dradatra.weather.util

import android.content.Context

import androidx.preference.PreferenceManager

import dradatra.weather.R

/**
 * Holds no state of its own; every call fetches the preferences again, so there is no cache to
 * keep in step.
 */
object SettingUtils {
    fun putNowWeatherNotifyFavoriteId(context: Context, id: Int) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putInt("setting_now_weather_notify_favorite_id", id)
        editor.apply()
    }

    fun putNowWeatherNotifyIcon(context: Context, icon: Int) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putInt("setting_now_weather_notify_icon", icon)
        editor.apply()
    }

    /**
     * Yields -1 when no id has been stored.
     */
    val nowWeatherNotifyFavoriteId: (Context) -> Int
            = { context ->
        PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("setting_now_weather_notify_favorite_id", -1)
    }

    val nowWeatherNotifyIcon: (Context) -> Int = { context ->
        PreferenceManager.getDefaultSharedPreferences(context).getInt("setting_now_weather_notify_icon", 0)
    }

    /**
     * Pairs with satelliteScope under the same literal key, which reads it back with getInt.
     */
    fun putSatelliteScope(context: Context, scope: Int){
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putInt("setting_satellite_scope", scope)
        editor.apply()
    }

    fun putRadarScope(context: Context, scope: Int){
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putInt("setting_radar_scope", scope)
        editor.apply()
    }

    fun putFineDustStandard(context: Context, standard: Int){
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putInt("setting_dust_standard", standard)
        editor.apply()
    }

    /**
     * satelliteScope, radarScope and fineDustStandard all default to 0, so a stored 0 and a key
     * that was never written read the same.
     */
    val satelliteScope: (Context) -> Int = { context ->
        PreferenceManager.getDefaultSharedPreferences(context).getInt("setting_satellite_scope", 0)
    }

    val radarScope: (Context) -> Int = { context ->
        PreferenceManager.getDefaultSharedPreferences(context).getInt("setting_radar_scope", 0)
    }

    val fineDustStandard: (Context) -> Int = { context ->
        PreferenceManager.getDefaultSharedPreferences(context).getInt("setting_dust_standard", 0)
    }

    /**
     * The default comes from a resource string through toBoolean, which gives true only for "true"
     * in any letter case; any other text gives false.
     */
    val labNowWeatherPlus: (Context) -> Boolean = { context ->
        val key = context.getString(R.string.current_weather_plus_key)
        val defaultBool = context.getString(R.string.current_weather_plus_default).toBoolean()

        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultBool)
    }

    /**
     * The value is kept as a String and parsed here, with "4" passed as the default so a missing
     * key yields 4; stored text that is not a decimal integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    val widgetTouchAction: (Context) -> Int = { context ->
        val key = context.getString(R.string.touch_action_key)
        val defaultValue = 4

        val autoUpdateInterval =
            PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue.toString())

        if (autoUpdateInterval != null) {
            Integer.parseInt(autoUpdateInterval)
        } else {
            defaultValue
        }
    }

    /**
     * The stored int is scaled by a tenth, so a stored 12 yields 1.2f; the default int is parsed
     * from a resource string before scaling.
     */
    val widgetTextSize: (Context) -> Float = { context ->
        val key = context.getString(R.string.text_size_key)
        val defaultInt = Integer.parseInt(context.getString(R.string.text_size_default))

        PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultInt) * 0.1f
    }

    /**
     * Returned as stored with no scaling; the default is parsed from a resource string, so that
     * string must hold a decimal integer.
     */
    val widgetTransparency: (Context) -> Int = { context ->
        val key = context.getString(R.string.transparency_key)
        val defaultInt = Integer.parseInt(context.getString(R.string.transparency_default))

        PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultInt)
    }

    /**
     * Uses the same string-to-int scheme as widgetTouchAction, with "0" as the default text, so a
     * missing key yields 0.
     */
    val widgetColor: (Context) -> Int = { context ->
        val key = context.getString(R.string.color_key)
        val defaultValue = 0

        val value =
            PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue.toString())

        if (value != null) {
            Integer.parseInt(value)
        } else {
            defaultValue
        }

    }

    val isCustomIcon: (Context) -> Boolean = { context ->
        val key = context.getString(R.string.custom_icon_key)
        val defaultBool = context.getString(R.string.custom_icon_default).toBoolean()

        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultBool)
    }

    /**
     * Writes under the same resource key that isCustomIcon reads, so the two stay paired.
     */
    fun putCustomIcon(context: Context, bool: Boolean) {
        val key = context.getString(R.string.custom_icon_key)
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, bool)
        editor.apply()
    }

    /**
     * Defaults to 0 and is written with putInt by putWeatherIconType under the same key.
     */
    val weatherIconType: (Context) -> Int = { context ->
        val key = context.getString(R.string.weather_icon_key)

        PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0)
    }

    val shouldShowHourIntervalButton:(Context) -> Boolean = { context ->
        val key = context.getString(R.string.show_hourly_forecast_interval_button_key)
        val value = context.getString(R.string.show_hourly_forecast_interval_button_default)

        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, value.toBoolean())
    }

    /**
     * Reads the String written by putHourInterval: putHourInterval(context, 3) stores "3", which
     * reads back as 3. toInt throws on non-numeric text, and the elvis gives 0 only when getString
     * returns null.
     */
    val hourInterval: (Context) -> Int = { context ->
        val key = context.getString(R.string.hourly_forecast_interval_key)

        PreferenceManager.getDefaultSharedPreferences(context).getString(key, 0.toString())?.toInt() ?: 0
    }

    val shouldShowUpdateFailureMessage: (Context) -> Boolean = { context ->
        val key = context.getString(R.string.show_update_failure_message_key)

        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, context.getString(
            R.string.show_update_failure_message_default).toBoolean())
    }

    val isDataSavingMode: (Context) -> Boolean = { context ->
        val key = context.getString(R.string.data_saving_mode_key)

        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, context.getString(
            R.string.data_saving_mode_default).toBoolean())
    }

    /**
     * Pairs with widgetSkin, which reads this key with getInt.
     */
    fun putWidgetSkin(context: Context, skin: Int) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putInt("setting_widget_skin", skin)
        editor.apply()
    }

    /**
     * 1 when no skin has been stored, as the start-up migration reads it.
     */
    val widgetSkin: (Context) -> Int = { context ->
        PreferenceManager.getDefaultSharedPreferences(context).getInt("setting_widget_skin", 1)
    }

    /**
     * Stored as a String rather than an Int to match hourInterval, which reads it with getString.
     */
    fun putHourInterval(context: Context, interval: Int) {
        val key = context.getString(R.string.hourly_forecast_interval_key)

        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putString(key, interval.toString())
        editor.apply()
    }

    fun putWeatherIconType(context: Context, type: Int) {
        val key = context.getString(R.string.weather_icon_key)

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        val editor = sharedPreferences.edit()
        editor.putInt(key, type)
        editor.apply()
    }

    val isAutoUpdate: (Context) -> Boolean = { context ->
        val key = context.getString(R.string.auto_update_key)
        val defaultBool = context.getString(R.string.auto_update_default).toBoolean()

        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultBool)
    }

    /**
     * Uses the same string-to-int scheme as widgetTouchAction, with "2" as the default, so a
     * missing key yields 2.
     */
    val updateInterval: (Context) -> Int = { context ->
        val key = context.getString(R.string.update_interval_key)
        val defaultValue = 2

        val autoUpdateInterval =
            PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue.toString())

        if (autoUpdateInterval != null) {
            Integer.parseInt(autoUpdateInterval)
        } else {
            defaultValue
        }
    }
}
