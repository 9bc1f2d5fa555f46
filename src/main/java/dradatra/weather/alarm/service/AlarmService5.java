/*
 * Binds the alarm service to favorite 5 and the fifth NotificationId.ALARM entry through
 * AbsAlarmService's two abstract hooks.
 */
package dradatra.weather.alarm.service;

import dradatra.weather.alarm.AbsAlarmService;
import dradatra.weather.data.constant.NotificationId;

public class AlarmService5 extends AbsAlarmService {

    @Override
    protected int getFavoriteId() {
        return 5;
    }

    @Override
    protected int getNotificationId() {
        return NotificationId.ALARM[4];
    }
}
