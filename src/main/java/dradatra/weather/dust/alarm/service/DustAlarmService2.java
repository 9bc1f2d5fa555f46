package dradatra.weather.dust.alarm.service;

import dradatra.weather.data.constant.NotificationId;
import dradatra.weather.dust.alarm.AbsDustAlarmService;

/**
 * 두번째 미세 먼지 알림 서비스. (Second dust notification service)
 */
public class DustAlarmService2 extends AbsDustAlarmService {

    @Override
    protected int getFavoriteId() {
        // Must match case 2 in DustAlarmRegister. Index 1 below pairs with favorite 2.
        return 2;
    }

    @Override
    protected int getNotificationId() {
        return NotificationId.DUST_ALARM[1];
    }
}
