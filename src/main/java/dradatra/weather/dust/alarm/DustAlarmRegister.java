package dradatra.weather.dust.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import dradatra.library.util.wLog;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.dust.alarm.service.DustAlarmService1;
import dradatra.weather.dust.alarm.service.DustAlarmService2;
import dradatra.weather.dust.alarm.service.DustAlarmService3;
import dradatra.weather.dust.alarm.service.DustAlarmService4;
import dradatra.weather.dust.alarm.service.DustAlarmService5;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.db.FavoriteUtils;

/**
 * 미세 먼지 알림 서비스 등록하는 클래스
 *
 * Class to register a fine dust notification
 */
public class DustAlarmRegister {

    private static final String TAG = DustAlarmRegister.class.getSimpleName();

    /**
     * Holds static methods only; the constructor throws so no instance is ever made.
     */
    private DustAlarmRegister() { throw new AssertionError(); }

    /**
     * 알림 서비스를 등록한다. (Register notification service)
     * @param context The context. (컨텍스트)
     * @param favoriteId The favorite identifier. (즐겨찾기 식별 번호)
     */
    public static void register(Context context, @FavoriteId int favoriteId) {
      wLog.d(TAG, "register() - favoriteId: " + favoriteId);

      final DustAlarmData dustAlarmData = FavoriteUtils.getDustAlarmData(context, favoriteId);

      // Each favorite has five alarm-time slots. Each slot gets its own request code, so the
      // PendingIntents stay distinct even though they share one Intent.
      for(int i = 0; i < 5; i++) {
        final Intent intent = new Intent(context, getAlarmServiceClass(favoriteId));
        final PendingIntent pendingIntent = PendingIntent.getService(context, getRequestCode(favoriteId, i), intent, 0);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // enabledList and timeList need at least five entries. Disabled slots are cancelled, so
        // calling register again matches the stored settings.
        if(dustAlarmData.enabled && dustAlarmData.enabledList[i]) {
          // Repeats daily from the start time computed for slot i, and wakes the device.
          alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, CommonUtils.getAlarmStartMillis(dustAlarmData.timeList[i]), AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
          alarmManager.cancel(pendingIntent);
        }
      }
    }

    /**
     * 전체 즐겨찾기 알림 서비스를 등록한다. (Register all favorite notification service)
     * @param context The context. (컨텍스트)
     */
    public static void registerAll(Context context) {
      wLog.d(TAG, "registerAll()");

      // Every favorite is refreshed, so alarms are set or cancelled to match each one's settings.
      for(int favoriteId : dradatra.weather.data.constant.Number.FAVORITE_IDS) {
        DustAlarmRegister.register(context, favoriteId);
      }
    }

    /**
     * 특정 미세 먼지 즐겨찾기 알림 서비스를 반환한다. (Returns a specific fine dust favorite notification service)
     * @param favoriteId The favorite identifier. (즐겨찾기 식별 번호)
     * @return 알림 서비스 (Notification service)
     */
    private static Class<?> getAlarmServiceClass(@FavoriteId int favoriteId) {
      wLog.d(TAG, "getAlarmServiceClass() - favoriteId: " + favoriteId);

      // Any ID outside 1 to 5 returns null.
      Class<?> alarmServiceClass = null;
      switch (favoriteId) {
        case 1: alarmServiceClass = DustAlarmService1.class; break;
        case 2: alarmServiceClass = DustAlarmService2.class; break;
        case 3: alarmServiceClass = DustAlarmService3.class; break;
        case 4: alarmServiceClass = DustAlarmService4.class; break;
        case 5: alarmServiceClass = DustAlarmService5.class; break;
      }
      return alarmServiceClass;
    }

    /**
     * 알람 PendingIntent 요청 코드를 반환한다. (Returns the alarm PendingIntent request code)
     * @param favoriteId The favorite identifier. (즐겨찾기 식별 번호)
     * @param timeOrder The time order. ( 알람 시간 설정 순번 (Alarm time setting order))
     * @return 요청코드 (Request code)
     */
    private static int getRequestCode(@FavoriteId int favoriteId, int timeOrder) {
      // Codes start at 100, with five per favorite, giving 100 + (favoriteId - 1) * 5 + timeOrder.
      // Example: favorite 2, slot 3 gives 108. favoriteId must be 1 to FAVORITE_MAX and timeOrder
      // 0 to 4, or indexing throws.
      final int[][] array = new int[dradatra.weather.data.constant.Number.FAVORITE_MAX][5];
      int id = 100;
      for(int i = 0; i < dradatra.weather.data.constant.Number.FAVORITE_MAX; i++) {
        for(int j = 0; j < 5; j++) {
          array[i][j] = id++;
        }
      }

      final int weatherId = array[favoriteId - 1][timeOrder];
      wLog.d(TAG, "getRequestCode() - id: " + weatherId + ", favoriteId: " + favoriteId + ", timeOrder: " + timeOrder);
      return weatherId;
    }
}
