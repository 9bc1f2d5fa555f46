/*
 * Fetches the weekly dust forecast from either a mobile or a PC source, then stores the forecast
 * and its levels in WeatherDatabase. If the first source throws or returns empty forecast text,
 * the other source is tried. Each source sits behind a lazy, so it is fetched only when its value
 * is first needed.
 */
package dradatra.weather.update;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import dradatra.library.tools.Log;
import dradatra.library.tools.UtilsKt;
import dradatra.weather.database.weather.DustForecast;
import dradatra.weather.database.weather.DustForecastLevel;
import dradatra.weather.database.weather.WeatherDatabase;
import dradatra.weather.update.parser.airkorea.DustForecastParser;
import dradatra.weather.update.parser.airkorea.DustImageParser;

public final class DustForecastWeeklyUpdateWorker extends Worker {
	public static final Log log = new Log("DustForecastWeeklyUpdateWorker");
	public static final String TAG = "DustForecastWeeklyUpdateWorker";

	public static void beginUnique(Context context, int updateSource) {
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DustForecastWeeklyUpdateWorker.class)
				.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
				.setInputData(new Data.Builder().putInt("KEY_UPDATE_SOURCE", updateSource).putBoolean("KEY_INSPECT", false).build())
				.build();
		// If a weekly forecast update is already queued or running, this request is dropped.
		WorkManager.getInstance(context)
				.beginUniqueWork(DustForecastWeeklyUpdateWorker.class.getSimpleName(), ExistingWorkPolicy.KEEP, request)
				.enqueue();
	}

	@Override
	public final Result doWork() {
		try {
			Data inputData = getInputData();
			doWork(getApplicationContext(), inputData.getInt("KEY_UPDATE_SOURCE", 0), inputData.getBoolean("KEY_INSPECT", false));
			return Result.success();
		} catch (Exception e) {
			// Every exception, including the case where both sources fail, ends as failure rather
			// than retry.
			return Result.failure();
		}
	}

	public final void doWork(Context context, int updateSource, boolean inspect) {
		// Source 0 tries mobile first seven times in ten, source 1 always does
		boolean preferMobile = updateSource == 0 ? UtilsKt.getRandom().nextInt(10) < 7 : updateSource == 1;
		Lazy<Pair<DustForecast, List<DustForecastLevel>>> mobileForecast = LazyKt.lazy(() -> {
			Pair<ArrayList<DustForecast>, ArrayList<DustForecastLevel>> pair = DustImageParser.Companion.mobile(1);
			// last throws NoSuchElementException on an empty list, which sends the run to the
			// fallback when mobile is tried first.
			DustForecast forecast = CollectionsKt.last(pair.getFirst());
			List<DustForecastLevel> levels = new ArrayList<>();
			for (DustForecastLevel level : pair.getSecond()) {
				// Keeps only the levels whose date gives 1 from UtilsKt.getSecond.
				if (UtilsKt.getSecond(level.getDate()) == 1) levels.add(level);
			}
			return new Pair<>(forecast, levels);
		});
		Lazy<Pair<DustForecast, List<DustForecastLevel>>> pcForecast = LazyKt.lazy(DustForecastParser.INSTANCE::weeklyPc);
		Pair<DustForecast, List<DustForecastLevel>> forecast;
		try {
			forecast = preferMobile ? mobileForecast.getValue() : pcForecast.getValue();
			// Empty forecast text counts as a failure. A null text throws NullPointerException
			// here, which also reaches the fallback.
			if (forecast.getFirst().getForecast().length() <= 0) {
				throw new IllegalStateException("Empty (1) forecast.");
			}
		} catch (Exception e) {
			// Errors from the fallback source are not caught, so they end the run as failure.
			forecast = preferMobile ? pcForecast.getValue() : mobileForecast.getValue();
			if (forecast.getFirst().getForecast().length() <= 0) {
				throw new IllegalStateException("Empty (2) forecast.");
			}
		}
		WeatherDatabase instance = WeatherDatabase.getInstance(context);
		// The forecast is inserted before its levels. If the level insert throws, the forecast row
		// stays stored.
		instance.dustForecastDao().insert(CollectionsKt.listOf(forecast.getFirst()));
		instance.DustForecastLevelDao().insert(forecast.getSecond());
		if (inspect) {
			// The values are discarded. A source that already threw is fetched again here, and a
			// failure now fails the run even though the data is already stored.
			mobileForecast.getValue();
			pcForecast.getValue();
		}
	}

	public DustForecastWeeklyUpdateWorker(Context context, WorkerParameters workerParameters) {
		super(context, workerParameters);
	}
}
