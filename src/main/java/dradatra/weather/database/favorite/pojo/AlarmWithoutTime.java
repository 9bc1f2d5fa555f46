/*
 * Mutable record of an alarm that carries its ids, type and enabled flag but no time, built either
 * from an Alarm or from a favoriteId and an alarmType; it keeps Object's identity equality.
 */
package dradatra.weather.database.favorite.pojo;

import dradatra.library.base.ItemViewable;
import dradatra.weather.database.favorite.Alarm;

public final class AlarmWithoutTime implements ItemViewable {

    public int id;
    public final int favoriteId;
    public final int alarmType;
    public boolean enabled;

    /**
     * Starts at -1 under both constructors, while name starts at 0.
     */
    public int guide = -1;

    public int name;

    public AlarmWithoutTime(Alarm alarm) {
        id = alarm.getId();
        favoriteId = alarm.getFavoriteId();
        alarmType = alarm.getAlarmType();
        enabled = alarm.getEnabled();
    }

    /**
     * Leaves id at 0 and enabled false.
     */
    public AlarmWithoutTime(int favoriteId, int alarmType) {
        this.favoriteId = favoriteId;
        this.alarmType = alarmType;
    }

    @Override
    public final int getItemViewType() {
        return 5;
    }
}
