/*
 * Stand-in for Google Mobile Ads' MediaContent (play-services-ads, not served by the registry):
 * what a native ad's media view reads. No ad is loaded, so nothing implements it here.
 */
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {

    Drawable getMainImage();

    boolean hasVideoContent();

    float getAspectRatio();
}
