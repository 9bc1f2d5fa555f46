package dradatra.weather.tools.yesterday;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.Data$Builder;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OneTimeWorkRequest$Builder;
import androidx.work.WorkRequest$Builder;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.NetworkRequestCompat;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import dradatra.library.tools.Log;
import dradatra.weather.update.WeatherUpdateWorker;

/**
 * On each broadcast, enqueues one weather update that runs only while a network is connected.
 */
public final class YesterdayReceiver extends BroadcastReceiver {
	public final Log log = new Log("YesterdayReceiver");

	@Override
	public final void onReceive(Context context, Intent intent) {
		// With a null context or intent, nothing is scheduled.
		if (context == null || intent == null) {
			return;
		}
		Object tag = NetworkRequestCompat.TAG;
		LinkedHashSet linkedHashSet = new LinkedHashSet();
		NetworkRequestCompat networkRequest = new NetworkRequestCompat(null);
		Set elements = CollectionsKt.toSet(linkedHashSet);
		Object noConstraints = Constraints.NONE;
		NetworkType networkType = NetworkType.CONNECTED;
		// Only a connected network is required. The other flags stay false and the trigger set is
		// empty.
		Constraints constraints = new Constraints(networkRequest, networkType, false, false, false, false, -1L, -1L, elements);
		Data$Builder builder = new Data$Builder(0);
		// The input asks for no current weather, dust condition 0 and no update state on the
		// widget.
		Pair[] pairs = {new Pair("KEY_WITH_NOW_WEATHER", Boolean.FALSE), new Pair("KEY_DUST_UPDATE_CONDITION", 0), new Pair("KEY_SHOW_UPDATE_STATE_ON_WIDGET", Boolean.FALSE)};
		for (int i = 0; i < 3; i++) {
			Pair pair = pairs[i];
			builder.put(pair.second, (String) pair.first);
		}
		Data data = builder.build();
		WorkRequest$Builder requestBuilder = new OneTimeWorkRequest$Builder(WeatherUpdateWorker.class);
		requestBuilder.workSpec.constraints = constraints;
		requestBuilder.workSpec.input = data;
		OneTimeWorkRequest request = (OneTimeWorkRequest) requestBuilder.build();
		// WorkManager throws IllegalStateException when it is not initialised. This broadcast is
		// then dropped without scheduling.
		try {
			WorkManagerImpl.getInstance$1(context).enqueue(request);
		} catch (IllegalStateException e) {
			this.log.getClass();
		}
	}
}
