/*
 * Handles each start command by its action: the weather-data action starts a background update
 * thread, deciding whether dust data is also fetched, and then reschedules the repeating alarm.
 * The interval action only reschedules, the style action redraws all widgets, and the toast
 * actions show a failure or partial-success message only when that setting is on. Every command
 * then registers the clock widget and stops the service.
 */
package dradatra.weather.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.base.BaseService;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.db.WidgetUtils;
import dradatra.weather.util.preference.SettingUtils;
import dradatra.weather.widget.WidgetUpdate;
import dradatra.weather.widget.clock.WidgetClockRegister;

public class WeatherUpdateService extends BaseService {
	private static final String TAG = WeatherUpdateService.class.getSimpleName();
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gives a null action, which matches no branch because equals is called on
		// the literal, so only the clock registration and stop run.
		final String ACTION = intent != null ? intent.getAction() : null;
		wLog.d(TAG, "onStartCommand() - " + ACTION);
		// Read once up front so that every toast branch below shares the same value.
		final boolean SHOW_UPDATE_FAIL_TOAST = SettingUtils.isShowUpdateFailToast(this);
		
		//날씨 데이터 업데이트 시작
		if("dradatra.weather.ACTION_UPDATE_WEATHER_DATA".equals(ACTION)) {
			//푸시업데이트를 사용할만한 요소가 있는지 확인이 필요
			final boolean STATUS_BAR = SettingUtils.getNotificationNowWeatherFavoriteId(this) != -1;	//-1 은 상태바 사용하지 않겠다는 뜻
			final boolean APP_WIDGET = WidgetUtils.getCount(this) != 0;	//하나이상 있을 경우 true
			// Final without an initializer, so each switch branch must assign it exactly once.
			final boolean DUST_UPDATE;	//미세먼지 업데이트 여부
			
			//업데이트 모드에 따라 미세먼지 업데이트 실행 여부를 조정(모드는 2로 고정)
			switch(2) {
				case 0:
					DUST_UPDATE = true;
					break;
				case 1:
					DUST_UPDATE = STATUS_BAR || APP_WIDGET;
					break;
				// Only this case runs, since the switch value is the constant 2. For example,
				// status bar id -1 with one widget and the dust setting on gives true, and no
				// widgets with id -1 gives false whatever the setting.
				case 2:
					//상태 표시줄 또는 위젯이 있고 위젯/노티 미세먼지 표시 설정이 켜져 있어야 실행된다
					DUST_UPDATE = (STATUS_BAR || APP_WIDGET) && SettingUtils.isShowDustOnWidgetNotification(this);
					break;
				default:
					DUST_UPDATE = false;
			}
			
			//최신 정보로 업데이트 시작
			new WeatherUpdateThread(this, DUST_UPDATE).start();
			
			//알람을 취소하고 다시 등록시킴(시작하는 시간이 인터벌 시간만큼 뒤로 밀림)
			changeInterval();
		} else if("dradatra.weather.ACTION_CHANGE_UPDATE_INTERVAL".equals(ACTION)) {
			//업데이트 인터벌 시간 변경
			changeInterval();
		} else if("dradatra.weather.ACTION_UPDATE_APPWIDGET_STYLE".equals(ACTION)) {
			WidgetUpdate.updateAll(this, false);
		} else if("dradatra.weather.SHOW_TOAST_WEATHER_UPDATE_FAIL".equals(ACTION)) {
			if(SHOW_UPDATE_FAIL_TOAST) CommonUtils.toast(this, R.string.toast_weather_update_fail, true);
		} else if("dradatra.weather.SHOW_TOAST_SATELLITE_UPDATE_FAIL".equals(ACTION)) {
			if(SHOW_UPDATE_FAIL_TOAST) CommonUtils.toast(this, R.string.toast_satellite_update_fail, true);
		} else if("dradatra.weather.SHOW_TOAST_SATELLITE_UPDATE_ONLY_SATELLITE_SUCCESS".equals(ACTION)) {
			if(SHOW_UPDATE_FAIL_TOAST) CommonUtils.toast(this, R.string.toast_satellite_update_success_only_satellite, true);
		} else if("dradatra.weather.SHOW_TOAST_SATELLITE_UPDATE_ONLY_RADAR_SUCCESS".equals(ACTION)) {
			if(SHOW_UPDATE_FAIL_TOAST) CommonUtils.toast(this, R.string.toast_satellite_update_success_only_radar, true);
		} else if("dradatra.weather.SHOW_TOAST_DUST_UPDATE_PART_SUCCESS".equals(ACTION)) {
			if(SHOW_UPDATE_FAIL_TOAST) CommonUtils.toast(this, R.string.toast_dust_update_part_success, true);
		} else if("dradatra.weather.SHOW_TOAST_DUST_UPDATE_FAIL".equals(ACTION)) {
			if(SHOW_UPDATE_FAIL_TOAST) CommonUtils.toast(this, R.string.toast_dust_update_fail, true);
		} else if("dradatra.weather.SHOW_TOAST_WARNING_UPDATE_FAIL".equals(ACTION)) {
			if(SHOW_UPDATE_FAIL_TOAST) CommonUtils.toast(this, R.string.toast_warning_update_fail, true);
		}
		
		//시계 위젯 등록
		WidgetClockRegister.register(this);
		
		// Stops as soon as the command is handled, while the update thread keeps running and
		// reports back through broadcasts or a new start of this service.
		stopSelf();
		return START_REDELIVER_INTENT;
	}
	
	
	/**
	 * Matches the saved setting against localized resource strings and converts it to
	 * milliseconds, so hour_3 gives 3×60×60×1000 = 10800000. Any other value leaves 0, which
	 * cancels the alarm.
	 */
	private void changeInterval() {
		wLog.d(TAG, "changeInterval()");
		final String SAVED_INTERVAL = SettingUtils.getUpdateInterval(this);
		
		int interval = 0;
		if(getString(R.string.minute_30).equals(SAVED_INTERVAL)) {
			interval = 1800000;
		} else if(getString(R.string.hour_1).equals(SAVED_INTERVAL)) {
			interval = 3600000;
		} else if(getString(R.string.hour_3).equals(SAVED_INTERVAL)) {
			interval = 10800000;
		} else if(getString(R.string.hour_6).equals(SAVED_INTERVAL)) {
			interval = 21600000;
		} else if(getString(R.string.hour_12).equals(SAVED_INTERVAL)) {
			interval = 43200000;
		}
		
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Built with the same component, action and request code 0 each time, so it matches the
		// registered PendingIntent and the alarm is replaced or cancelled instead of duplicated.
		Intent i = new Intent(this, WeatherUpdateService.class);
		i.setAction("dradatra.weather.ACTION_UPDATE_WEATHER_DATA");
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		
		if(interval == 0) {
			am.cancel(pi);
		} else {
			// The first run is one full interval after now on the elapsed clock and wakes the
			// device.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pi);
		}
	}
	
	
}
