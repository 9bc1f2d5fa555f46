/*
 * Plain holder of one widget's size, app widget id and favorite id.
 */
package dradatra.weather.widget;

import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.data.constant.Widget;

public class WidgetData {
    public @Widget.Size int size;
    public int appWidgetId;
    public @FavoriteId int favoriteId;
}
