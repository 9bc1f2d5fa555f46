/*
 * Holds shared static state and no instances: a Log tagged "WarningAlertRecorder" built on first
 * access, a mutable favorite id and a weakly held Context.
 */
package dradatra.weather.activity.main.tools.debug;

import android.content.Context;

import dradatra.library.tools.Log;

import java.lang.ref.WeakReference;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class WarningAlertRecorder {
    public static final Lazy<Log> log$delegate;
    public static Integer favoriteId;
    public static WeakReference<Context> contextRef;

    static {
        log$delegate = LazyKt.lazy(() -> new Log("WarningAlertRecorder"));
    }
}
