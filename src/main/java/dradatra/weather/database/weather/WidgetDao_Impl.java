/*
 * Blocking Room access to the widget table, where each row ties an appWidgetId to a favorite and a
 * size. Every read goes through one of two helpers on the connection Room hands out: count takes
 * the first column of the first row, and query maps all rows into Widget objects. Writes run in a
 * transaction and return Unit, except deleteByFavoriteId, which moves rows to favorite 1 and
 * returns the changed-row count.
 */
package dradatra.weather.database.weather;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WidgetDao_Impl {
    public final RoomDatabase __db;
    // INSERT OR IGNORE leaves an existing row untouched when the new one clashes with it, and
    // nullif(?, 0) stores an id of 0 as NULL.
    public final EntityInsertAdapter<Widget> __insertAdapterOfWidget = new EntityInsertAdapter<Widget>() {
        @Override
        protected String createQuery() {
            return "INSERT OR IGNORE INTO `widget` (`id`,`favorite_id`,`app_widget_id`,`widget_size`) VALUES (nullif(?, 0),?,?,?)";
        }

        @Override
        protected void bind(SQLiteStatement statement, Widget entity) {
            statement.bindLong(1, entity.id);
            statement.bindLong(2, entity.favoriteId);
            statement.bindLong(3, entity.appWidgetId);
            statement.bindLong(4, entity.widgetSize);
        }
    };

    public WidgetDao_Impl(RoomDatabase database) {
        this.__db = database;
    }

    // Passes true, false where the writes pass false, true; the result comes back as a
    // Number and is narrowed to int.
    public final int getCount() {
        return ((Number) DBUtil.performBlocking(this.__db, true, false, _connection -> {
            return count(_connection, "SELECT COUNT(id) FROM widget");
        })).intValue();
    }

    public final int getSize() {
        // Goes through count, so it returns widget_size of the first row SQLite yields, or 0 when
        // the table is empty; the boxed Integer is unboxed on return.
        return DBUtil.performBlocking(__db, true, false, _connection -> count(_connection, "SELECT widget_size FROM widget"));
    }

    public final int getWidgetCount(int favoriteId) {
        // favoriteId fills the single ? through the varargs of count.
        return DBUtil.performBlocking(__db, true, false, _connection -> count(_connection, "SELECT COUNT(id) FROM widget WHERE favorite_id = ?", favoriteId));
    }

    public final List<Widget> getAll() {
        return DBUtil.performBlocking(__db, true, false, _connection -> query(_connection, "SELECT * FROM widget"));
    }

    public final Widget get(int appWidgetId) {
        return DBUtil.performBlocking(__db, true, false, _connection -> {
            List<Widget> widgets = query(_connection, "SELECT * FROM widget WHERE app_widget_id = ?", appWidgetId);
            // Returns the first matching row or null; any further rows with the same appWidgetId
            // are dropped.
            return widgets.isEmpty() ? null : widgets.get(0);
        });
    }

    public final List<Widget> getByFavoriteId(int favoriteId) {
        return DBUtil.performBlocking(__db, true, false, _connection -> query(_connection, "SELECT * FROM widget WHERE favorite_id = ?", favoriteId));
    }

    public final void insert(final Widget widget) {
        DBUtil.performBlocking(__db, false, true, _connection -> {
            // Under INSERT OR IGNORE a clash is skipped without error, so this can return with
            // nothing written.
            __insertAdapterOfWidget.insert(_connection, widget);
            return Unit.INSTANCE;
        });
    }

    public final void updateFavoriteId(final int appWidgetId, final int favoriteId) {
        DBUtil.performBlocking(__db, false, true, conn -> {
            SQLiteStatement psWidgetUpdateFavoriteAction = conn.prepare("UPDATE widget SET favorite_id = ? WHERE app_widget_id = ?");
            try {
                // Binding follows the order of the ?s: favoriteId is the new value and appWidgetId
                // selects the row, so swapping them would update the wrong widgets.
                psWidgetUpdateFavoriteAction.bindLong(1, (long) favoriteId);
                psWidgetUpdateFavoriteAction.bindLong(2, (long) appWidgetId);
                psWidgetUpdateFavoriteAction.step();
                return Unit.INSTANCE;
            } finally {
                psWidgetUpdateFavoriteAction.close();
            }
        });
    }

    public final void delete(final int appWidgetId) {
        DBUtil.performBlocking(__db, false, true, _connection -> {
            // An appWidgetId with no matching row deletes nothing and raises no error.
            final SQLiteStatement _stmt = _connection.prepare("DELETE FROM widget WHERE app_widget_id = ?");
            try {
                _stmt.bindLong(1, appWidgetId);
                _stmt.step();
                return Unit.INSTANCE;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Moves the favorite's widgets to favorite 1 and returns how many were moved.
     */
    public final int deleteByFavoriteId(int i14) {
        return DBUtil.performBlocking(__db, false, true, sQLiteConnection11 -> {
            SQLiteStatement prepare11 = sQLiteConnection11.prepare("UPDATE widget SET favorite_id = 1 WHERE favorite_id = ?");
            try {
                prepare11.bindLong(1, i14);
                prepare11.step();
                // Read on the same connection right after step, inside the same transaction.
                return Integer.valueOf(SQLiteConnectionUtil.getTotalChangedRows(sQLiteConnection11));
            } finally {
                prepare11.close();
            }
        });
    }

    /**
     * The first column of the first row as an int, or 0 with no row.
     */
    private static int count(SQLiteConnection _connection, String _sql, int... args) {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            // Each int in args binds to the ? at position i + 1, since SQLite parameters count
            // from 1; with no args nothing is bound.
            for (int i = 0; i < args.length; i++) {
                _stmt.bindLong(i + 1, args[i]);
            }
            // Steps to the first row only and narrows the long to int, so a COUNT of 3 gives 3; an
            // empty result gives 0.
            return _stmt.step() ? (int) _stmt.getLong(0) : 0;
        } finally {
            _stmt.close();
        }
    }

    private static List<Widget> query(SQLiteConnection _connection, String _sql, int... args) {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            for (int i = 0; i < args.length; i++) {
                _stmt.bindLong(i + 1, args[i]);
            }
            // Column indices are resolved by name once, so SELECT * works whatever the column
            // order; a missing column throws.
            final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            final int _columnIndexOfFavoriteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "favorite_id");
            final int _columnIndexOfAppWidgetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "app_widget_id");
            final int _columnIndexOfWidgetSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "widget_size");
            final List<Widget> _result = new ArrayList<>();
            // Each stepped row becomes a new Widget; no match yields an empty list, never null.
            while (_stmt.step()) {
                _result.add(new Widget((int) _stmt.getLong(_columnIndexOfId), (int) _stmt.getLong(_columnIndexOfFavoriteId),
                        (int) _stmt.getLong(_columnIndexOfAppWidgetId), (int) _stmt.getLong(_columnIndexOfWidgetSize)));
            }
            return _result;
        } finally {
            _stmt.close();
        }
    }
}
