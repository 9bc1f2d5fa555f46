/*
 * Holds one alarm setup: a master enabled flag plus five slots, each with its own enabled flag and
 * Calendar. Each Calendar starts cleared.
 */
package dradatra.weather.base.alarm;

import java.util.Calendar;

public class BaseAlarmData {

    public boolean enabled;
    public final boolean enabledList[] = new boolean[5];
    public Calendar timeList[] = new Calendar[5];

    protected BaseAlarmData() {
        for (int i = 0; i < 5; i++) {
            // Every slot gets its own Calendar; after clear() it formats and reads as hour 0,
            // minute 0.
            timeList[i] = Calendar.getInstance();
            timeList[i].clear();
        }
    }
}
