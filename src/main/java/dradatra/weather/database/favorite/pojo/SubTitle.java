/*
 * Immutable wrapper of one int, text, equal to another SubTitle holding the same int; it hashes to
 * that int and has item view type 0.
 */
package dradatra.weather.database.favorite.pojo;

import dradatra.library.base.ItemViewable;

public final class SubTitle implements ItemViewable {
    public final int text;

    public SubTitle(int text) {
        this.text = text;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SubTitle)) {
            return false;
        }
        SubTitle title = (SubTitle) o;
        return text == title.text;
    }

    @Override
    public final int getItemViewType() {
        return 0;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the int itself, so text 7 hashes to 7.
        return Integer.hashCode(text);
    }

    @Override
    public final String toString() {
        return "SubTitle(text=" + text + ")";
    }
}
