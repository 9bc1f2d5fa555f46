package dradatra.weather.dust.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.base.BaseService;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.data.constant.NotificationId;
import dradatra.weather.dust.DustIcon;
import dradatra.weather.dust.DustUpdate;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.preference.DustUtils;

/**
 * 미세 먼지 알림 서비스.
 *
 * Dust notification service. Provides a notification.
 */
public abstract class AbsDustAlarmService extends BaseService {

    private static final String TAG = AbsDustAlarmService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        wLog.d(TAG, "onCreate()");

        // All three result actions are registered, including failure, so the receiver runs after
        // every update round and the service always reaches stopSelf().
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dradatra.weather.RESULT_DUST_UPDATE_SUCCESS");
        intentFilter.addAction("dradatra.weather.RESULT_DUST_UPDATE_PART_SUCCESS");
        intentFilter.addAction("dradatra.weather.RESULT_DUST_UPDATE_FAIL");
        registerReceiver(mNotificationUpdateReceiver, intentFilter); // 알림 업데이트 리시버 등록 (Register notification update receiver)
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        wLog.d(TAG, "onStartCommand()");

        // This only starts the update. The notification is posted later by the receiver, once the
        // result broadcast arrives.
        DustUpdate.update(this, true);
        return START_REDELIVER_INTENT; // 재생성 되더라도 전달될 Intent를 재전달 받아야 할 경우에 리턴 (Return if you need to re-deliver intent to be passed even if re-created)
    }

    @Override
    public void onDestroy() {
        wLog.d(TAG, "onDestroy()");

        // The receiver is a final field, so the object registered in onCreate() is the one removed
        // here.
        unregisterReceiver(mNotificationUpdateReceiver); // 알림 업데이트 리시버 등록 해제 (Unregister notification update receiver)
        super.onDestroy();
    }

    /**
     * 서비스 식별 ID를 반환한다. (서브 클래스용 추상 메소드)
     *
     * Returns the service identifier. (Abstract method for subclass)
     *
     * @return The service identifier. (서비스 식별 ID 값)
     */
    @FavoriteId
    protected abstract int getFavoriteId();

    /**
     * 알림 ID를 반환한다. (서브 클래스용 추상 메소드)
     *
     * Returns the notification ID. (Abstract method for subclass)
     *
     * @return The notification ID. (알림 ID 값)
     */
    @NotificationId
    protected abstract int getNotificationId();

    /**
     * 서비스가 생성한 알림 업데이트 리시버 (Notification update receiver that created by service)
     */
    private final BroadcastReceiver mNotificationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent leaves action null. It matches neither success action, so the service
            // just stops.
            String action = null;
            if (intent != null) {
                action = intent.getAction();
            }

            wLog.d(TAG, "onReceive() - " + action);

            // A partial success is treated like a full one, so a notification is still posted.
            if ("dradatra.weather.RESULT_DUST_UPDATE_SUCCESS".equals(action) || "dradatra.weather.RESULT_DUST_UPDATE_PART_SUCCESS".equals(action)) { // 업데이트 성공 시 (If update successful)
                registerNotification(); // 알림 등록 (Register notification)
            }

            // Reached for every received action, including failure, so one update round ends the
            // service.
            stopSelf(); // 서비스 종료 (Finish service)
        }
    };

    /**
     * 알림을 등록한다. (Register notification)
     */
    private void registerNotification() {
        wLog.d(TAG, "registerNotification()");

        final String dustFigure = DustUtils.load(this, getFavoriteId());

        final DustAlarmData dustAlarmData = FavoriteUtils.getDustAlarmData(this, getFavoriteId()); // 알림 정보 (Notification information)
        // This filters by the user's minimum level. It passes a level of -1 for every threshold,
        // so the -1 check below is what blocks a notification when there is no data.
        if (!isContinue(dustFigure, dustAlarmData.level)) { // 진행 불가일 경우 (If prohibit progress)
            return;
        }
        if (DustIcon.getLevel(dustFigure) == -1) { // 현재 미세 먼지 정보가 없을 경우 (If present dust information does not exists)
            return;
        }

        final String filneDust = getString(R.string.fine_dust); // 미세 먼지 (Fine dust)
        final String dustUnit = getString(R.string.dust_unit); // 미세 먼지 단위 (Dust unit)
        final String presentDustMessage = DustIcon.getLevelName(this, dustFigure); // 현재 미세 먼지 등급 이름 (Present dust level name)

        final int notificationId = getNotificationId(); // 알림 ID (Notification ID)

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setContentTitle(FavoriteUtils.getName(this, getFavoriteId(), false)); // 장소 이름 (Name of place)
        // The figure and unit are joined with no space. For figure "45", the text reads "<fine
        // dust> 45<unit> <level name>".
        builder.setContentText(filneDust + " " + dustFigure + dustUnit + " " + presentDustMessage);

        // The notification ID is reused as the request code, so each favorite keeps its own
        // PendingIntent.
        builder.setContentIntent(CommonUtils.getMainActivityPendingIntent(this, notificationId, getFavoriteId(), 1)); //  미세 먼지 화면으로 이동하도록 PendingIntent 지정 (Specifies the PendingIntent to move to the fine dust screen)

        // The level is shown by the large icon on N and above, by the accent color on Lollipop,
        // and by the small icon itself on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7.0 Nougat 이상 (>= Android 7.0 Nougat)
            builder.setSmallIcon(R.drawable.notification_icon_dust);
            builder.setColor(ResourcesCompat.getColor(getResources(), R.color.app_icon_represented, null)); // 대표 아이콘 색상 (Representative icon color)
            builder.setLargeIcon(CommonUtils.getBitmapFromShapeDrawable(this, DustIcon.getNotificationIconResId(dustFigure))); // 큰 아이콘 (Large icon)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Android 5.0 Lollipop 이상 (>= Android 5.0 Lollipop)
            builder.setSmallIcon(R.drawable.notification_icon_dust);
            builder.setColor(DustIcon.getNotificationColor(this, dustFigure)); // 미세 먼지 등급별 색상 (Color by dust level)
        } else {
            builder.setSmallIcon(DustIcon.getNotificationIconResId(dustFigure)); // 미세 먼지 등급별 아이콘 (Icon by dust level)
        }

        // tickerText, flags and defaults are Notification fields, so they are set after build().
        Notification notification = builder.build();
        notification.tickerText = "<" + FavoriteUtils.getName(this, getFavoriteId(), false) + "> " + getString(R.string.dust_alarm); // 상태바 알림 메시지 (Status bar notification message)
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 클릭 시 자동 삭제 (Cancel automatically when clicked)

        // Vibration is added only outside silent mode; the notification is posted either way.
        if (!CommonUtils.isSilentMode(this)) { // 무음 모드가 아닐 경우 (If not in silent mode)
            notification.defaults |= Notification.DEFAULT_VIBRATE; // 진동 (Default vibration)
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Each favorite has a fixed ID, so a new alarm replaces that favorite's previous
        // notification instead of stacking.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * 진행 여부 판단
     *
     * Evaluation proceeds
     * @return <code>true</code> - 진행 (Progress)
     *          , <code>false</code> - 진행 불가 (Prohibited)
     */
    private boolean isContinue(String dustFigure, int dustLevelForNofitication) {
        // Threshold 0 passes every level, 1 blocks level 0, 2 blocks 0 and 1, and 3 blocks 0 to 2.
        // Any other threshold stays false, so nothing is posted. Example: threshold 2 with level 1
        // gives false, with level 3 gives true.
        boolean isContinue = false;
        int degustLevel = DustIcon.getLevel(dustFigure);

        // 현재 등급이 알림 최소 등급 이상일 때만 진행 (Proceed only when the present level reaches the minimum level)
        switch (dustLevelForNofitication) {
            case 0:
                isContinue = true;
                break;
            case 1:
                if (degustLevel != 0) {
                    isContinue = true;
                }
                break;
            case 2:
                if (degustLevel != 0 && degustLevel != 1) {
                    isContinue = true;
                }
                break;
            case 3:
                if (degustLevel != 0 && degustLevel != 1 && degustLevel != 2) {
                    isContinue = true;
                }
                break;
        }

        wLog.d(TAG, "isContinue() - continuation: " + isContinue + ", dustFigure: " + dustFigure + ", minLevel: " + dustLevelForNofitication);
        return isContinue;
    }
}
