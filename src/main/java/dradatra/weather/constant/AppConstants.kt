package dradatra.weather.constant

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import dradatra.library.tools.kstDateFormat

// Keys 0 to 2 pick the prefix; any other key gets null from the map.
@JvmField
val SATELLITE_IMAGE_FILE_NAME_PREFIXES = mapOf(0 to "satellite_korean_peninsular_", 1 to "satellite_asia_", 2 to "satellite_earth_")

@JvmField
val RADAR_IMAGE_FILE_NAME_PREFIXES = mapOf(0 to "radar_hsr_", 1 to "radar_s480km_", 2 to "radar_short_term_prediction_")

// Keys 0 and 1 pick the prefix; any other key gets null from the map.
@JvmField
val DUST_IMAGE_FILE_NAME_PREFIXES = mapOf(0 to "pm10_model_", 1 to "pm25_model_")

// Keeps up to four fraction digits and drops trailing zeros: 12.34567 gives "12.3457" and 3.0
// gives "3".
@JvmField
val DUST_DECIMAL_FORMAT = DecimalFormat("#.####")

// Minute precision with no seconds.
@JvmField
val ANNOUNCED_TIME_FORMAT: SimpleDateFormat = kstDateFormat("yyyy-MM-dd HH:mm")

// The preference key of the hourly forecast interval (the string hourly_forecast_interval_key).
const val SETTING_FORECAST_INTERVAL_HOUR = "hourly_forecast_interval_key"
