/*
 * PreferenceActivity counterpart of AbsBaseActivity with the same ad and analytics lifecycle
 * wiring. Its layout is fixed to R.layout.activity_setting. It does not call MobileAds.initialize
 * and does not override back-press handling.
 */
package dradatra.library;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import dradatra.library.util.BaseGoogleAnalyticsUtils;
import dradatra.library.util.wLog;

public abstract class AbsBasePreferenceActivity<T extends AbsAdManager> extends PreferenceActivity {
    private static final String TAG = AbsBaseActivity.class.getSimpleName();

    private T mAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wLog.d(TAG, "onCreate()");
        // The layout is set before getAdManager so that the ad manager's constructor can find
        // R.id.ad_layout in it.
        setContentView(R.layout.activity_setting);

        mAdManager = getAdManager();

        BaseGoogleAnalyticsUtils.sendScreenView(this);
    }

    @Override
    protected void onStart() {
        wLog.d(TAG, "onStart()");
        super.onStart();
        BaseGoogleAnalyticsUtils.reportActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        wLog.d(TAG, "onResume()");

        mAdManager.adMobResume();
        mAdManager.startAd();
    }

    @Override
    protected void onPause() {
        wLog.d(TAG, "onPause()");
        // Ads are paused and torn down before super.onPause. This mirrors onResume, which restarts
        // them after super.onResume.
        mAdManager.adMobPause();
        mAdManager.destroyAd();
        super.onPause();
    }

    @Override
    protected void onStop() {
        wLog.d(TAG, "onStop()");
        BaseGoogleAnalyticsUtils.reportActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        wLog.d(TAG, "onDestroy()");
        mAdManager.adMobDestroy();
        super.onDestroy();
    }

    protected abstract T getAdManager();
}
