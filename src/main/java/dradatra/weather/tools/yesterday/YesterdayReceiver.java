/*
 * Reacts to any broadcast that has both a context and an intent. It enqueues one
 * WeatherUpdateWorker run that waits for a connected network, passing false for
 * KEY_WITH_NOW_WEATHER and KEY_SHOW_UPDATE_STATE_ON_WIDGET and 0 for KEY_DUST_UPDATE_CONDITION.
 */
package dradatra.weather.tools.yesterday;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import kotlin.Pair;

import dradatra.library.tools.Log;
import dradatra.weather.update.WeatherUpdateWorker;

public final class YesterdayReceiver extends BroadcastReceiver {
	public final Log log = new Log("YesterdayReceiver");

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		// Only a connected network is required.
		Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
		Data.Builder builder = new Data.Builder();
		Pair[] pairs = {new Pair("KEY_WITH_NOW_WEATHER", Boolean.FALSE), new Pair("KEY_DUST_UPDATE_CONDITION", 0), new Pair("KEY_SHOW_UPDATE_STATE_ON_WIDGET", Boolean.FALSE)};
		for (int i = 0; i < 3; i++) {
			Pair pair = pairs[i];
			builder.put((String) pair.getFirst(), pair.getSecond());
		}
		Data data = builder.build();
		// The request is enqueued plainly rather than as unique work, so each broadcast adds its
		// own run.
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(WeatherUpdateWorker.class)
				.setConstraints(constraints)
				.setInputData(data)
				.build();
		// An IllegalStateException from WorkManager is swallowed, so the broadcast ends without
		// scheduling anything and is not retried.
		try {
			WorkManager.getInstance(context).enqueue(request);
		} catch (IllegalStateException e) {
			this.log.getClass();
		}
	}
}
