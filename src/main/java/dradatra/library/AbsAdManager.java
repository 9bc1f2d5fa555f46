/*
 * Base for per-screen ad controllers. The constructor keeps the host activity and looks up its
 * R.id.ad_layout container, and subclasses implement the start, pause, resume and destroy hooks
 * that the base activities call from their lifecycle.
 */
package dradatra.library;

import android.app.Activity;
import android.view.ViewGroup;

import dradatra.library.util.wLog;

public abstract class AbsAdManager {
    private static final String TAG = AbsAdManager.class.getSimpleName();

    protected static final boolean ADMOB_TEST_MODE = false;

    protected final Activity mActivity;
    protected final ViewGroup mAdLayout;

    protected AbsAdManager(Activity activity) {
        wLog.d(TAG, "AbsAdManager()");
        mActivity = activity;
        // findViewById searches the current content view, so the activity must call setContentView
        // before it creates an ad manager.
        mAdLayout = (ViewGroup) activity.findViewById(R.id.ad_layout);
    }

    public abstract void startAd();
    public abstract void adMobPause();
    public abstract void adMobResume();
    public abstract void adMobDestroy();
    public abstract void destroyAd();

    protected final ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
