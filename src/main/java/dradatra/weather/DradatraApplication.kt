/*
 * Runs app-wide startup work once per process start: it starts the Mobile Ads SDK and applies an
 * ad request configuration, gets the Firebase Analytics instance, then runs four one-time
 * SharedPreferences migrations. Each migration is a run block that reads a boolean flag, does its
 * edits only while the flag is false, and writes the flag in the same editor before a synchronous
 * commit. The blocks must stay in this order because the last one reads the hourly interval under
 * the key the first one moves it to.
 */
package dradatra.weather

import android.app.Application
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import dradatra.library.ad.AdmobRequestConfiguration
import dradatra.library.tools.Log

class DradatraApplication: Application() {

    private val log = Log("DradatraApplication")

    override fun onCreate() {
        super.onCreate()
        log.d("onCreate()")
        val context = applicationContext

        // Ads
        try {
            // The completion callback only logs each adapter's name, description and latency. Only
            // a ClassCastException thrown by initialize is caught here; any other exception
            // propagates out of onCreate.
            MobileAds.initialize(context) {
                val statusMap = it.adapterStatusMap
                statusMap.forEach { (key, value) ->
                    val adapterStatus = statusMap[key]
                    log.d(
                        "Adapter name: ${key}, Description: ${adapterStatus?.description}, Latency: ${adapterStatus?.latency}"
                    )
                }
            }
        } catch (e: ClassCastException) {
            log.d("MobileAds.initialize() failed: $e")
        }
        // This runs even when initialize threw the caught ClassCastException, so the configuration
        // is set in both cases.
        val configuration = AdmobRequestConfiguration.getNewInstance()
        MobileAds.setRequestConfiguration(configuration)

        // Analytics
        FirebaseAnalytics.getInstance(context)

        // Moves the legacy preference keys to the current ones
        run {
            val start = System.currentTimeMillis()
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            // The flag is written by the same commit as the moves. If commit returns false, the
            // flag is not stored and the whole block runs again on the next start.
            if (!preferences.getBoolean("migrate_legacy_key", false)) {
                val editor = preferences.edit()
                // Turns a string resource id into the preference key name it holds.
                val keyOf = { resId: Int -> context.getString(resId) }
                // Each move helper acts only when the old key exists, so an absent legacy value
                // leaves the new key untouched. The put and the remove share one editor and take
                // effect together on commit. A legacy value stored under a different type makes
                // the typed getter throw ClassCastException.
                val moveInt = { oldKey: String, newKey: String ->
                    if (preferences.contains(oldKey)) {
                        editor.putInt(newKey, preferences.getInt(oldKey, 0))
                        editor.remove(oldKey)
                    }
                }
                val moveIntToString = { oldKey: String, newKeyResId: Int ->
                    if (preferences.contains(oldKey)) {
                        // The new key is a string resource; its value stays an int, as its
                        // readers and the settings screen read it with getInt.
                        editor.putInt(keyOf(newKeyResId), preferences.getInt(oldKey, 0))
                        editor.remove(oldKey)
                    }
                }
                val moveLong = { oldKey: String, newKey: String ->
                    if (preferences.contains(oldKey)) {
                        editor.putLong(newKey, preferences.getLong(oldKey, 0L))
                        editor.remove(oldKey)
                    }
                }
                val moveString = { oldKey: String, newKeyResId: Int ->
                    if (preferences.contains(oldKey)) {
                        editor.putString(keyOf(newKeyResId), preferences.getString(oldKey, null))
                        editor.remove(oldKey)
                    }
                }
                // The default resource string is parsed with toBoolean, so only "true" (any case)
                // gives true and every other text gives false.
                val moveBoolean = { oldKey: String, newKeyResId: Int, defaultResId: Int ->
                    if (preferences.contains(oldKey)) {
                        editor.putBoolean(
                            keyOf(newKeyResId),
                            preferences.getBoolean(oldKey, keyOf(defaultResId).toBoolean())
                        )
                        editor.remove(oldKey)
                    }
                }

                moveString("update_interval", R.string.update_interval_key)
                moveBoolean("auto_update_exe", R.string.auto_update_key, R.string.auto_update_default)
                moveBoolean("data_saving_mode", R.string.data_saving_mode_key, R.string.data_saving_mode_default)
                moveBoolean(
                    "toast_update_state",
                    R.string.show_update_failure_message_key,
                    R.string.show_update_failure_message_default
                )
                moveString("hourly_forecast_interval", R.string.hourly_forecast_interval_key)
                moveBoolean(
                    "show_hourly_forecast_interval_button",
                    R.string.show_hourly_forecast_interval_button_key,
                    R.string.show_hourly_forecast_interval_button_default
                )
                // WEATHER_ICON, widget_transparency and widget_text_size go through the int
                // variant. Their new keys come from resources, but the values stay ints.
                moveIntToString("WEATHER_ICON", R.string.weather_icon_key)
                moveBoolean("setting_custom_icon_key", R.string.custom_icon_key, R.string.custom_icon_default)
                moveIntToString("widget_transparency", R.string.transparency_key)
                moveIntToString("widget_text_size", R.string.text_size_key)
                moveString("widget_touch_action", R.string.touch_action_key)
                moveInt("NOTIFICATION_NOW_WEATHER", "setting_now_weather_notify_favorite_id")
                moveInt("NOTIFICATION_NOW_WEATHER_ICON", "setting_now_weather_notify_icon")
                moveInt("SATELLITE_IMAGE_SCOPE", "setting_satellite_scope")
                moveInt("RADAR_IMAGE_SCOPE", "setting_radar_scope")
                moveInt("DUST_STANDARD", "setting_dust_standard")
                // 1 until 6 covers i = 1 to 5. For example,
                // KEY_LAST_WARNING_NOTIFIED_TAKE_EFFECT_TIME3 moves to
                // record_warning_notified_take_effect_time_3, which gains an underscore before the
                // number.
                for (i in 1 until 6) {
                    moveLong(
                        "KEY_LAST_WARNING_NOTIFIED_TAKE_EFFECT_TIME$i",
                        "record_warning_notified_take_effect_time_$i"
                    )
                }
                moveLong("KEY_TYPHOON_UPDATED_TIME", "record_typhoon_updated_time")
                moveInt("SHARED_PREFERENCE_KEY_DB_VERSION", "record_address_db_version")
                moveInt("SHOW_NOTICE_DIALOG", "record_notice_version")
                moveLong("KEY_LAST_APP_UPDATE_CHECKED_TIME", "record_app_update_last_checked_time")
                editor.putBoolean("migrate_legacy_key", true)
                // commit writes synchronously, so the later blocks reading the same default
                // preferences see these moved keys.
                editor.commit()
                log.d("migrate legacy key: ${System.currentTimeMillis() - start}ms")
            }
        }
        // The legacy "1" source means the plus current weather
        run {
            val start = System.currentTimeMillis()
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            if (!preferences.getBoolean("migrate_now_source", false)) {
                val editor = preferences.edit()
                // A missing source defaults to "0". Only the exact string "1" sets the plus key to
                // true, and any other value leaves the plus key as it was. The legacy key is
                // removed either way.
                if (preferences.getString("setting_now_weather_source", "0") == "1") {
                    editor.putBoolean(context.getString(R.string.current_weather_plus_key), true)
                }
                editor.remove("setting_now_weather_source")
                editor.putBoolean("migrate_now_source", true)
                editor.commit()
                log.d("migrate now source: ${System.currentTimeMillis() - start}ms")
            }
        }
        // Dark skins and the inverse text color become the color setting
        run {
            val start = System.currentTimeMillis()
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            if (!preferences.getBoolean("migrate_widget_settings", false)) {
                val editor = preferences.edit()
                // A missing skin defaults to 1, which is not in the list. So the color is set only
                // for a stored skin of 2 or 11, or when inverse text color is true. The color is
                // stored as the String "1".
                if (listOf(2, 11).contains(preferences.getInt("setting_widget_skin", 1))
                    || preferences.getBoolean("setting_widget_inverse_text_color", false)
                ) {
                    editor.putString(context.getString(R.string.color_key), "1")
                }
                // These three legacy keys are removed whether or not a color was written.
                editor.remove("setting_widget_skin")
                editor.remove("setting_widget_inverse_text_color")
                editor.remove("setting_widget_simplify_date")
                editor.putBoolean("migrate_widget_settings", true)
                editor.commit()
                log.d("migrate widget settings: ${System.currentTimeMillis() - start}ms")
            }
        }
        // The hourly interval "1" is reset to "0"
        run {
            val start = System.currentTimeMillis()
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            if (!preferences.getBoolean("migrate_hour_interval", false)) {
                val editor = preferences.edit()
                val key = context.getString(R.string.hourly_forecast_interval_key)
                // This reads the key the first block filled from hourly_forecast_interval, so this
                // block must run after it. A missing key defaults to "0", and then nothing is
                // written. A stored "1" becomes "0", while a stored "3" is left as is.
                if (preferences.getString(key, "0") == "1") {
                    editor.putString(key, "0")
                }
                // The flag is set even when no change was made, so the check runs only once.
                editor.putBoolean("migrate_hour_interval", true)
                editor.commit()
                log.d("migrate hour interval: ${System.currentTimeMillis() - start}ms")
            }
        }
    }
}
