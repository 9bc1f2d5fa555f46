/*
 * Feature switches held as constants of an annotation type, so each is implicitly public static
 * final and is read as AppFeatures.NAME. Two flags are computed from Build.MODEL when the type is
 * initialized.
 */
package dradatra.weather;

import android.os.Build;

import dradatra.weather.data.constant.DustUpdateType;

public @interface AppFeatures {
    boolean FORCED_HIDE_SOFT_NAVIGATION_BAR = false;
    boolean SCREEN_CAPTURE_MODE = false;
    boolean MAIN_BACKGROUND_DAYTIME = false;
    boolean PARSE_AIRKOREA_MOBILE_PAGE_ONLY = true;
    boolean PARSE_AIRKOREA_OPEN_API = true;
    boolean REDUCE_GOOGLE_ANALYTICS_HITS = true;

    @DustUpdateType
    int DUST_UPDATE_TYPE = 2;

    /**
     * The contains test also matches longer model names, so a model name that includes "Nexus 6P"
     * also matches "Nexus 6".
     */
    boolean NARROW_HOME_SCREEN = Build.MODEL.contains("Android SDK built") || // emulator
            Build.MODEL.contains("Nexus 6") || Build.MODEL.contains("Nexus 5X") || Build.MODEL.contains("Nexus 6P") || Build.MODEL.contains("Pixel");
    boolean SUPPORT_PARALLAX_BACKGROUND = !(Build.MODEL.contains("SHW-M250") || Build.MODEL.contains("SHV-E110") || Build.MODEL.contains("SHV-E120") || Build.MODEL.contains("SHV-E160") || Build.MODEL.contains("SHW-M130") || Build.MODEL.contains("SHW-M290") || Build.MODEL.contains("SHW-M340") || Build.MODEL.contains("SHW-M420") || Build.MODEL.contains("LG-F120") || Build.MODEL.contains("LG-LU3000") || Build.MODEL.contains("IM-A730") || Build.MODEL.contains("MB860") || Build.MODEL.contains("MB525"));
}
