/*
 * Keeps at most one AdMob banner in the inherited ad layout. startAd builds, sizes and loads it.
 * Pause and resume pass through to it while it exists, and both destroy calls remove it from the
 * layout and release it.
 */
package dradatra.weather.data.ad;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import dradatra.library.AbsAdManager;
import dradatra.library.ad.AdmobAdRequest;
import dradatra.library.util.wLog;

/**
 * The older screens' ad manager: an AdMob banner in the screen's ad layout, made and loaded on
 * each start and removed again by destroyAd().
 */
public class AdManager extends AbsAdManager {
    private static final String TAG = AdManager.class.getSimpleName();

    private AdView mAdView;

    public AdManager(Activity activity) {
        super(activity);
    }

    @Override
    public void startAd() {
        wLog.d(TAG, "startAd()");
        // A banner already exists, so returning here keeps repeated starts from adding a second
        // view to the layout.
        if (mAdView != null) {
            return;
        }
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        mAdView = new AdView(mActivity);
        mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        // The adaptive size takes the width in dp: widthPixels divided by density, so 1080 px at
        // density 3.0 gives 360.
        mAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity,
                (int) (metrics.widthPixels / metrics.density)));
        mAdLayout.addView(mAdView, getLayoutParams());
        mAdView.loadAd(AdmobAdRequest.INSTANCE.getNewInstance());
    }

    @Override
    public void adMobPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void adMobResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void adMobDestroy() {
        destroyAd();
    }

    @Override
    public void destroyAd() {
        if (mAdView != null) {
            mAdLayout.removeView(mAdView);
            mAdView.destroy();
            // Clearing the field lets the next startAd build a fresh banner, and makes pause,
            // resume and a second destroy do nothing.
            mAdView = null;
        }
    }
}
