/*
 * Row model carrying one announcement time string. It reports view type 1, and equality, hashing
 * and text output all use that string alone.
 */
package dradatra.weather.database.weather.pojo;

import dradatra.library.base.ItemViewable;

public final class DustForecastTopTitle implements ItemViewable {
    private static final int VIEW_TYPE = 1;
    /**
     * Must be non-null, because equals and hashCode call methods on it directly.
     */
    public final String announcedTime;

    public DustForecastTopTitle(String announcedTime) {
        this.announcedTime = announcedTime;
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
        if (!(o instanceof DustForecastTopTitle)) {
            return false;
        }

        DustForecastTopTitle that = (DustForecastTopTitle) o;

        return announcedTime.equals(that.announcedTime);
    }


    @Override
    public int hashCode() {
        // Uses the same single field as equals, so two titles with the same text always hash
        // alike.
        return announcedTime.hashCode();
    }


    @Override
    public String toString() {
        return "DustForecastTopTitle(announcedTime=" + announcedTime + ')';
    }
}
