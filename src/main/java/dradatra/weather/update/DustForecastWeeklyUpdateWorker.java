package dradatra.weather.update;

import android.content.Context;

import androidx.sqlite.SQLite;
import androidx.work.Data;
import androidx.work.ListenableWorker$Result;
import androidx.work.ListenableWorker$Result$Failure;
import androidx.work.ListenableWorker$Result$Success;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.signin.zaa;
import com.kakao.adfit.ads.ba.oy$$ExternalSyntheticLambda4;

import java.util.List;

import kotlin.Pair;
import kotlin.SynchronizedLazyImpl;
import kotlin.collections.CollectionsKt__CollectionsKt;

import okio.Buffer$$ExternalSyntheticBUOutline4;

import dradatra.library.tools.Log;
import dradatra.library.tools.UtilsKt;
import dradatra.weather.database.weather.DustForecast;
import dradatra.weather.database.weather.DustForecastDao_Impl;
import dradatra.weather.database.weather.DustForecastDao_Impl$$ExternalSyntheticLambda2;
import dradatra.weather.database.weather.DustForecastLevelDao_Impl;
import dradatra.weather.database.weather.DustForecastLevelDao_Impl$$ExternalSyntheticLambda1;
import dradatra.weather.database.weather.WeatherDatabase;

/**
 * Fetches the weekly dust forecast from one source and falls back to the other. It then stores the
 * forecast and its levels.
 */
public final class DustForecastWeeklyUpdateWorker extends Worker {
	public static final Log log = new Log("DustForecastWeeklyUpdateWorker");

	@Override
	public final ListenableWorker$Result doWork() {
		System.currentTimeMillis();
		log.getClass();
		try {
			Data inputData = getInputData();
			inputData.getClass();
			Context applicationContext = getApplicationContext();
			applicationContext.getClass();
			// A missing source defaults to 0, a random pick. inspect defaults to false.
			doWork(applicationContext, inputData.getInt("KEY_UPDATE_SOURCE", 0), inputData.getBoolean("KEY_INSPECT", false));
			return new ListenableWorker$Result$Success();
		} catch (Exception e) {
			// Any exception, including both sources failing, is reported as Failure.
			return new ListenableWorker$Result$Failure();
		}
	}

	public final void doWork(Context context, int updateSource, boolean inspect) {
		// Source 0 tries mobile first seven times in ten, source 1 always does
		boolean preferMobile = updateSource == 0 ? UtilsKt.getRandom().nextInt(10) < 7 : updateSource == 1;
		log.getClass();
		oy$$ExternalSyntheticLambda4 mobileLoader = new oy$$ExternalSyntheticLambda4(18);
		// Each source is fetched only when first read, so the fallback costs nothing unless it is
		// needed.
		SynchronizedLazyImpl mobileForecast = new SynchronizedLazyImpl(mobileLoader);
		oy$$ExternalSyntheticLambda4 pcLoader = new oy$$ExternalSyntheticLambda4(19);
		SynchronizedLazyImpl pcForecast = new SynchronizedLazyImpl(pcLoader);
		if (preferMobile) {
			CollectionsKt__CollectionsKt.listOf(new String[]{"mobile", "pc"});
		} else {
			CollectionsKt__CollectionsKt.listOf(new String[]{"pc", "mobile"});
		}
		Pair forecast;
		try {
			forecast = (Pair) (preferMobile ? mobileForecast.getValue() : pcForecast.getValue());
			// An empty forecast text counts as a failure and sends control to the other source.
			if (((DustForecast) forecast.first).forecast.length() <= 0) {
				throw new IllegalStateException("Empty (1) forecast.");
			}
		} catch (Exception e) {
			// An exception from the fallback escapes to doWork() and becomes Failure.
			forecast = (Pair) (preferMobile ? pcForecast.getValue() : mobileForecast.getValue());
			if (((DustForecast) forecast.first).forecast.length() <= 0) {
				// With both forecasts empty, the database is never touched.
				Buffer$$ExternalSyntheticBUOutline4.m("Empty (2) forecast.");
				return;
			}
		}
		WeatherDatabase instance = WeatherDatabase.Companion.getInstance(context);
		DustForecastDao_Impl dustForecastDao = instance.dustForecastDao();
		List forecasts = SQLite.listOf(forecast.first);
		dustForecastDao.getClass();
		// The forecast is written before the levels, in a separate call. If the levels write
		// fails, the new forecast stays stored without new levels.
		zaa.performBlocking(dustForecastDao.__db, false, true, new DustForecastDao_Impl$$ExternalSyntheticLambda2(dustForecastDao, forecasts, 0));
		DustForecastLevelDao_Impl dustForecastLevelDao = instance.DustForecastLevelDao();
		List levels = (List) forecast.second;
		dustForecastLevelDao.getClass();
		levels.getClass();
		zaa.performBlocking(dustForecastLevelDao.__db, false, true, new DustForecastLevelDao_Impl$$ExternalSyntheticLambda1(dustForecastLevelDao, levels, 0));
		// inspect forces both sources to load, including the one that was not used.
		if (inspect) {
			Pair mobileValue = (Pair) mobileForecast.getValue();
			Pair pcValue = (Pair) pcForecast.getValue();
			getApplicationContext().getClass();
		}
	}

	public DustForecastWeeklyUpdateWorker(Context context, WorkerParameters workerParameters) {
		context.getClass();
		workerParameters.getClass();
		super(context, workerParameters);
	}
}
