/*
 * Row model for a button keyed by a single int, reporting view type 0. Two buttons are equal
 * exactly when their typhoonPosition values match.
 */
package dradatra.weather.database.weather.pojo;

import dradatra.library.base.ItemViewable;

public final class WarningButton implements ItemViewable {
    private static final int VIEW_TYPE = 0;
    public final int typhoonPosition;


    public WarningButton(int typhoonPosition) {
        this.typhoonPosition = typhoonPosition;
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
        if (!(o instanceof WarningButton)) {
            return false;
        }

        WarningButton that = (WarningButton) o;

        return typhoonPosition == that.typhoonPosition;
    }


    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so position 3 hashes to 3 and equal positions
        // always hash alike.
        return Integer.hashCode(typhoonPosition);
    }


    @Override
    public String toString() {
        return "WarningButton(typhoonPosition=" + typhoonPosition + ')';
    }
}
