package dradatra.library.util;

import android.util.Log;

/** The older generation's static log calls: a tag and a message, through {@link Log}. */
public final class wLog {

    private wLog() {
    }

    public static void v(String tag, String message) { Log.v(tag, message); }
    public static void d(String tag, String message) { Log.d(tag, message); }
    public static void i(String tag, String message) { Log.i(tag, message); }
    public static void w(String tag, String message) { Log.w(tag, message); }
    public static void e(String tag, String message) { Log.e(tag, message); }
}
