package dradatra.weather.dust.alarm.service;

import dradatra.weather.data.constant.NotificationId;
import dradatra.weather.dust.alarm.AbsDustAlarmService;

/**
 * 다섯번째 미세 먼지 알림 서비스. (Fifth dust notification service)
 */
public class DustAlarmService5 extends AbsDustAlarmService {

    @Override
    protected int getFavoriteId() {
        // Must match case 5 in DustAlarmRegister. Index 4 below pairs with favorite 5.
        return 5;
    }

    @Override
    protected int getNotificationId() {
        return NotificationId.DUST_ALARM[4];
    }
}
