/*
 * Schedules or cancels the hourly alarm that starts WarningService with the update extra,
 * depending on the warning alarm setting.
 */
package dradatra.weather.warning;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import dradatra.library.util.wLog;
import dradatra.weather.util.preference.SettingUtils;

/**
 * 기상특보 업데이트를 설정하는 클래스입니다.
 */
public class WarningRegister {

    private static final String TAG = WarningRegister.class.getSimpleName();

    /**
     * 생성자를 감춥니다.
     */
    private WarningRegister() {
        throw new AssertionError();
    }

    /**
     * 기상특보 업데이트의 알람을 등록합니다.<br>
     * 특보의 업데이트 주기는 1시간입니다.
     *
     * @param context 업데이트 설정에 사용할 Context
     */
    public static void register(Context context) {
        wLog.d(TAG, "register()");

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, WarningService.class);
        intent.putExtra("START_UPDATE_THREAD", true);
        // Request code 300 with the same component yields a matching PendingIntent on each call,
        // so cancel finds the alarm set earlier and a new setRepeating replaces it rather than
        // adding another.
        final PendingIntent pendingIntent = PendingIntent.getService(context, 300, intent, 0);

        // Setting value 2 removes the alarm; any other value keeps it repeating.
        if (SettingUtils.getWarningAlarm(context) == 2) {
            alarmManager.cancel(pendingIntent); // 해제
        } else {
            // 1시간(1000ms * 60s * 60m)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 1000 * 60 * 60, 1000 * 60 * 60, pendingIntent);
            // 알람 등록
        }
    }

}
