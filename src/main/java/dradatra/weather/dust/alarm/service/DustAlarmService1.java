package dradatra.weather.dust.alarm.service;

import dradatra.weather.data.constant.NotificationId;
import dradatra.weather.dust.alarm.AbsDustAlarmService;

/**
 * 첫번째 미세 먼지 알림 서비스. (First dust notification service)
 */
public class DustAlarmService1 extends AbsDustAlarmService {

    @Override
    protected int getFavoriteId() {
        // Must match case 1 in DustAlarmRegister. Index 0 below pairs with favorite 1.
        return 1;
    }

    @Override
    protected int getNotificationId() {
        return NotificationId.DUST_ALARM[0];
    }
}
