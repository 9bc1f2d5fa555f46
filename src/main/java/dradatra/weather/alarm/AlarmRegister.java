/*
 * Schedules or cancels the five daily alarm slots of each favorite location. register reads the
 * favorite's alarm settings and, for every slot, builds a PendingIntent that starts that
 * favorite's own alarm service; enabled slots repeat daily at their configured time and wake the
 * device, and the others are cancelled. getRequestCode gives each favorite-and-slot pair its own
 * code, so the intents do not overwrite one another.
 */
package dradatra.weather.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import dradatra.library.util.wLog;
import dradatra.weather.alarm.service.AlarmService1;
import dradatra.weather.alarm.service.AlarmService2;
import dradatra.weather.alarm.service.AlarmService3;
import dradatra.weather.alarm.service.AlarmService4;
import dradatra.weather.alarm.service.AlarmService5;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.db.FavoriteUtils;

public class AlarmRegister {

	//------------------------------------------------------------------------------------------|
	// Declarations
	//------------------------------------------------------------------------------------------|
	private static final String TAG = AlarmRegister.class.getSimpleName();

	//------------------------------------------------------------------------------------------|
	// Constructor
	//------------------------------------------------------------------------------------------|
	private AlarmRegister() {
		// Throws even when invoked through reflection, so the class only ever serves its static
		// methods.
		throw new AssertionError();
	}
	
	//------------------------------------------------------------------------------------------|
	// Public Methods
	//------------------------------------------------------------------------------------------|
	public static void register(Context context, @FavoriteId int favoriteId) {
		wLog.d(TAG, "register() - favoriteId: " + favoriteId);
		
		AlarmData alarmData = FavoriteUtils.getAlarmData(context, favoriteId);

		// 하루 5회 알람
		for (int ri = 0; ri < 5; ri++) {
			// The same request code and component give a matching PendingIntent on every call,
			// which lets setRepeating replace an earlier schedule and lets cancel remove it.
			PendingIntent pi = PendingIntent.getService(
					context,
					getRequestCode(favoriteId, ri),
					new Intent(context, getAlarmServiceClass(favoriteId)),
					0);

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// A slot fires only when both the favorite's master switch and that slot's own switch
			// are on.
			if (alarmData.enabled && alarmData.enabledList[ri]) {
				am.setRepeating(
						AlarmManager.RTC_WAKEUP,
						CommonUtils.getAlarmStartMillis(alarmData.timeList[ri]),
						AlarmManager.INTERVAL_DAY,
						pi);
			} else {
				am.cancel(pi);			
			}
		}
	}

	public static void registerAll(Context context) {
		wLog.d(TAG, "registerAll()");
		
		for (int favoriteId : dradatra.weather.data.constant.Number.FAVORITE_IDS) {
			register(context, favoriteId);
		}
	}

	//------------------------------------------------------------------------------------------|
	// Private Methods
	//------------------------------------------------------------------------------------------|
	@SuppressWarnings("ConstantConditions")
	private static Class<?> getAlarmServiceClass(@FavoriteId int favoriteId) {
		wLog.d(TAG, "getAlarmServiceClass() - favoriteId: " + favoriteId);
		
		// Ids 1 to 5 each map to their own service class; any other id leaves the result null.
		Class<?> serviceClass = null;
		
		switch (favoriteId) {
			case 1: {
				serviceClass = AlarmService1.class;

				break;
			}
			case 2: {
				serviceClass = AlarmService2.class;

				break;
			}
			case 3: {
				serviceClass = AlarmService3.class;

				break;
			}
			case 4: {
				serviceClass = AlarmService4.class;

				break;
			}
			case 5: {
				serviceClass = AlarmService5.class;

				break;
			}
		}
		
		return serviceClass;
	}

	/**
	 * Lays out codes counting up from 11 in a favorite-by-slot table, which works out to 11 +
	 * (favoriteId - 1) * 5 + timeOrder; favorite 2, slot 3 gives 11 + 5 + 3 = 19. favoriteId must
	 * lie in 1..FAVORITE_MAX and timeOrder in 0..4, or the array lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int getRequestCode(@FavoriteId int favoriteId, int timeOrder) {
		// 알람 요청 코드는 11부터 순서대로 부여
		int requestCode = 11;

		int[][] codes = new int[dradatra.weather.data.constant.Number.FAVORITE_MAX][5];

		for (int fi = 0; fi < dradatra.weather.data.constant.Number.FAVORITE_MAX; fi++) {
			for (int ti = 0; ti < 5; ti++) {
				codes[fi][ti] = requestCode++;
			}
		}

		requestCode = codes[favoriteId - 1][timeOrder];
		
		wLog.d(TAG, "getRequestCode() - id: " + requestCode + ", favoriteId: " + favoriteId + ", timeOrder: " + timeOrder);
		
		return requestCode;
	}

}
