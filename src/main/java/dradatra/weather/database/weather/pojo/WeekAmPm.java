/*
 * Row model that merges a morning and an afternoon Week into one day. Both states and both
 * condition codes are kept, while the time and both temperatures come from the morning entry. It
 * reports view type 0.
 */
package dradatra.weather.database.weather.pojo;

import java.util.Calendar;

import dradatra.library.base.ItemViewable;
import dradatra.weather.database.weather.Week;

public final class WeekAmPm implements ItemViewable {
    private static final int VIEW_TYPE = 0;
    /**
     * The constructor leaves this null, and it stays writable so a caller can fill in display text
     * afterwards.
     */
    public String uiDate;
    public final Calendar time;
    public final String stateAm;
    public final String statePm;
    public final int weatherConditionsAm;
    public final int weatherConditionsPm;
    public final int temperatureMin;
    public final int temperatureMax;

    public WeekAmPm(Week am, Week pm) {
        //noinspection ConstantConditions
        if (am == null || pm == null) {
            throw new NullPointerException();
        }
        time = am.getTime();
        stateAm = am.getState();
        statePm = pm.getState();
        weatherConditionsAm = am.getWeatherConditions();
        weatherConditionsPm = pm.getWeatherConditions();
        temperatureMin = am.getTemperatureMin();
        temperatureMax = am.getTemperatureMax();
    }

    @Override
    public int getItemViewType() {
        return VIEW_TYPE;
    }
}
