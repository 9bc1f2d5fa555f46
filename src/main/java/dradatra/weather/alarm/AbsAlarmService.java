/*
 * Runs when an alarm fires for one favorite location: it asks WeatherUpdateService to refresh the
 * data, waits for the success or failure broadcast, then scans the stored forecast for rain or
 * snow and posts at most one notification before stopping. onCreate registers the result receiver
 * and onDestroy removes it, so the receiver is registered for the service's whole lifetime.
 * Subclasses supply only the favorite id and the notification id, and these choose the stored
 * weather, the alarm settings, the title and the notification slot. register() builds parallel
 * state and date lists, finds the earliest matching state, and turns its date into a relative
 * label.
 */
package dradatra.weather.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.base.BaseService;
import dradatra.weather.data.WeatherIcon;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.data.constant.NotificationId;
import dradatra.weather.update.WeatherUpdateService;
import dradatra.weather.update.data.WeatherFavoriteData;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.preference.WeatherUtils;

public abstract class AbsAlarmService
extends BaseService {

	//------------------------------------------------------------------------------------------|
	// Declarations
	//------------------------------------------------------------------------------------------|
	private static final String TAG = AbsAlarmService.class.getSimpleName();

	//------------------------------------------------------------------------------------------|
	// Override Methods
	//------------------------------------------------------------------------------------------|
	@Override
	public void onCreate() {
		super.onCreate();
		wLog.d(TAG, "onCreate()");

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("dradatra.weather.RESULT_WEATHER_DATA_UPDATE_SUCCESS");
		intentFilter.addAction("dradatra.weather.RESULT_WEATHER_DATA_UPDATE_FAIL");
		// Success and failure lead to the same handling, so a failed refresh still checks whatever
		// weather data is already stored.
		registerReceiver(mNotificationUpdateReceiver, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		wLog.d(TAG, "onStartCommand()");

		Intent weatherUpdate = new Intent(this, WeatherUpdateService.class);
		weatherUpdate.setAction("dradatra.weather.ACTION_UPDATE_WEATHER_DATA");
		// Each start only triggers a refresh; the actual check runs later in the receiver, once
		// the update service broadcasts its result.
		startService(weatherUpdate);

		// If the process is killed before stopSelf, the system restarts the service and redelivers
		// the last intent, which triggers another refresh.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		wLog.d(TAG, "onDestroy()");

		// Must pair with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(mNotificationUpdateReceiver);

		super.onDestroy();
	}

	// ***********************************************************************************************

    //------------------------------------------------------------------------------------------|
    // Service
    //------------------------------------------------------------------------------------------|
    @FavoriteId
    protected abstract int getFavoriteId();

	@NotificationId
	protected abstract int getNotificationId();

	//------------------------------------------------------------------------------------------|
    // BroadcastReceiver
    //------------------------------------------------------------------------------------------|
	private final BroadcastReceiver mNotificationUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			wLog.d(TAG, "mNotificationUpdateReceiver() - " + intent.getAction());

			register();

			// Stops after a single check whether or not a notification was posted; the next alarm
			// starts the service again.
			stopSelf();
		}
	};

	// ***********************************************************************************************
	
	//------------------------------------------------------------------------------------------|
	// Private Methods
	//------------------------------------------------------------------------------------------|
	private void register() {
		wLog.d(TAG, "register()");
		
		WeatherFavoriteData weatherData = WeatherUtils.load(this).get(getFavoriteId());
		List<String> stateList = new ArrayList<>();
		List<Calendar> dateList = new ArrayList<>();
		
		// Dates are computed for both forecasts even when the alarm setting scans only one of
		// them.
		List<Calendar> hourDateList = getHourCalendarList(weatherData.hour.announceTime, weatherData.hour.day);
		List<Calendar> weekDateList = getWeekCalendarList(weatherData.week.announceTime);

		AlarmData alarmData = FavoriteUtils.getAlarmData(this, getFavoriteId());
		// The forecast setting picks which states are scanned: 0 hourly then weekly, 1 weekly
		// only, 2 hourly only; any other value leaves both lists empty and nothing is posted.
		// States and dates are appended in the same order, so index di refers to the same slot in
		// both lists.
		switch (alarmData.forecast) {
			case 0: {
				// 시간별, 주간
				stateList.addAll(weatherData.hour.state);
				stateList.addAll(weatherData.week.state);

				dateList.addAll(hourDateList);
				dateList.addAll(weekDateList);

				break;
			}
			case 1: {
				// 주간
				stateList.addAll(weatherData.week.state);

				dateList.addAll(weekDateList);

				break;
			}
			case 2: {
				// 시간별
				stateList.addAll(weatherData.hour.state);

				dateList.addAll(hourDateList);

				break;
			}
		}

		boolean isRain = false;
		boolean isSnow = false;
		Calendar noticeDate = null;
		// The loop ends at the first matching state, so isRain and isSnow describe only that
		// earliest slot; under setting 0, both become true only when that one state contains both
		// the rain and the snow marker.
		for (int di = 0, size = stateList.size(); di < size && noticeDate == null; di++) {
			String state = stateList.get(di);

			// The weather setting picks what counts as a match: 0 rain or snow, 1 snow only, 2
			// rain only.
			switch (alarmData.weather) {
				case 0: {
					// 비 또는 눈
					if (state.contains("비")) {
						isRain = true;

						if (noticeDate == null) {
							noticeDate = dateList.get(di);
						}
					}

					if (state.contains("눈")) {
						isSnow = true;

						if (noticeDate == null) {
							noticeDate = dateList.get(di);
						}
					}

					break;
				}
				case 1: {
					// 눈
					if (state.contains("눈")) {
						isSnow = true;

						if (noticeDate == null) {
							noticeDate = dateList.get(di);
						}
					}

					break;
				}
				case 2: {
					// 비
					if (state.contains("비")) {
						isRain = true;

						if (noticeDate == null) {
							noticeDate = dateList.get(di);
						}
					}

					break;
				}
			}
		}

		wLog.d(TAG, "register() - rain: " + isRain + ", snow: " + isSnow);
		
		// noticeDate is non-null here, because a flag is only ever set together with a date.
		if (isRain || isSnow) {
			StringBuilder content = new StringBuilder();
			Calendar today = CommonUtils.getNow(true);
			boolean hasDate = false;
			boolean allowAdjust = false;
			
			// 당일~이틀 뒤 
			for (int i = 0, size = 3; i < size; i++) {
				if (noticeDate.equals(today)) {
					switch (i) {
						case 0: {
							// 오늘
							content.append(getString(R.string.today));

							break;
						}
						case 1: {
							// 내일
							content.append(getString(R.string.tomorrow));

							break;
						}
						case 2: {
							// 모레
							content.append(getString(R.string.day_after_tomorrow));

							break;
						}
					}

					content.append(" ");
					hasDate = true;

					break;
				}
				
				today.add(Calendar.DATE, +1);
			}
			
			// Dates beyond the day after tomorrow get a week label instead. Each do-while adds the
			// current day before testing, so each list runs up to the Sunday before the next
			// Monday: starting on a Wednesday, thisWeek holds Wednesday to Sunday and the next two
			// lists hold full Monday-to-Sunday weeks, while starting on a Monday gives thisWeek
			// seven days.
			if (!hasDate) {
				// 이번주~다다음주 월요일
				today = CommonUtils.getNow(true);
				
				List<Calendar> thisWeek = new ArrayList<>();
				do {
					thisWeek.add((Calendar) today.clone());
					today.add(Calendar.DATE, +1);
				} while (today.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
				
				List<Calendar> nextWeek = new ArrayList<>();
				do {
					nextWeek.add((Calendar) today.clone());
					today.add(Calendar.DATE, +1);
				} while (today.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
				
				List<Calendar> weekAfterNextWeek = new ArrayList<>();
				do {
					weekAfterNextWeek.add((Calendar) today.clone());
					today.add(Calendar.DATE, +1);
				} while (today.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
				
				for (Calendar cal : thisWeek) {
					if (noticeDate.equals(cal)) {
						content.append(getString(R.string.this_week));
						allowAdjust = true;
						
						break;
					}
				}
				
				for (Calendar cal : nextWeek) {
					if (noticeDate.equals(cal)) {
						content.append(getString(R.string.next_week));
						allowAdjust = true;
						
						break;
					}
				}
				
				for (Calendar cal : weekAfterNextWeek) {
					if (noticeDate.equals(cal)) {
						content.append(getString(R.string.week_after_next));
						allowAdjust = true;
						
						break;
					}
				}
				
				// A date past all three weeks gets no prefix at all and leaves allowAdjust false.
				if (allowAdjust) {
					content.append(", ");
				}
			}
			
			String state = null;
			// state is the key passed to the icon lookups below; when both markers were found, the
			// text reads snow, slash, rain.
			if (isRain && isSnow) {
				content.append(getString(R.string.snow));
				content.append(getString(R.string.slash));
				content.append(getString(R.string.rain));

				state = "눈/비";
			} else if (isSnow) {
				content.append(getString(R.string.snow));

				state = "눈";
			} else if (isRain) {
				content.append(getString(R.string.rain));

				state = "비";
			}
			
			content.append(" ");
			content.append(getString(R.string.has_news));
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setContentTitle(FavoriteUtils.getName(this, getFavoriteId(), false));
			builder.setContentText(content);
			// The last argument is 2 when a week label was used and 0 otherwise.
			builder.setContentIntent(CommonUtils.getMainActivityPendingIntent(
					this,
					getNotificationId(),
					getFavoriteId(),
					allowAdjust ? 2 : 0));

			WeatherIcon icon = WeatherIcon.getInstance(this);
			// Android 7.0 and later get an accent color, a small status icon and a circular large
			// icon; 5.0 to 6.x get only the small icon; older releases get the large bitmap here
			// and the legacy icon field after build().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				builder.setColor(ResourcesCompat.getColor(getResources(), R.color.app_icon_represented, null));
				builder.setSmallIcon(icon.getHourNotificationResId(state, null));
				builder.setLargeIcon(CommonUtils.getCircleBackgroundedImage(this, icon.getHour(state, null)));
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setSmallIcon(icon.getHourNotificationResId(state, null));
			} else {
				builder.setLargeIcon(icon.getHour(state, null));
			}

			Notification notification = builder.build();
			notification.tickerText = content;
			// Auto-cancel removes the notification when the user taps it; vibration is added only
			// when the device is not in silent mode.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			if (!CommonUtils.isSilentMode(this)) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			
			// 구버전 설정
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				// Set after build() because it writes the Notification field directly rather than
				// going through the builder.
				notification.icon = icon.getHourResId(state, null);
			}

			NotificationManager notificationManager
					= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting with the same id replaces any earlier alert for this favorite instead of
			// adding a second one.
			notificationManager.notify(getNotificationId(), notification);
		}
	}

	/**
	 * Turns hourly day offsets into dates. updated must start with an eight-digit year, month and
	 * day, and the month is reduced by one because Calendar months start at zero. Each offset
	 * string is added to that date, so "0" yields the announce day and "1" the day after; entries
	 * equal to "-" are skipped and produce no date.
	 */
	private List<Calendar> getHourCalendarList(String updated, List<String> day) {
		List<Calendar> calendarList = new ArrayList<>();

		int year = Integer.parseInt(updated.substring(0, 4));
		int month = Integer.parseInt(updated.substring(4, 6)) - 1;
		int date = Integer.parseInt(updated.substring(6, 8));

		for (String dayText : day) {
			if (!"-".equals(dayText)) {
				// A fresh Calendar is created for each entry because the list keeps every
				// instance; clear() zeroes the time of day so each entry holds a date at midnight.
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.setFirstDayOfWeek(Calendar.MONDAY);
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DATE, date);
				cal.add(Calendar.DATE, Integer.parseInt(dayText));
				calendarList.add(cal);
			}
		}

		return calendarList;
	}

	/**
	 * Builds 17 dates after the announce day: offsets 1 through 7 each appear twice, then 8, 9 and
	 * 10 appear once. Trace: addDate starts at 1, pass 0 uses 1, pass 1 uses 1 and raises it to 2,
	 * pass 2 uses 2, and so on until pass 13 uses 7 and leaves addDate at 8 for the second loop.
	 */
	private List<Calendar> getWeekCalendarList(String updated) {
		List<Calendar> calendarList = new ArrayList<>();

		int year = Integer.parseInt(updated.substring(0, 4));
		int month = Integer.parseInt(updated.substring(4, 6)) - 1;
		int date = Integer.parseInt(updated.substring(6, 8));

		int addDate = 1;
		for (int i = 0, size = 14; i < size; i++) {
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.setFirstDayOfWeek(Calendar.MONDAY);
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DATE, date);
			cal.add(Calendar.DATE, addDate);

			if (i % 2 != 0) {
				addDate++;
			}

			calendarList.add(cal);
		}

		for (int i = 0, size = 3; i < size; i++) {
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.setFirstDayOfWeek(Calendar.MONDAY);
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DATE, date);
			// The post-increment uses 8, 9 and 10 in turn.
			cal.add(Calendar.DATE, addDate++);
			calendarList.add(cal);
		}

		return calendarList;
	}

}
