package dradatra.library.base;

import androidx.appcompat.widget.SearchView;

/**
 * A search box listener that handles nothing unless it overrides a method.
 */
public interface OnQueryTextListener extends SearchView.OnQueryTextListener {
    @Override
    default boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    default boolean onQueryTextChange(String newText) {
        return false;
    }
}
