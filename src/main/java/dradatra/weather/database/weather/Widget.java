/*
 * Mutable row holder that ties a stored id to a favorite, an app widget id and a widget size; only
 * id is fixed at construction, and equality and hash cover all four ints.
 */
package dradatra.weather.database.weather;

public final class Widget {
    public final int id;
    public int favoriteId; // favorite의 id
    public int appWidgetId; // 위젯의 appWidgetId
    public int widgetSize; // 위젯의 크기

    public Widget(int id, int favoriteId, int appWidgetId, int widgetSize) {
        this.id = id;
        this.favoriteId = favoriteId;
        this.appWidgetId = appWidgetId;
        this.widgetSize = widgetSize;
    }

    /**
     * Sets every field to zero; an id of 0 is what the widget insert turns into NULL.
     */
    public Widget() {
        this(0, 0, 0, 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Widget)) return false;
        Widget that = (Widget) o;
        if (id != that.id) return false;
        if (favoriteId != that.favoriteId) return false;
        if (appWidgetId != that.appWidgetId) return false;
        return widgetSize == that.widgetSize;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, the same four fields that
        // equals compares, so equal widgets hash alike.
        int result = Integer.hashCode(id);
        result = 31 * result + Integer.hashCode(favoriteId);
        result = 31 * result + Integer.hashCode(appWidgetId);
        result = 31 * result + Integer.hashCode(widgetSize);
        return result;
    }

    @Override
    public String toString() {
        return "id: " + id +
                ", favoriteId: " + favoriteId +
                ", appWidgetId: " + appWidgetId +
                ", widgetSize: " + widgetSize;
    }

}
