package dradatra.weather.database.weather;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WidgetUpdateFavoriteAction implements Function1 {
    public final int favoriteId;
    public final int appWidgetId;

    public WidgetUpdateFavoriteAction(int favoriteId, int appWidgetId) {
        this.favoriteId = favoriteId;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final Object invoke(Object obj) {
        final int favoriteId = this.favoriteId;
        final int appWidgetId = this.appWidgetId;
        SQLiteConnection conn = (SQLiteConnection) obj;
        // Sets favorite_id on every row with this app_widget_id; when no row matches, the
        // statement changes nothing.
        SQLiteStatement psWidgetUpdateFavoriteAction = conn.prepare("UPDATE widget SET favorite_id = ? WHERE app_widget_id = ?");
        try {
            psWidgetUpdateFavoriteAction.bindLong(1, (long) favoriteId);
            psWidgetUpdateFavoriteAction.bindLong(2, (long) appWidgetId);
            psWidgetUpdateFavoriteAction.step();
            return Unit.INSTANCE;
        } finally {
            // Closes the statement even when binding or step() throws.
            psWidgetUpdateFavoriteAction.close();
        }
    }

}
