/*
 * Immutable pair of a favoriteId and a dust level, equal to another DustLevel only when both ints
 * match; its item view type is 2.
 */
package dradatra.weather.database.favorite.pojo;

import dradatra.library.base.ItemViewable;

public final class DustLevel implements ItemViewable {

    public final int favoriteId;
    public final int level;

    public DustLevel(int favoriteId, int level) {
        this.favoriteId = favoriteId;
        this.level = level;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DustLevel)) {
            return false;
        }
        DustLevel other = (DustLevel) o;
        // favoriteId is checked first, and a mismatch there returns false without reading level.
        if (favoriteId != other.favoriteId) {
            return false;
        }
        return level == other.level;
    }

    @Override
    public final int getItemViewType() {
        return 2;
    }

    @Override
    public final int hashCode() {
        // favoriteId 4 and level 2 hash to 4 * 31 + 2 = 126, which agrees with equals because it
        // uses the same two fields.
        int result = Integer.hashCode(favoriteId) * 31;
        return Integer.hashCode(level) + result;
    }

    @Override
    public final String toString() {
        return "DustLevel(favoriteId=" + favoriteId + ", level=" + level + ")";
    }
}
