/*
 * Row model made of a title, a boolean flag and a list of string–integer pairs. It reports view
 * type 1 and is compared and hashed field by field.
 */
package dradatra.weather.database.weather.pojo;

import java.util.List;

import dradatra.library.base.ItemViewable;

public final class PollenState implements ItemViewable {
    private static final int VIEW_TYPE = 1;
    public final String title;
    public final boolean isValidDays;
    /**
     * Uses kotlin.Pair from Java. List equality relies on Pair.equals, which compares both
     * components.
     */
    public final List<kotlin.Pair<String, Integer>> states;

    public PollenState(String title, boolean isValidDays, List<kotlin.Pair<String, Integer>> states) {
        this.title = title;
        this.isValidDays = isValidDays;
        this.states = states;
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
        if (!(o instanceof PollenState)) {
            return false;
        }

        PollenState that = (PollenState) o;

        return title.equals(that.title) &&
               isValidDays == that.isValidDays &&
               states.equals(that.states);
    }


    @Override
    public int hashCode() {
        // A 31-multiplier mix over the same three fields that equals checks. For example, title
        // hash 5, true (1231) and states hash 0 give (5*31+1231)*31+0 = 42966.
        int result = title.hashCode();
        result = 31 * result + Boolean.hashCode(isValidDays);
        result = 31 * result + states.hashCode();
        return result;
    }


    @Override
    public String toString() {
        return "PollenState(title=" + title + ", isValidDays=" + isValidDays + ", states=" + states + ')';
    }
}
