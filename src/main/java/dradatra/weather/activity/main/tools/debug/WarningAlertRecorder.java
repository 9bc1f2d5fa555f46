package dradatra.weather.activity.main.tools.debug;

import com.kakao.adfit.ads.ba.oy$$ExternalSyntheticLambda4;

import java.lang.ref.WeakReference;

import kotlin.SynchronizedLazyImpl;

public abstract class WarningAlertRecorder {
    /**
     * Created lazily and under a lock on first access.
     */
    public static final SynchronizedLazyImpl log$delegate;
    public static Integer favoriteId;
    /**
     * Held weakly so this static field does not keep a Context alive.
     */
    public static WeakReference contextRef;

    static {
        log$delegate = new SynchronizedLazyImpl(new oy$$ExternalSyntheticLambda4(9));
    }
}
