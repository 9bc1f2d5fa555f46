/*
 * Exposes one integer view type for an item that implements it.
 */
package dradatra.library.base;

public interface ItemViewable {
    int getItemViewType();
}
