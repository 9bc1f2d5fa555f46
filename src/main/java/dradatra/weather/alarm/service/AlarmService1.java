/*
 * Binds the alarm service to favorite 1 and the first NotificationId.ALARM entry through
 * AbsAlarmService's two abstract hooks.
 */
package dradatra.weather.alarm.service;

import dradatra.weather.alarm.AbsAlarmService;
import dradatra.weather.data.constant.NotificationId;

public class AlarmService1 extends AbsAlarmService {

    @Override
    protected int getFavoriteId() {
        return 1;
    }

    @Override
    protected int getNotificationId() {
        return NotificationId.ALARM[0];
    }
}
