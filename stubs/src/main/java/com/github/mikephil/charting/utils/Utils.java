/*
 * Stand-in for MPAndroidChart's Utils (not served by the registry): dp to pixels with the
 * device's display density.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
