/*
 * Binds the alarm service to favorite 4 and the fourth NotificationId.ALARM entry through
 * AbsAlarmService's two abstract hooks.
 */
package dradatra.weather.alarm.service;

import dradatra.weather.alarm.AbsAlarmService;
import dradatra.weather.data.constant.NotificationId;

public class AlarmService4 extends AbsAlarmService {

    @Override
    protected int getFavoriteId() {
        return 4;
    }

    @Override
    protected int getNotificationId() {
        return NotificationId.ALARM[3];
    }
}
