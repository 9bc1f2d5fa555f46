/*
 * Row model holding a list of day labels. It reports view type 0, and its equality, hash and text
 * output all come from that list.
 */
package dradatra.weather.database.weather.pojo;

import java.util.List;

import dradatra.library.base.ItemViewable;

public final class PollenDay implements ItemViewable {
    private static final int VIEW_TYPE = 0;
    public final List<String> days;

    public PollenDay(List<String> days) {
        // The list is stored as passed, so later edits to it by the caller change what equals and
        // hashCode return.
        this.days = days;
    }


    @Override
    public int getItemViewType() {
        return VIEW_TYPE;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PollenDay)) {
            return false;
        }

        PollenDay that = (PollenDay) o;

        return days.equals(that.days);
    }


    @Override
    public int hashCode() {
        return days.hashCode();
    }


    @Override
    public String toString() {
        return "PollenDay(days=" + days + ')';
    }
}
