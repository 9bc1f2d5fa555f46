/*
 * Binds the alarm service to favorite 2 and the second NotificationId.ALARM entry through
 * AbsAlarmService's two abstract hooks.
 */
package dradatra.weather.alarm.service;

import dradatra.weather.alarm.AbsAlarmService;
import dradatra.weather.data.constant.NotificationId;

public class AlarmService2 extends AbsAlarmService {

    @Override
    protected int getFavoriteId() {
        return 2;
    }

    @Override
    protected int getNotificationId() {
        return NotificationId.ALARM[1];
    }
}
