/*
 * Stores and reads current-weather rows for each favorite in the now table, using Room's blocking
 * connection calls and LiveData. replace clears each listed favorite's rows and then inserts the
 * new list through the shared insert adapter, all inside one outer write transaction. get and
 * getNow both use the private query mapper: get as a single blocking read, and getNow as LiveData
 * that runs the query again whenever the now table changes. On the write side the
 * CalendarConverter field turns Calendars into longs. On the read side UtilsKt.toCalendar turns
 * the longs back.
 */
package dradatra.weather.database.weather;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;

import dradatra.library.tools.UtilsKt;
import dradatra.weather.database.CalendarConverter;
import dradatra.weather.database.weather.pojo.WeatherBackgroundUi;

public final class NowDao_Impl {
    public final RoomDatabase __db;

    public final EntityInsertAdapter<Now> __insertAdapterOfNow;

    /**
     * Used only for writes, where bind turns both Calendar fields into longs.
     */
    public final CalendarConverter __calendarConverter = new CalendarConverter();

    public NowDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        // Created once per DAO; replace reuses this field rather than building its own adapter.
        this.__insertAdapterOfNow = new EntityInsertAdapter<Now>() {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so 0 means no id yet. OR REPLACE makes
                // a row that clashes on a unique key overwrite the old row.
                return "INSERT OR REPLACE INTO `now` (`id`,`favorite_id`,`announced_time`,`updated_time`,`state`,`weather_conditions`,`temperature`,`wind_chill`,`rainfall`,`snowfall`,`humidity`,`wind_speed`,`wind_direction`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, Now entity) {
                // Indexes 1 to 13 must follow the column list in createQuery in the same order.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getFavoriteId());
                statement.bindLong(3, __calendarConverter.fromCalendar(entity.getAnnouncedTime()));
                statement.bindLong(4, __calendarConverter.fromCalendar(entity.getUpdatedTime()));
                statement.bindText(5, entity.getState());
                statement.bindLong(6, entity.getWeatherConditions());
                statement.bindDouble(7, entity.getTemperature());
                statement.bindDouble(8, entity.getWindChill());
                statement.bindDouble(9, entity.getRainfall());
                statement.bindDouble(10, entity.getSnowfall());
                statement.bindLong(11, entity.getHumidity());
                statement.bindDouble(12, entity.getWindSpeed());
                // Only wind_direction is null-checked here; every other value is bound straight
                // from its getter.
                if (entity.getWindDirection() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindText(13, entity.getWindDirection());
                }
            }
        };
    }

    /**
     * Replaces the Now rows of every favorite in nows, in one transaction.
     */
    public final void replace(final List<Now> nows) {
        DBUtil.performBlocking(__db, false, true, _connection -> {
            // Tracks the favorite ids already cleared, so three rows for favorite 5 lead to one
            // delete, not three.
            HashSet<Integer> hashSet = new HashSet<>();
            for (Now now : nows) {
                if (hashSet.add(now.getFavoriteId())) {
                    // Deleting first leaves only the new rows for each listed favorite, even where
                    // the old rows had other ids; favorites not in nows keep their rows.
                    delete(now.getFavoriteId());
                }
            }
            // The insert starts only after every delete has finished, still inside the outer
            // transaction opened above.
            DBUtil.performBlocking(__db, false, true, connection -> {
                __insertAdapterOfNow.insert(connection, nows);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    public final Now get(int favoriteId) {
        // A read-only call that runs outside a transaction; it returns null when the favorite has
        // no row.
        return DBUtil.performBlocking(__db, true, false, _connection -> query(_connection, favoriteId));
    }

    public final LiveData<Now> getNow(int favoriteId) {
        // The false flag means the query runs outside a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"now"}, false, _connection -> query(_connection, favoriteId));
    }

    /**
     * Removes every row for the favorite, and finding no match is not an error. replace also calls
     * it inside its own transaction.
     */
    public final void delete(int favoriteId) {
        DBUtil.performBlocking(__db, false, true, sQLiteConnection3 -> {
            SQLiteStatement prepare3 = sQLiteConnection3.prepare("DELETE FROM now WHERE favorite_id = ?");
            try {
                prepare3.bindLong(1, favoriteId);
                prepare3.step();
                return Unit.INSTANCE;
            } finally {
                prepare3.close();
            }
        });
    }

    public final LiveData<Calendar> getUpdatedTime() {
        return __db.getInvalidationTracker().createLiveData(new String[]{"now"}, false, _connection -> {
            SQLiteStatement _stmt = _connection.prepare("SELECT MAX(updated_time) FROM now");
            try {
                // MAX over an empty table still returns one row holding NULL, so the isNull check
                // makes the result null instead of a Calendar built from 0.
                return _stmt.step() && !_stmt.isNull(0) ? UtilsKt.toCalendar(_stmt.getLong(0)) : null;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Emits null while the favorite has no row.
     */
    public final LiveData<WeatherBackgroundUi> getWeatherConditions(int i2) {
        return __db.getInvalidationTracker().createLiveData(new String[]{"now"}, false, sQLiteConnection2 -> {
            SQLiteStatement prepare2 = sQLiteConnection2.prepare("SELECT favorite_id AS favoriteId, updated_time AS updatedTime, weather_conditions AS weatherConditions FROM now WHERE favorite_id = ?");
            try {
                prepare2.bindLong(1, i2);
                // Columns follow the order of the SELECT list.
                int columnIndexOrThrow14 = 0;
                int columnIndexOrThrow15 = 1;
                int columnIndexOrThrow16 = 2;
                // The constructor takes arguments in a different order from the columns:
                // favoriteId, then weatherConditions (index 2), then updatedTime (index 1).
                return prepare2.step() ? new WeatherBackgroundUi((int) prepare2.getLong(columnIndexOrThrow14), (int) prepare2.getLong(columnIndexOrThrow16), UtilsKt.toCalendar(prepare2.getLong(columnIndexOrThrow15))) : null;
            } finally {
                prepare2.close();
            }
        });
    }

    /**
     * Shared by get and getNow. Columns are looked up by name because SELECT * fixes no order, and
     * getColumnIndexOrThrow fails if a column is absent.
     */
    private static Now query(SQLiteConnection sQLiteConnection4, int i4) {
        SQLiteStatement prepare4 = sQLiteConnection4.prepare("SELECT * FROM now WHERE favorite_id = ?");
        try {
            prepare4.bindLong(1, i4);
            int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(prepare4, "id");
            int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare4, "favorite_id");
            int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare4, "announced_time");
            int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare4, "updated_time");
            int columnIndexOrThrow5 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare4, "state");
            int columnIndexOrThrow6 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare4, "weather_conditions");
            int columnIndexOrThrow7 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare4, "temperature");
            int columnIndexOrThrow8 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare4, "wind_chill");
            int columnIndexOrThrow9 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare4, "rainfall");
            int columnIndexOrThrow10 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare4, "snowfall");
            int columnIndexOrThrow11 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare4, "humidity");
            int columnIndexOrThrow12 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare4, "wind_speed");
            int columnIndexOrThrow13 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare4, "wind_direction");
            // Maps only the first matching row or returns null when there is none, narrowing longs
            // to int and doubles to float as the Now constructor needs.
            return prepare4.step() ? new Now((int) prepare4.getLong(columnIndexOrThrow), (int) prepare4.getLong(columnIndexOrThrow2), UtilsKt.toCalendar(prepare4.getLong(columnIndexOrThrow3)), UtilsKt.toCalendar(prepare4.getLong(columnIndexOrThrow4)), prepare4.getText(columnIndexOrThrow5), (int) prepare4.getLong(columnIndexOrThrow6), (float) prepare4.getDouble(columnIndexOrThrow7), (float) prepare4.getDouble(columnIndexOrThrow8), (float) prepare4.getDouble(columnIndexOrThrow9), (float) prepare4.getDouble(columnIndexOrThrow10), (int) prepare4.getLong(columnIndexOrThrow11), (float) prepare4.getDouble(columnIndexOrThrow12), prepare4.isNull(columnIndexOrThrow13) ? null : prepare4.getText(columnIndexOrThrow13)) : null;
        } finally {
            // The statement is closed whether mapping succeeds or throws.
            prepare4.close();
        }
    }
}
