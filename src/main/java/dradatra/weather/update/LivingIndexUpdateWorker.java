package dradatra.weather.update;

import android.content.Context;

import androidx.sqlite.SQLite;
import androidx.work.ListenableWorker$Result;
import androidx.work.ListenableWorker$Result$Failure;
import androidx.work.ListenableWorker$Result$Success;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.android.gms.signin.zaa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dradatra.library.tools.Log;
import dradatra.weather.database.favorite.FavoriteDao_Impl;
import dradatra.weather.database.favorite.FavoriteDatabase;
import dradatra.weather.database.favorite.pojo.UpdateInfo;
import dradatra.weather.database.weather.LivingIndex;
import dradatra.weather.database.weather.LivingIndexDao_Impl;
import dradatra.weather.database.weather.LivingIndexDao_Impl$$ExternalSyntheticLambda2;
import dradatra.weather.database.weather.WeatherDatabase;
import dradatra.weather.update.parser.kma.RadarParser;

/**
 * Fetches living indexes for one favorite, or for all enabled ones, and stores them in one batch.
 */
public final class LivingIndexUpdateWorker extends Worker {
	public static final Log log = new Log("LivingIndexUpdateWorker");

	public static void beginUnique(Context context) {
		Data data = new Data.Builder().putInt("KEY_FAVORITE_ID", -1).build();
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LivingIndexUpdateWorker.class)
				.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
				.setInputData(data)
				.build();
		// REPLACE restarts the living-index update with this latest request.
		WorkManager.getInstance(context)
				.beginUniqueWork("LivingIndexUpdateWorker", ExistingWorkPolicy.REPLACE, request)
				.enqueue();
	}

	@Override
	public final ListenableWorker$Result doWork() {
		System.currentTimeMillis();
		log.getClass();
		try {
			Context applicationContext = getApplicationContext();
			applicationContext.getClass();
			// -1, also used when the key is absent, means every enabled favorite.
			int favoriteId = getInputData().getInt("KEY_FAVORITE_ID", -1);
			FavoriteDao_Impl favoriteDao = FavoriteDatabase.Companion.getInstance_2(applicationContext).favoriteDao();
			List updateInfos = favoriteId == -1 ? favoriteDao.getAllEnabledUpdateInfos() : SQLite.listOf(favoriteDao.getUpdateInfo(favoriteId));
			ArrayList livingIndexes = new ArrayList();
			Iterator infoIterator = updateInfos.iterator();
			while (infoIterator.hasNext()) {
				UpdateInfo updateInfo = (UpdateInfo) infoIterator.next();
				ArrayList townIndexes = RadarParser.parseLivingIndexes(updateInfo.town);
				Iterator indexIterator = townIndexes.iterator();
				// Each parsed row is tagged with its owning favorite so the rows can share one
				// batch.
				while (indexIterator.hasNext()) {
					((LivingIndex) indexIterator.next()).favoriteId = updateInfo.favoriteId;
				}
				livingIndexes.addAll(townIndexes);
			}
			LivingIndexDao_Impl livingIndexDao = WeatherDatabase.Companion.getInstance(applicationContext).livingIndexDaoDao();
			livingIndexDao.getClass();
			// Rows are written only after every town has parsed. A single parse failure stores
			// nothing.
			zaa.performBlocking(livingIndexDao.__db, false, true, new LivingIndexDao_Impl$$ExternalSyntheticLambda2(livingIndexDao, livingIndexes, 0));
			return new ListenableWorker$Result$Success();
		} catch (Exception e) {
			return new ListenableWorker$Result$Failure();
		}
	}

	public LivingIndexUpdateWorker(Context context, WorkerParameters workerParameters) {
		context.getClass();
		workerParameters.getClass();
		super(context, workerParameters);
	}
}
