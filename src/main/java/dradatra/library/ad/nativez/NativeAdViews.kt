package dradatra.library.ad.nativez

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import kotlin.jvm.internal.Ref

/**
 * title and button are required. icon, media and content are optional, and null ones are skipped.
 */
data class NativeAdViews(
    val adView: NativeAdView,
    val title: TextView,
    val button: TextView,
    val icon: ImageView?,
    val media: MediaView?,
    val content: TextView?
) {
    fun show(ad: NativeAd) {
        adView.headlineView = title
        title.text = ad.headline

        adView.callToActionView = button
        button.text = ad.callToAction

        // With no icon drawable, the icon view is hidden so it takes no space.
        icon?.let {
            adView.iconView = it
            val iconDrawable = ad.icon?.drawable
            it.setImageDrawable(iconDrawable)
            it.visibility = if (iconDrawable == null) View.GONE else View.VISIBLE
        }

        media?.let {
            adView.mediaView = it
            val mediaContent = ad.mediaContent
            // Hidden when there is no media content, or when it has neither a main image nor
            // video.
            it.visibility = if (mediaContent == null) View.GONE
            else if (mediaContent.mainImage == null && !mediaContent.hasVideoContent()) View.GONE
            else {
                val aspectRatio = mediaContent.aspectRatio
                // Media wider than 1.5 keeps its ratio and is stretched with FIT_XY. For example,
                // 1.91 gives "1.91:1". Anything else gets a square slot with FIT_CENTER.
                val hasWeirdMedia = aspectRatio > 1.5
                (it.layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = if (hasWeirdMedia) "$aspectRatio:1" else "1:1"
                    it.layoutParams = this
                }
                it.setImageScaleType(if (hasWeirdMedia) ImageView.ScaleType.FIT_XY else ImageView.ScaleType.FIT_CENTER)
                View.VISIBLE
            }
        }

        content?.let {
            adView.bodyView = it
            it.text = ad.body
            it.visibility = if (ad.body.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        // Called last, after every asset view has been assigned to adView.
        adView.setNativeAd(ad)
    }

    // Shows a loaded native ad and, while the screen is resumed, schedules the next refresh
    fun onAdLoaded(hasVideoContent: Ref.BooleanRef, lifecycle: Lifecycle, refreshHandler: Handler) = { ad: NativeAd ->
        show(ad)
        hasVideoContent.element = ad.mediaContent?.hasVideoContent() == true
        if (lifecycle.currentState == Lifecycle.State.RESUMED && !refreshHandler.hasMessages(0)) {
            // The next refresh comes after 70 s for a video ad and 6 s otherwise. Nothing is scheduled
            // unless the screen is resumed, so a paused screen ends the refresh chain, nor when the
            // resume has already scheduled it.
            refreshHandler.sendEmptyMessageDelayed(0, if (hasVideoContent.element) 70000L else 6000L)
        }
    }
}
