/*
 * Stand-in for Google Mobile Ads' MediaView (play-services-ads, not served by the registry): a
 * plain empty FrameLayout; no media is ever loaded into it.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Accepted: there is no image to scale. */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
    }
}
