/*
 * Holds at most one partial CPU wake lock in a static field, which keeps the processor running
 * while the screen may be off until releaseCpuLock is called.
 */
package dradatra.weather.util;

import android.content.Context;
import android.os.PowerManager;

import dradatra.library.util.wLog;

public class SystemWakeUp {

    private static final String TAG = SystemWakeUp.class.getSimpleName();

    private SystemWakeUp() {
        throw new AssertionError();
    }

    /**
     * Non-null only between an acquire and the next release; a second acquire is ignored, so one
     * release ends it.
     */
    private static PowerManager.WakeLock sCpuWakeLock = null;

    public static void acquireCpuWakeLock(Context context) {
        wLog.d(TAG, "acquireCpuWakeLock()");

        if (null != sCpuWakeLock) {
            wLog.w(TAG, "acquireCpuWakeLock() - sCpuWakeLock: " + sCpuWakeLock);
            return;
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName());
        // Acquired without a timeout, so the lock stays held until releaseCpuLock runs.
        sCpuWakeLock.acquire();
    }

    public static void releaseCpuLock() {
        wLog.d(TAG, "releaseCpuLock()");

        // Releasing when nothing is held does nothing.
        if (null != sCpuWakeLock) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
