/*
 * Downloads satellite images for the scope chosen in the default shared preferences and writes
 * them as image files under that scope's name prefix. beginUnique enqueues the work under TAG,
 * either replacing or keeping an existing run. Any exception in doWork ends as failure.
 */
package dradatra.weather.update;

import android.content.Context;
import android.graphics.Bitmap;

import android.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Map;

import kotlin.collections.MapsKt;

import dradatra.library.tools.Log;
import dradatra.weather.constant.AppConstantsKt;
import dradatra.weather.update.parser.kma.RadarParser;
import dradatra.weather.util.CommonUtilsKt;

public final class SatelliteUpdateWorker extends Worker {
	public static final String TAG = "SatelliteUpdateWorker";
	public static final Log log = new Log(TAG);

	public static void beginUnique(Context context, boolean replace) {
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		OneTimeWorkRequest dataRequest = new OneTimeWorkRequest.Builder(SatelliteUpdateWorker.class)
				.setConstraints(constraints)
				.build();
		// KEEP drops this request when a satellite update is already queued or running, while
		// REPLACE cancels that run instead.
		ExistingWorkPolicy policy = replace ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP;
		WorkManager.getInstance(context)
				.beginUniqueWork(TAG, policy, dataRequest)
				.enqueue();
	}

	@Override
	public final Result doWork() {
		System.currentTimeMillis();
		log.getClass();
		try {
			Context applicationContext = getApplicationContext();
			applicationContext.getClass();
			int png = 0;
			// Reads the same file as the default shared preferences. A missing setting gives scope
			// 0.
			int scope = applicationContext.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(applicationContext), Context.MODE_PRIVATE).getInt("setting_satellite_scope", 0);
			ArrayList satelliteImages = RadarParser.v3(scope);
			// Only scope 2 is saved as PNG. Every other scope, for example 0 or 1, is saved as
			// JPEG.
			if (scope == 2) {
				png = 1;
			}
			Bitmap.CompressFormat compressFormat = png != 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			Map map = (Map) AppConstantsKt.SATELLITE_IMAGE_FILE_NAME_PREFIXES;
			// getValue throws NoSuchElementException for a scope that is missing from the prefix
			// map. This happens after the images have already been fetched, and it fails the run.
			CommonUtilsKt.putImageFiles(applicationContext, satelliteImages, (String) MapsKt.getValue(map, scope), compressFormat);
			return Result.success();
		} catch (Exception e) {
			return Result.failure();
		}
	}

	public SatelliteUpdateWorker(Context context, WorkerParameters workerParameters) {
		super(context, workerParameters);
	}
}
