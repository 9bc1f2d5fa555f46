/*
 * Binds the alarm service to favorite 3 and the third NotificationId.ALARM entry through
 * AbsAlarmService's two abstract hooks.
 */
package dradatra.weather.alarm.service;

import dradatra.weather.alarm.AbsAlarmService;
import dradatra.weather.data.constant.NotificationId;

public class AlarmService3 extends AbsAlarmService {

    @Override
    protected int getFavoriteId() {
        return 3;
    }

    @Override
    protected int getNotificationId() {
        return NotificationId.ALARM[2];
    }
}
