/*
 * Static bridge to the analytics SDK, used by the base activities and the application. init turns
 * on automatic activity reports on API 14 and above, while reportActivityStart and
 * reportActivityStop report manually only below that level. Either the SDK or the activity
 * callbacks therefore report transitions, depending on the API level. sendScreenView sends a
 * screen-view hit through the application's shared tracker.
 */
package dradatra.library.util;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dradatra.library.AbsDradatraApplication;

public class BaseGoogleAnalyticsUtils {
    private static final String TAG = BaseGoogleAnalyticsUtils.class.getSimpleName();

    private static final boolean DEBUG = false;

    public static void init(Application application) {
        wLog.d(TAG, "init()");
        // Initialize the Google Analytics SDK.
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(application);

        // The same API 14 threshold, inverted, guards the manual reports below, so the automatic
        // and manual paths never both run on one device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            googleAnalytics.enableAutoActivityReports(application);
        }
    }

    public static void sendScreenView(Activity activity) {
        wLog.d(TAG, "sendScreenView()");
        // The activity's Application must be an AbsDradatraApplication, or the cast in getTracker
        // throws ClassCastException.
        Tracker tracker = getTracker(activity);

        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void reportActivityStart(Activity activity) {
        wLog.d(TAG, "reportActivityStart()");
        // Below API 14 the base activities' onStart and onStop drive this pair directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
        }
    }

    public static void reportActivityStop(Activity activity) {
        wLog.d(TAG, "reportActivityStop()");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
        }
    }

    protected static Tracker getTracker(Activity activity) {
        return ((AbsDradatraApplication) activity.getApplication()).getTracker();
    }
}
