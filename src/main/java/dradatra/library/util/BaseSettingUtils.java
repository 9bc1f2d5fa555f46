package dradatra.library.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The older generation's settings access, written from its caller (the weather app's
 * SettingUtils): values in the default SharedPreferences, keyed by a string resource with a
 * string-resource default, or by a constant key with a literal default.
 */
public class BaseSettingUtils {

    protected BaseSettingUtils() {
    }

    protected static String getString(Context context, int keyResId, int defaultResId) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(keyResId), context.getString(defaultResId));
    }

    protected static boolean getBoolean(Context context, int keyResId, int defaultResId) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(keyResId), Boolean.parseBoolean(context.getString(defaultResId)));
    }

    protected static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    protected static void setBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    protected static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    protected static void setInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
