/*
 * Downloads the PM10 and PM2.5 dust images and writes them as JPEG files under a name prefix for
 * each kind. doWork picks a preferred source, tries it, and tries the other source on any
 * exception. beginUnique enqueues the work under TAG without input data, so the worker reads
 * update source 0. Because the PC lazy always throws, only the mobile pages can supply images.
 */
package dradatra.weather.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import dradatra.library.tools.Log;
import dradatra.library.tools.UtilsKt;
import dradatra.weather.constant.AppConstantsKt;
import dradatra.weather.database.weather.pojo.Image;
import dradatra.weather.update.parser.airkorea.DustImageParser;
import dradatra.weather.util.CommonUtilsKt;

public final class DustImageUpdateWorker extends Worker {
	public static final String TAG = "DustImageUpdateWorker";
	public static final Log log = new Log(TAG);

	public static void beginUnique(Context context, boolean replace) {
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		OneTimeWorkRequest dataRequest = new OneTimeWorkRequest.Builder(DustImageUpdateWorker.class)
				.setConstraints(constraints)
				.build();
		// With replace, a queued or running image update is cancelled and this one starts.
		// Otherwise, the existing work is kept and this request is dropped.
		ExistingWorkPolicy policy = replace ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP;
		WorkManager.getInstance(context)
				.beginUniqueWork(TAG, policy, dataRequest)
				.enqueue();
	}

	public static void doWork(int updateSource, Context context) throws IOException {
		// Source 1 means mobile first, 0 picks mobile seven times in ten, and any other value
		// means PC first.
		boolean preferMobile = true;
		if (updateSource == 0) {
			preferMobile = UtilsKt.getRandom().nextInt(10) < 7;
		} else if (updateSource != 1) {
			preferMobile = false;
		}
		log.getClass();
		Lazy<SparseArray<List<Image>>> mobileImages = LazyKt.lazy(() -> mobileImages(context));
		Lazy<SparseArray<List<Image>>> pcImages = LazyKt.lazy(() -> {
			throw new IllegalStateException("No pc source of the dust images.");
		});
		if (preferMobile) {
			CollectionsKt.listOf("mobile", "pc");
		} else {
			CollectionsKt.listOf("pc", "mobile");
		}
		try {
			// putImageFiles runs inside the try, so an empty key or a write error on the preferred
			// images also triggers the fallback.
			SparseArray<List<Image>> images = preferMobile ? mobileImages.getValue() : pcImages.getValue();
			putImageFiles(context, images);
		} catch (Exception e) {
			// When mobile was preferred, this falls back to the PC lazy, which always throws, so
			// the run fails. When PC was preferred, mobile is fetched here for the first time.
			SparseArray<List<Image>> fallbackImages = preferMobile ? pcImages.getValue() : mobileImages.getValue();
			putImageFiles(context, fallbackImages);
		}
	}

	/**
	 * Needs non-empty image lists at both keys 0 and 1. Otherwise it throws and no file is written.
	 */
	public static void putImageFiles(Context context, SparseArray<List<Image>> images) throws IOException {
		List<Image> firstImages = images.get(0);
		List<Image> secondImages = images.get(1);
		log.getClass();
		if (firstImages == null || firstImages.isEmpty() || secondImages == null || secondImages.isEmpty()) {
			throw new IllegalStateException("Invalid parsed images.");
		}
		Map<Integer, String> map = AppConstantsKt.DUST_IMAGE_FILE_NAME_PREFIXES;
		// getValue throws NoSuchElementException if the prefix map has no entry for the key.
		String firstPrefix = MapsKt.getValue(map, 0);
		Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
		CommonUtilsKt.putImageFiles(context, firstImages, firstPrefix, compressFormat);
		// The key 0 files are written before the key 1 files. If the second write fails, the first
		// set of files remains.
		CommonUtilsKt.putImageFiles(context, secondImages, MapsKt.getValue(map, 1), compressFormat);
	}

	@Override
	public final Result doWork() {
		System.currentTimeMillis();
		log.getClass();
		try {
			Context applicationContext = getApplicationContext();
			applicationContext.getClass();
			doWork(getInputData().getInt("KEY_UPDATE_SOURCE", 0), applicationContext);
			return Result.success();
		} catch (Exception e) {
			// Any exception ends as failure, not retry.
			return Result.failure();
		}
	}

	public DustImageUpdateWorker(Context context, WorkerParameters workerParameters) {
		super(context, workerParameters);
	}

	/**
	 * The PM10 (key 0) and PM2.5 (key 1) model images of the mobile pages; a delayed announcement
	 * leaves its key null.
	 */
	private static SparseArray<List<Image>> mobileImages(Context context) {
		SparseArray<List<Image>> images = new SparseArray<>();
		// The two pages are fetched in turn. An exception from either one aborts the fetch, and
		// this run then writes no image file.
		images.put(0, DustImageParser.Companion.mobileEach(context, "https://m.airkorea.or.kr/air/forecast/pm10"));
		images.put(1, DustImageParser.Companion.mobileEach(context, "https://m.airkorea.or.kr/air/forecast/pm25"));
		return images;
	}
}
