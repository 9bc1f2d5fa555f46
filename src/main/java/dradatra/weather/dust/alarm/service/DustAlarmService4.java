package dradatra.weather.dust.alarm.service;

import dradatra.weather.data.constant.NotificationId;
import dradatra.weather.dust.alarm.AbsDustAlarmService;

/**
 * 네번째 미세 먼지 알림 서비스. (Fourth dust notification service)
 */
public class DustAlarmService4 extends AbsDustAlarmService {

    @Override
    protected int getFavoriteId() {
        // Must match case 4 in DustAlarmRegister. Index 3 below pairs with favorite 4.
        return 4;
    }

    @Override
    protected int getNotificationId() {
        return NotificationId.DUST_ALARM[3];
    }
}
