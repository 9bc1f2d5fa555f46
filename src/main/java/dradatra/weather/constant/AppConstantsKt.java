/*
 * Builds shared constants once, at class load: maps from small integer keys to file name prefixes
 * for satellite, radar and dust images, a date format for announced times, and a number format for
 * dust values.
 */
package dradatra.weather.constant;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import dradatra.library.tools.UtilsKt;

public abstract class AppConstantsKt {
    public static final Object SATELLITE_IMAGE_FILE_NAME_PREFIXES;
    public static final Object RADAR_IMAGE_FILE_NAME_PREFIXES;
    public static final Object DUST_IMAGE_FILE_NAME_PREFIXES;
    public static final SimpleDateFormat ANNOUNCED_TIME_FORMAT;
    public static final DecimalFormat DUST_DECIMAL_FORMAT;

    static {
        SATELLITE_IMAGE_FILE_NAME_PREFIXES = MapsKt.mapOf(new Pair[]{TuplesKt.to(0, "satellite_korean_peninsular_"), TuplesKt.to(1, "satellite_asia_"), TuplesKt.to(2, "satellite_earth_")});
        RADAR_IMAGE_FILE_NAME_PREFIXES = MapsKt.mapOf(new Pair[]{TuplesKt.to(0, "radar_hsr_"), TuplesKt.to(1, "radar_s480km_"), TuplesKt.to(2, "radar_short_term_prediction_")});
        DUST_IMAGE_FILE_NAME_PREFIXES = MapsKt.mapOf(new Pair[]{TuplesKt.to(0, "pm10_model_"), TuplesKt.to(1, "pm25_model_")});
        ANNOUNCED_TIME_FORMAT = (SimpleDateFormat) UtilsKt.kstDateFormat.invoke("yyyy-MM-dd HH:mm");
        // "#.####" keeps at most four fraction digits and drops trailing zeros, so 12.50 prints as
        // "12.5" and 3.14159 as "3.1416".
        DUST_DECIMAL_FORMAT = new DecimalFormat("#.####");
    }
}
