package dradatra.weather.dust.alarm;

import dradatra.weather.base.alarm.BaseAlarmData;
import dradatra.weather.data.constant.DustLevel;

/**
 * 미세 먼지 알람 정보
 *
 * Dust alarm data
 */
public class DustAlarmData extends BaseAlarmData {
    /**
     * Minimum level that triggers the notification. Only 0 to 3 are handled; any other value
     * suppresses it.
     */
    @DustLevel public int level;
}
