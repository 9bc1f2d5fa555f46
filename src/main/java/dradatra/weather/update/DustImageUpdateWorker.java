package dradatra.weather.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import androidx.work.ListenableWorker$Result;
import androidx.work.ListenableWorker$Result$Failure;
import androidx.work.ListenableWorker$Result$Success;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kotlin.SynchronizedLazyImpl;
import kotlin.collections.CollectionsKt__CollectionsKt;
import kotlin.collections.MapsKt__MapsKt;

import okio.Buffer$$ExternalSyntheticBUOutline4;

import dradatra.library.tools.Log;
import dradatra.library.tools.UtilsKt;
import dradatra.weather.activity.main.HourFragment$$ExternalSyntheticLambda5;
import dradatra.weather.constant.AppConstantsKt;
import dradatra.weather.util.CommonUtilsKt;

public final class DustImageUpdateWorker extends Worker {
	public static final Log log = new Log("DustImageUpdateWorker");

	/**
	 * Same source choice as the forecast worker: 0 picks mobile 70% of the time, 1 always picks
	 * mobile, and any other value picks pc.
	 */
	public static void doWork(int updateSource, Context context) throws IOException {
		boolean preferMobile = true;
		if (updateSource == 0) {
			preferMobile = UtilsKt.getRandom().nextInt(10) < 7;
		} else if (updateSource != 1) {
			preferMobile = false;
		}
		log.getClass();
		HourFragment$$ExternalSyntheticLambda5 mobileLoader = new HourFragment$$ExternalSyntheticLambda5(context, 7);
		// Each source is loaded only when read, so the second one is fetched only after a failure.
		SynchronizedLazyImpl mobileImages = new SynchronizedLazyImpl(mobileLoader);
		HourFragment$$ExternalSyntheticLambda5 pcLoader = new HourFragment$$ExternalSyntheticLambda5(context, 8);
		SynchronizedLazyImpl pcImages = new SynchronizedLazyImpl(pcLoader);
		if (preferMobile) {
			CollectionsKt__CollectionsKt.listOf(new String[]{"mobile", "pc"});
		} else {
			CollectionsKt__CollectionsKt.listOf(new String[]{"pc", "mobile"});
		}
		try {
			SparseArray images = (SparseArray) (preferMobile ? mobileImages.getValue() : pcImages.getValue());
			// A write error here also switches to the other source, not only a fetch error. Files
			// from the first source may then be rewritten.
			putImageFiles(context, images);
		} catch (Exception e) {
			// Failures of the fallback propagate to doWork() and become Failure.
			SparseArray fallbackImages = (SparseArray) (preferMobile ? pcImages.getValue() : mobileImages.getValue());
			putImageFiles(context, fallbackImages);
		}
	}

	/**
	 * Needs non-empty image lists at both keys 0 and 1. Otherwise no file is written.
	 */
	public static void putImageFiles(Context context, SparseArray<List<Bitmap>> images) throws IOException {
		List<Bitmap> firstImages = images.get(0);
		List<Bitmap> secondImages = images.get(1);
		log.getClass();
		if (firstImages == null || firstImages.isEmpty() || secondImages == null || secondImages.isEmpty()) {
			Buffer$$ExternalSyntheticBUOutline4.m("Invalid parsed images.");
			return;
		}
		// File prefixes are looked up by the same keys 0 and 1. getValue throws if a key is
		// missing.
		Map map = (Map) AppConstantsKt.DUST_IMAGE_FILE_NAME_PREFIXES;
		String firstPrefix = (String) MapsKt__MapsKt.getValue(0, map);
		Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
		CommonUtilsKt.putImageFiles(context, firstImages, firstPrefix, compressFormat);
		CommonUtilsKt.putImageFiles(context, secondImages, (String) MapsKt__MapsKt.getValue(1, map), compressFormat);
	}

	@Override
	public final ListenableWorker$Result doWork() {
		System.currentTimeMillis();
		log.getClass();
		try {
			Context applicationContext = getApplicationContext();
			applicationContext.getClass();
			doWork(getInputData().getInt("KEY_UPDATE_SOURCE", 0), applicationContext);
			return new ListenableWorker$Result$Success();
		} catch (Exception e) {
			return new ListenableWorker$Result$Failure();
		}
	}

	public DustImageUpdateWorker(Context context, WorkerParameters workerParameters) {
		context.getClass();
		workerParameters.getClass();
		super(context, workerParameters);
	}
}
