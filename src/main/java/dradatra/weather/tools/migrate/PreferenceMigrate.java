/*
 * Holds a log value that is created lazily on first access, without locking between threads.
 */
package dradatra.weather.tools.migrate;

import com.kakao.adfit.ads.ba.oy$$ExternalSyntheticLambda4;

import kotlin.LazyKt__LazyJVMKt;
import kotlin.LazyThreadSafetyMode;

public abstract class PreferenceMigrate {

	public static final Object log$delegate = LazyKt__LazyJVMKt.lazy(LazyThreadSafetyMode.NONE, new oy$$ExternalSyntheticLambda4(15));
}
