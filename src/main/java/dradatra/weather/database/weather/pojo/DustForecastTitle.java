/*
 * Immutable list item that carries one title string and reports view type 2 through ItemViewable,
 * with equality and hashing based on the title text.
 */
package dradatra.weather.database.weather.pojo;

import dradatra.library.base.ItemViewable;

public final class DustForecastTitle implements ItemViewable {
    public final String title;

    public DustForecastTitle(String title) {
        this.title = title;
    }

    @Override
    public final int getItemViewType() {
        // Returns the same tag for every instance, whatever the title is.
        return 2;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof DustForecastTitle) {
                DustForecastTitle title = (DustForecastTitle) o;
                // A null title throws NullPointerException here and in hashCode, so the title must
                // be non-null.
                if (this.title.equals(title.title)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return title.hashCode();
    }

    @Override
    public final String toString() {
        return "DustForecastTitle(title=" + title + ")";
    }
}
