/*
 * Application base that initializes the analytics SDK at process start. It lazily builds one
 * shared Tracker for the subclass-supplied property id, and BaseGoogleAnalyticsUtils casts the
 * application to this type to reach getTracker.
 */
package dradatra.library;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import dradatra.library.util.BaseGoogleAnalyticsUtils;
import dradatra.library.util.wLog;

public abstract class AbsDradatraApplication extends Application {
    private static final String TAG = AbsDradatraApplication.class.getSimpleName();

    public static final boolean DEBUG = false;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        wLog.d(TAG, "onCreate()");
        super.onCreate();
        BaseGoogleAnalyticsUtils.init(this);
    }

    /**
     * Gets the default {@link Tracker} for this {@link android.app.Application}.
     * @return tracker
     */
    synchronized public Tracker getTracker() {
        // The tracker is built on the first call and reused after that; the synchronized method
        // stops two threads from each building one.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPropertyId());
            mTracker.enableAutoActivityTracking(true);
            mTracker.enableExceptionReporting(true);
        }
        return mTracker;
    }

    protected abstract String getPropertyId();
}
