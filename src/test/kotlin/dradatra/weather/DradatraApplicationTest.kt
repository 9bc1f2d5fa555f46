/*
 * Checks the preference migration that application start-up runs. setUp writes keys in their old
 * form and starts the application again; the tests then read the new keys back. The first test
 * checks each moved value, and the second writes old keys again and restarts, checking that
 * migrated values stay as they are.
 */
package dradatra.weather

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Robolectric starts DradatraApplication from the manifest. A legacy install is its preferences
 * as an older version left them, with no migration flag; the test puts them in place and starts
 * the application again, as the next process start does.
 */
@RunWith(RobolectricTestRunner::class)
class DradatraApplicationTest {

    private lateinit var app: DradatraApplication
    private lateinit var preferences: SharedPreferences

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as DradatraApplication
        preferences = PreferenceManager.getDefaultSharedPreferences(app)
        // clear() removes any migration flag or value left by an earlier test, and commit() stores
        // the writes before onCreate reads them.
        preferences.edit().clear()
            .putString("update_interval", "2")
            .putBoolean("auto_update_exe", false)
            .putInt("WEATHER_ICON", 3)
            .putInt("widget_text_size", 12)
            .putInt("NOTIFICATION_NOW_WEATHER", 4)
            .putLong("KEY_LAST_WARNING_NOTIFIED_TAKE_EFFECT_TIME3", 1234L)
            .putString("setting_now_weather_source", "1")
            .putInt("setting_widget_skin", 11)
            .putString("hourly_forecast_interval", "1")
            .commit()
        // A second onCreate after Robolectric's own start, so the migration sees the legacy keys.
        app.onCreate()
    }

    /**
     * Keys come from string resources, so the asserts use the same keys the app reads.
     */
    private fun key(resId: Int) = app.getString(resId)

    @Test
    fun startMovesLegacyPreferencesToTheirNewKeys() {
        assertEquals("2", preferences.getString(key(R.string.update_interval_key), null))
        assertFalse(preferences.getBoolean(key(R.string.auto_update_key), true))
        // Read as the settings readers read them
        assertEquals(3, preferences.getInt(key(R.string.weather_icon_key), 0))
        assertEquals(12, preferences.getInt(key(R.string.text_size_key), 0))
        assertEquals(4, preferences.getInt("setting_now_weather_notify_favorite_id", 0))
        assertEquals(1234L, preferences.getLong("record_warning_notified_take_effect_time_3", 0L))
        // The old source "1" is expected to become true under the plus key, and skin 11 to become
        // color "1".
        assertTrue(preferences.getBoolean(key(R.string.current_weather_plus_key), false))
        assertEquals("1", preferences.getString(key(R.string.color_key), null))
        // Moved, then reset from "1" to "0" by the last migration
        assertEquals("0", preferences.getString(key(R.string.hourly_forecast_interval_key), null))
        // Each old key must be gone; its name is the failure message.
        for (old in listOf("update_interval", "WEATHER_ICON", "setting_now_weather_source", "setting_widget_skin")) {
            assertFalse(old, preferences.contains(old))
        }
    }

    @Test
    fun secondStartLeavesMigratedValuesAlone() {
        // If the migration ran again, update_interval "5" would replace "2" and the hourly
        // interval would fall back to "0".
        preferences.edit()
            .putString("update_interval", "5")
            .putString("setting_now_weather_source", "0")
            .putBoolean(key(R.string.current_weather_plus_key), false)
            .putString(key(R.string.hourly_forecast_interval_key), "1")
            .commit()
        app.onCreate()

        // The new key keeps "2" while the old key holds the fresh "5", so the move did not repeat.
        assertEquals("2", preferences.getString(key(R.string.update_interval_key), null))
        assertEquals("5", preferences.getString("update_interval", null))
        assertTrue(preferences.contains("setting_now_weather_source"))
        assertFalse(preferences.getBoolean(key(R.string.current_weather_plus_key), true))
        assertEquals("1", preferences.getString(key(R.string.hourly_forecast_interval_key), null))
    }
}
