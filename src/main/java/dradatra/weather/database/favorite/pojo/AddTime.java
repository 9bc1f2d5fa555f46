/*
 * Immutable value holding a favoriteId, an alarmType and an option, with a field-wise equals and a
 * matching hashCode, so two instances with the same three ints compare equal; its item view type
 * is fixed at 3.
 */
package dradatra.weather.database.favorite.pojo;

import dradatra.library.base.ItemViewable;

public final class AddTime implements ItemViewable {

    public final int favoriteId;
    public final int alarmType;
    public final int option;

    public AddTime(int favoriteId, int alarmType, int option) {
        this.favoriteId = favoriteId;
        this.alarmType = alarmType;
        this.option = option;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AddTime)) {
            return false;
        }
        AddTime time = (AddTime) o;
        return favoriteId == time.favoriteId && alarmType == time.alarmType && option == time.option;
    }

    @Override
    public final int getItemViewType() {
        return 3;
    }

    @Override
    public final int hashCode() {
        // Combines the fields by multiplying by 31 and adding: favoriteId 1, alarmType 2 and
        // option 3 give 31, then (2 + 31) * 31 = 1023, then 1026.
        int result = Integer.hashCode(favoriteId) * 31;
        result = (Integer.hashCode(alarmType) + result) * 31;
        return Integer.hashCode(option) + result;
    }

    @Override
    public final String toString() {
        return "AddTime(favoriteId=" + favoriteId + ", alarmType=" + alarmType + ", option=" + option + ")";
    }
}
