/*
 * Supplies the visible positions and item left edges that StickyHeader reads.
 */
package dradatra.weather.activity.main.tools;

public interface StickyHeaderCompute {
   int findFirstVisibleItemPosition();

   int findLastVisibleItemPosition();

   int getItemViewLeft(int position);
}
