/*
 * Shows one native ad inside a pager page, chosen by the ad unit id passed in the fragment
 * arguments. The layout's ad views are bundled into one NativeAdViews, and a cached ad from
 * NativeAdLoader is passed to the callback at once; otherwise the callback waits under that unit
 * id. The callback, a main-looper refresh handler and a lifecycle observer that receives the
 * handler all share one BooleanRef flag.
 */
package dradatra.weather.activity.main

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlin.jvm.internal.Ref
import dradatra.library.ad.nativez.NativeAdLoader
import dradatra.library.ad.nativez.NativeAdViews
import dradatra.weather.R
import dradatra.weather.tools.ad.NativeAdCallback
import dradatra.weather.tools.ad.NativeAdLifecycleObserver
import dradatra.weather.tools.ad.NativeAdRefreshHandler
import dradatra.weather.tools.analytics.FirebaseScreenTracker

class AdFragment : Fragment(R.layout.fragment_ad) {

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Without this argument the method returns early, so no ad is bound and no handler or
        // observer is created.
        val adUnitId = requireArguments().getString("KEY_AD_UNIT_ID") ?: return

        // 광고뷰를 뷰페이저 인디케이터 높이의 1/4 만큼 위로 올림
        val adView = view.findViewById<NativeAdView>(R.id.ad_view)
        (adView.layoutParams as ViewGroup.MarginLayoutParams).run {
            // Integer division rounds toward zero: an indicator height of 30px gives 30 / 4 = 7,
            // so topMargin becomes -7px.
            topMargin = -resources.getDimensionPixelSize(R.dimen.view_pager_indicator_height) / 4
            // Assigning the params back makes the view request a layout that uses the new margin.
            adView.layoutParams = this
        }

        val context = view.context
        val lifecycle = lifecycle
        val nativeAdViews = NativeAdViews(
            adView = adView,
            title = view.findViewById(R.id.ad_title),
            button = view.findViewById(R.id.ad_button),
            icon = view.findViewById(R.id.ad_icon),
            media = view.findViewById(R.id.ad_media),
            content = view.findViewById(R.id.ad_content)
        )

        // A mutable holder lets all three objects read and change the same boolean.
        val refreshFlag = Ref.BooleanRef()

        val adCallback: (NativeAd) -> Unit = NativeAdCallback(
            nativeAdViews = nativeAdViews,
            refreshFlag = refreshFlag,
        )

        // If no ad is cached yet, the callback is stored under this unit id until one arrives.
        NativeAdLoader.nativeAds[adUnitId]?.also(adCallback) ?: NativeAdLoader.pendingCallbacks.put(adUnitId, adCallback)

        // 광고 새로고침 기능 Handler
        val refreshHandler = NativeAdRefreshHandler(
            context = context,
            adUnitId = adUnitId,
            nativeAdViews = nativeAdViews,
            refreshFlag = refreshFlag,
            lifecycle = lifecycle,
            looper = Looper.getMainLooper()
        )

        // Lifecycle
        lifecycle.addObserver(
            NativeAdLifecycleObserver(
                handler = refreshHandler,
                adUnitId = adUnitId,
                refreshFlag = refreshFlag
            )
        )

        // Any other unit id registers no screen for tracking.
        when (adUnitId) {
            "YOUR_WHOLE_COUNTRY_AD_UNIT_ID" -> FirebaseScreenTracker.register(this, "WholeCountryAd")
            "YOUR_DUST_AD_UNIT_ID" -> FirebaseScreenTracker.register(this, "DustAd")
        }
    }

}
