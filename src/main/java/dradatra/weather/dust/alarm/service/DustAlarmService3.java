package dradatra.weather.dust.alarm.service;

import dradatra.weather.data.constant.NotificationId;
import dradatra.weather.dust.alarm.AbsDustAlarmService;

/**
 * 세번째 미세 먼지 알림 서비스. (Third dust notification service)
 */
public class DustAlarmService3 extends AbsDustAlarmService {

    @Override
    protected int getFavoriteId() {
        // Must match case 3 in DustAlarmRegister. Index 2 below pairs with favorite 3.
        return 3;
    }

    @Override
    protected int getNotificationId() {
        return NotificationId.DUST_ALARM[2];
    }
}
