/*
 * Base activity that ties a screen's layout, ad manager and analytics into the activity lifecycle.
 * onCreate sets the subclass layout, initializes the Mobile Ads SDK with the subclass app id, then
 * gets the ad manager and sends a screen view. onResume resumes and starts ads, onPause pauses and
 * tears them down, and onDestroy releases them, while onStart and onStop forward to analytics
 * reporting. When isPreventFinish returns true, a second back press within two seconds is needed
 * to finish.
 */
package dradatra.library;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;

import com.google.android.gms.ads.MobileAds;

import dradatra.library.util.BaseCommonUtils;
import dradatra.library.util.BaseGoogleAnalyticsUtils;
import dradatra.library.util.wLog;

public abstract class AbsBaseActivity<T extends AbsAdManager> extends Activity {
    private static final String TAG = AbsBaseActivity.class.getSimpleName();

    private T mAdManager;

    private long mLastBackPressedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wLog.d(TAG, "onCreate()");

        // The layout is set before getAdManager, because the AbsAdManager constructor looks up the
        // ad container in this content view.
        setContentView(getLayoutResId());
        MobileAds.initialize(getApplicationContext(), getAdMobAppId());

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

    @Override
    public void onBackPressed() {
        if (isPreventFinish()) {
            final long backPressedTime = System.currentTimeMillis();

            // Example: a first press at t=10000 stores the time and shows the toast. A second
            // press at t=11500 is 1500 ms later, under 2000, so the activity finishes. A press at
            // t=12500 would instead store the new time and show the toast again.
            if (backPressedTime - mLastBackPressedTime < 2000) { // 2 sec
                finish();
            } else {
                mLastBackPressedTime = backPressedTime;
                BaseCommonUtils.toast(this, R.string.toast_prevent_finish, false);
            }
        } else {
            finish();
        }
    }

    protected boolean isPreventFinish() {
        return false;
    }

    @LayoutRes
    protected abstract int getLayoutResId();
    protected abstract String getAdMobAppId();
    protected abstract T getAdManager();
}
