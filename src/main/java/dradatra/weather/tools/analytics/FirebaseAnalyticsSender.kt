/*
 * Collects the app's current settings and usage counts and reports them to Firebase Analytics as
 * one user property and a series of events. send() switches to the IO dispatcher, since the steps
 * run database queries and the advertising-ID lookup, then calls each step in a fixed order. Most
 * steps map stored integer codes to readable labels and put every value into a Bundle as a string
 * through the asString helpers at the bottom. A code with no label makes error() throw
 * IllegalStateException, which ends send() and skips every later step; only the advertising step
 * catches its own failures. The widget settings event is logged from inside the app count step,
 * and only when a widget exists.
 */
package dradatra.weather.tools.analytics

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.util.SettingUtils

object FirebaseAnalyticsSender {
    private val log = Log(FirebaseAnalyticsSender::class.java.simpleName)

    /**
     * The steps run one after another in this coroutine; a failure in any step except
     * sendAdvertising propagates to the caller of send().
     */
    suspend fun send(context: Context) = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()
        sendUsageType(context)
        sendAppCount(context)
        sendAlarmCount(context)
        sendUpdateSettings(context)
        sendForecastSettings(context)
        sendThemeSettings(context)
        sendOnUiSettings(context)
        sendLabSettings(context)
        sendAdvertising(context)
        log.d { "send() - ${startTime.consumeTime()}" }
    }

    /**
     * Combines two checks into four labels: a widget count above zero and a notify favorite id
     * other than -1. For example 2 widgets and id -1 give "with_widget", while 0 widgets and id 5
     * give "with_notification".
     */
    private fun sendUsageType(context: Context) {
        val hasWidget = WeatherDatabase.getInstance(context).widgetDao().getCount() > 0
        val hasNotification = SettingUtils.nowWeatherNotifyFavoriteId(context) != -1
        // Sent as a user property rather than an event, so it describes the user instead of adding
        // another logged event.
        FirebaseAnalytics.getInstance(context).setUserProperty(
            "usage_type",
            if (hasWidget) {
                if (hasNotification) "with_all"
                else "with_widget"
            } else {
                if (hasNotification) "with_notification"
                else "app_only"
            }
        )
    }

    private fun sendAppCount(context: Context) {
        // The widget count is queried again here rather than shared with sendUsageType, and is
        // reused below to decide whether widget settings are sent.
        val countWidget = WeatherDatabase.getInstance(context).widgetDao().getCount()
        val bundle = Bundle().also { bundle ->
            bundle.putString(
                "count_favorite",
                FavoriteDatabase.getInstance(context).favoriteDao().getEnabledCount().asString()
            )
            bundle.putString("count_widget", countWidget.asString())
        }
        FirebaseAnalytics.getInstance(context).logEvent("app_count", bundle)
        // With zero widgets no widget_setting event is logged at all, so getSize() and the widget
        // preferences are read only when at least one widget is counted.
        if (countWidget > 0) {
            sendWidgetSettings(context)
        }
    }

    private fun sendAlarmCount(context: Context) {
        val alarmDao = FavoriteDatabase.getInstance(context).alarmDao()
        // Each enabled-alarm query takes a numeric type code, and each result is sent under its
        // own key as a decimal string, e.g. 3 enabled alarms of code 1 become "alarm_count_dust" =
        // "3".
        val bundle = Bundle().also { bundle ->
            bundle.putString("alarm_count_snow_rain", alarmDao.getEnabledAlarmCount(0).asString())
            bundle.putString("alarm_count_dust", alarmDao.getEnabledAlarmCount(1).asString())
            bundle.putString(
                "alarm_count_dust_change",
                alarmDao.getEnabledAlarmCount(2).asString()
            )
            bundle.putString("alarm_count_warning", alarmDao.getEnabledAlarmCount(3).asString())
        }
        FirebaseAnalytics.getInstance(context).logEvent("alarm_count", bundle)
    }

    private fun sendUpdateSettings(context: Context) {
        val bundle = Bundle().also { bundle ->
            val interval = when (SettingUtils.updateInterval(context)) {
                0 -> "manual"
                1 -> "30_minute"
                2 -> "1_hour"
                3 -> "3_hour"
                4 -> "6_hour"
                5 -> "12_hour"
                else -> error("Wrong interval.")
            }
            bundle.putString("update_setting_interval", interval)
            bundle.putString(
                "update_setting_auto_update",
                SettingUtils.isAutoUpdate(context).asString()
            )
            bundle.putString(
                "update_setting_data_saving_mode",
                SettingUtils.isDataSavingMode(context).asString()
            )
            bundle.putString(
                "update_setting_show_failure_message",
                SettingUtils.shouldShowUpdateFailureMessage(context).asString()
            )
        }
        FirebaseAnalytics.getInstance(context).logEvent("update_setting", bundle)
    }

    private fun sendForecastSettings(context: Context) {
        val bundle = Bundle().also { bundle ->
            val interval = when (SettingUtils.hourInterval(context)) {
                0 -> "3_hour"
                2 -> "1_hour"
                else -> error("Wrong interval.")
            }
            bundle.putString("forecast_setting_hour_interval", interval)
            bundle.putString(
                "forecast_setting_hour_interval_button",
                SettingUtils.shouldShowHourIntervalButton(context).asString()
            )
        }
        FirebaseAnalytics.getInstance(context).logEvent("forecast_setting", bundle)
    }

    private fun sendThemeSettings(context: Context) {
        val bundle = Bundle().also { bundle ->
            val weatherIcon = when (SettingUtils.weatherIconType(context)) {
                0 -> "origin"
                1 -> "thin"
                2 -> "colorful"
                3 -> "bold"
                4 -> "real"
                else -> error("Wrong icon.")
            }
            bundle.putString("theme_setting_weather_icon", weatherIcon)
            bundle.putString(
                "theme_setting_custom_icon",
                SettingUtils.isCustomIcon(context).asString()
            )
        }
        FirebaseAnalytics.getInstance(context).logEvent("theme_setting", bundle)
    }

    private fun sendOnUiSettings(context: Context) {
        val bundle = Bundle().also { bundle ->
            val notifyIcon = when (SettingUtils.nowWeatherNotifyIcon(context)) {
                0 -> "temperature"
                1 -> "weather_icon"
                else -> error("Wrong icon.")
            }
            bundle.putString("on_ui_now_weather_notify_icon", notifyIcon)
            val satelliteScope = when (SettingUtils.satelliteScope(context)) {
                0 -> "korean_peninsula"
                1 -> "asia"
                2 -> "earth"
                else -> error("Wrong scope.")
            }
            bundle.putString("on_ui_setting_satellite_scope", satelliteScope)
            val radarScope = when (SettingUtils.radarScope(context)) {
                0 -> "hsr"
                1 -> "480km"
                2 -> "short_term_prediction"
                else -> error("Wrong scope.")
            }
            bundle.putString("on_ui_setting_radar_scope", radarScope)
            val dustStandard = when (SettingUtils.fineDustStandard(context)) {
                0 -> "who"
                1 -> "airkorea"
                else -> error("Wrong standard.")
            }
            bundle.putString("on_ui_setting_dust_standard", dustStandard)
        }
        FirebaseAnalytics.getInstance(context).logEvent("on_ui_setting", bundle)
    }

    private fun sendLabSettings(context: Context) {
        val bundle = Bundle().also { bundle ->
            bundle.putString(
                "lab_setting_now_weather_plus",
                SettingUtils.labNowWeatherPlus(context).asString()
            )
        }
        FirebaseAnalytics.getInstance(context).logEvent("lab_setting", bundle)
    }

    private fun sendAdvertising(context: Context) {
        try {
            // getAdvertisingIdInfo blocks and must run off the main thread, which the IO
            // dispatcher in send() provides.
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // The value is the negated limit-tracking flag, so a user who has not limited ad
            // tracking is sent "enabled".
            FirebaseAnalytics.getInstance(context).logEvent(
                "advertising",
                Bundle().also { bundle -> bundle.putString("ad_id", (!info.isLimitAdTrackingEnabled).asString()) }
            )
        } catch (exception: Exception) {
            log.e { "sendAdvertising() - $exception" }
        } catch (error: Error) {
            log.e { "sendAdvertising() - $error" }
        }
    }

    private fun sendWidgetSettings(context: Context) {
        val bundle = Bundle().also { bundle ->
            val size = when (WeatherDatabase.getInstance(context).widgetDao().getSize()) {
                0 -> "1×1_now"
                1 -> "2×1_dust"
                2 -> "2×1_now"
                3 -> "4×1_clock"
                4 -> "4×1_hour"
                5 -> "4×1_week"
                6 -> "4×2_hour_clock"
                7 -> "4×2_week_clock"
                8 -> "4×2_hour"
                9 -> "4×2_mix"
                10 -> "4×3_mix_clock"
                11 -> "4×3_mix"
                else -> error("Wrong size.")
            }
            bundle.putString("widget_setting_size", size)
            val color = when (SettingUtils.widgetColor(context)) {
                0 -> "dark_bg_light_text"
                1 -> "light_bg_dark_text"
                else -> error("Wrong action.")
            }
            bundle.putString("widget_setting_color", color)
            bundle.putString(
                "widget_setting_transparency",
                SettingUtils.widgetTransparency(context).asString()
            )
            // Converted through toFloat, so a whole value such as 14 is sent as "14.0".
            bundle.putString(
                "widget_setting_text_size",
                SettingUtils.widgetTextSize(context).toFloat().toString()
            )
            val touchAction = when (SettingUtils.widgetTouchAction(context)) {
                0 -> "update_forecast"
                1 -> "check_update_time"
                2 -> "change_favorite"
                3 -> "launch_app"
                4 -> "select_personally"
                5 -> "do_nothing"
                else -> error("Wrong action.")
            }
            bundle.putString("widget_setting_touch_action", touchAction)
        }
        FirebaseAnalytics.getInstance(context).logEvent("widget_setting", bundle)
    }

    /**
     * Turns flags into "enabled" or "disabled" so every Bundle value, flag or count, is a string.
     */
    private fun Boolean.asString() = if (this) "enabled" else "disabled"
    /**
     * Int overload used for counts, giving plain decimal digits such as "0" or "12".
     */
    private fun Int.asString() = this.toString()
}
