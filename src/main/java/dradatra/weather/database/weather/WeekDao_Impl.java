/*
 * Stores weekly forecast rows for each favorite id through Room. replace clears the rows of each
 * favorite present in the new list and then inserts the list, all in one write transaction. get
 * and getWeeks read one favorite's rows, sorted by time, through the shared query helper: get
 * blocks, while getWeeks returns LiveData that reruns when the week table changes.
 */
package dradatra.weather.database.weather;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;

import dradatra.library.tools.UtilsKt;
import dradatra.weather.database.CalendarConverter;

public final class WeekDao_Impl {

    public final RoomDatabase __db;
    public final CalendarConverter __calendarConverter = new CalendarConverter();
    public final EntityInsertAdapter<Week> __insertAdapterOfWeek;

    public WeekDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        __insertAdapterOfWeek = new EntityInsertAdapter<Week>() {
            @Override
            protected String createQuery() {
                // nullif turns id 0 into NULL so SQLite assigns a new id, while any nonzero id
                // replaces the row that has that id.
                return "INSERT OR REPLACE INTO `week` (`id`,`favorite_id`,`announced_time`,`time`,`state`,`weather_conditions`,`temperature_min`,`temperature_max`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, Week entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getFavoriteId());
                // Both times are stored as longs from the converter, and query sorts by the stored
                // time value.
                statement.bindLong(3, __calendarConverter.fromCalendar(entity.getAnnouncedTime()));
                statement.bindLong(4, __calendarConverter.fromCalendar(entity.getTime()));
                statement.bindText(5, entity.getState());
                statement.bindLong(6, entity.getWeatherConditions());
                statement.bindLong(7, entity.getTemperatureMin());
                statement.bindLong(8, entity.getTemperatureMax());
            }
        };
    }

    /**
     * Blocking read for one favorite id.
     */
    public List<Week> get(int favoriteId) {
        // Read-only and outside a transaction; it blocks the caller until the rows are read.
        return DBUtil.performBlocking(__db, true, false, _connection -> query(_connection, favoriteId));
    }

    public final LiveData<List<Week>> getWeeks(int favoriteId) {
        // Only changes to the week table trigger a rerun, and each rerun queries the favoriteId
        // captured here.
        return __db.getInvalidationTracker().createLiveData(new String[]{"week"}, false, _connection -> query(_connection, favoriteId));
    }

    /**
     * Deletes the weeks of each distinct favorite id, then inserts the items, in one transaction.
     */
    public final void replace(final List<Week> items) {
        // The deletes and the insert join this write transaction, so a failing insert also undoes
        // the deletes.
        DBUtil.performBlocking(__db, false, true, _connection -> {
            // One entry per distinct favorite id
            final HashSet<Integer> favoriteIds = new HashSet<>();
            for (final Week item : items) {
                // add returns false for an id already seen, so each favorite is deleted only once:
                // ids 3, 3, 5 delete favorite 3 and then 5. Favorites absent from items keep their
                // rows, and an empty list deletes nothing.
                if (favoriteIds.add(item.getFavoriteId())) {
                    delete(item.getFavoriteId());
                }
            }

            // The insert has to come after the deletes, or the new rows would be removed along
            // with the old ones.
            DBUtil.performBlocking(__db, false, true, connection -> {
                __insertAdapterOfWeek.insert(connection, items);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Removes every row of one favorite in a write transaction of its own, or inside the caller's
     * transaction when replace calls it.
     */
    public final void delete(int i6) {
        DBUtil.performBlocking(__db, false, true, sQLiteConnection6 -> {
            SQLiteStatement prepare6 = sQLiteConnection6.prepare("DELETE FROM week WHERE favorite_id = ?");
            try {
                prepare6.bindLong(1, i6);
                prepare6.step();
                return Unit.INSTANCE;
            } finally {
                prepare6.close();
            }
        });
    }

    private static List<Week> query(SQLiteConnection sQLiteConnection7, int i7) {
        // Rows come back in ascending stored time; an unknown favorite gives an empty list.
        SQLiteStatement prepare7 = sQLiteConnection7.prepare("SELECT * FROM week WHERE favorite_id = ? ORDER BY time");
        try {
            prepare7.bindLong(1, i7);
            // Indices are found by name, so the column order of SELECT * does not matter, and a
            // missing column throws.
            int columnIndexOrThrow14 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare7, "id");
            int columnIndexOrThrow15 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare7, "favorite_id");
            int columnIndexOrThrow16 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare7, "announced_time");
            int columnIndexOrThrow17 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare7, "time");
            int columnIndexOrThrow18 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare7, "state");
            int columnIndexOrThrow19 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare7, "weather_conditions");
            int columnIndexOrThrow20 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare7, "temperature_min");
            int columnIndexOrThrow21 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare7, "temperature_max");
            ArrayList<Week> arrayList = new ArrayList<>();
            while (prepare7.step()) {
                int i8 = (int) prepare7.getLong(columnIndexOrThrow14);
                int i9 = (int) prepare7.getLong(columnIndexOrThrow15);
                Calendar calendar = UtilsKt.toCalendar(prepare7.getLong(columnIndexOrThrow16));
                Calendar calendar2 = UtilsKt.toCalendar(prepare7.getLong(columnIndexOrThrow17));
                String text = prepare7.getText(columnIndexOrThrow18);
                // Conditions and both temperatures are read as long and cast to int, as are the
                // two ids above.
                arrayList.add(new Week(i8, i9, calendar, calendar2, text, (int) prepare7.getLong(columnIndexOrThrow19), (int) prepare7.getLong(columnIndexOrThrow20), (int) prepare7.getLong(columnIndexOrThrow21)));
            }
            return arrayList;
        } finally {
            // Closed in finally so the statement is released both on success and when a read
            // throws.
            prepare7.close();
        }
    }
}
