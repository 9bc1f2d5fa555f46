/*
 * Refreshes the stored living indexes for favorites. It takes either every enabled favorite or the
 * one favorite named in the input, parses the indexes for each favorite's town, and tags each
 * index with that favorite's id. The combined list is then handed to the DAO's replace in one
 * call. beginUnique always asks for all enabled favorites and replaces any queued or running run.
 */
package dradatra.weather.update;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import dradatra.library.tools.Log;
import dradatra.weather.database.favorite.FavoriteDao_Impl;
import dradatra.weather.database.favorite.FavoriteDatabase;
import dradatra.weather.database.favorite.pojo.UpdateInfo;
import dradatra.weather.database.weather.LivingIndex;
import dradatra.weather.database.weather.LivingIndexDao_Impl;
import dradatra.weather.database.weather.WeatherDatabase;
import dradatra.weather.update.parser.kma.RadarParser;

public final class LivingIndexUpdateWorker extends Worker {
	public static final Log log = new Log("LivingIndexUpdateWorker");
	public static final String TAG = "LivingIndexUpdateWorker";

	public static void beginUnique(Context context) {
		Data data = new Data.Builder().putInt("KEY_FAVORITE_ID", -1).build();
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LivingIndexUpdateWorker.class)
				.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
				.setInputData(data)
				.build();
		WorkManager.getInstance(context)
				.beginUniqueWork("LivingIndexUpdateWorker", ExistingWorkPolicy.REPLACE, request)
				.enqueue();
	}

	@Override
	public final ListenableWorker.Result doWork() {
		System.currentTimeMillis();
		log.getClass();
		try {
			Context applicationContext = getApplicationContext();
			applicationContext.getClass();
			// -1 means all enabled favorites, and it is also the default when the input holds no
			// id.
			int favoriteId = getInputData().getInt("KEY_FAVORITE_ID", -1);
			FavoriteDao_Impl favoriteDao = FavoriteDatabase.getInstance(applicationContext).favoriteDao();
			// A single id gives a one-element list. If getUpdateInfo returns null, getTown throws
			// below and the run fails.
			List updateInfos = favoriteId == -1 ? favoriteDao.getAllEnabledUpdateInfos() : CollectionsKt.listOf(favoriteDao.getUpdateInfo(favoriteId));
			ArrayList livingIndexes = new ArrayList();
			Iterator infoIterator = updateInfos.iterator();
			while (infoIterator.hasNext()) {
				UpdateInfo updateInfo = (UpdateInfo) infoIterator.next();
				ArrayList townIndexes = RadarParser.parseLivingIndexes(updateInfo.getTown());
				Iterator indexIterator = townIndexes.iterator();
				while (indexIterator.hasNext()) {
					((LivingIndex) indexIterator.next()).setFavoriteId(updateInfo.getFavoriteId());
				}
				// Every favorite is parsed before anything is written. One failing town therefore
				// fails the whole run and leaves the stored indexes as they were.
				livingIndexes.addAll(townIndexes);
			}
			LivingIndexDao_Impl livingIndexDao = WeatherDatabase.getInstance(applicationContext).livingIndexDaoDao();
			livingIndexDao.getClass();
			// When there are no enabled favorites, an empty list is passed to replace.
			livingIndexDao.replace(livingIndexes);
			return ListenableWorker.Result.success();
		} catch (Exception e) {
			// Any exception ends as failure, not retry.
			return ListenableWorker.Result.failure();
		}
	}

	public LivingIndexUpdateWorker(Context context, WorkerParameters workerParameters) {
		super(context, workerParameters);
	}
}
