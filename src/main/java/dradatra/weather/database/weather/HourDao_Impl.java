/*
 * Stores hourly forecasts for each favoriteId in the hour table. Each write binds thirteen columns
 * through the insert adapter, converting the two Calendar fields with __calendarConverter. Every
 * read goes through query, which returns one favorite's rows ordered by time and rebuilds the
 * Calendar fields with UtilsKt.toCalendar. replace first deletes each favorite it contains and
 * then inserts all the given hours in one transaction, so those favorites end up with exactly the
 * new hours while other favorites keep theirs. get reads once, blocking, while getHours returns
 * LiveData that queries again when the hour table changes.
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
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;

import dradatra.library.tools.UtilsKt;
import dradatra.weather.database.CalendarConverter;

public final class HourDao_Impl {
    /**
     * A single converter for this DAO, used only when binding announced_time and time for an
     * insert.
     */
    public final CalendarConverter __calendarConverter = new CalendarConverter();
    public final RoomDatabase __db;
    public final EntityInsertAdapter<Hour> __insertAdapterOfHour;

    public HourDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfHour = new EntityInsertAdapter<Hour>() {
            @Override
            protected String createQuery() {
                // With nullif, an id of 0 is written as NULL. OR REPLACE makes a row that clashes
                // on a unique key replace the stored one rather than fail.
                return "INSERT OR REPLACE INTO `hour` (`id`,`favorite_id`,`announced_time`,`time`,`state`,`weather_conditions`,`temperature`,`rainfall_probability`,`rainfall`,`snowfall`,`humidity`,`wind_speed`,`wind_direction`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, Hour entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getFavoriteId());
                // Binding goes through the converter, while query reads these columns back with
                // UtilsKt.toCalendar.
                statement.bindLong(3, __calendarConverter.fromCalendar(entity.getAnnouncedTime()));
                statement.bindLong(4, __calendarConverter.fromCalendar(entity.getTime()));
                statement.bindText(5, entity.getState());
                statement.bindLong(6, entity.getWeatherConditions());
                // Float fields are bound as doubles and int fields as longs, and query casts them
                // back to float and int.
                statement.bindDouble(7, entity.getTemperature());
                statement.bindLong(8, entity.getRainfallProbability());
                statement.bindDouble(9, entity.getRainfall());
                statement.bindDouble(10, entity.getSnowfall());
                statement.bindLong(11, entity.getHumidity());
                statement.bindDouble(12, entity.getWindSpeed());
                statement.bindText(13, entity.getWindDirection());
            }
        };
    }

    /**
     * The hours of one favoriteId in time order, unlike DustDao_Impl.get, which yields a single
     * Dust.
     */
    public final List<Hour> get(int favoriteId) {
        // Runs read-only and outside a transaction; a favoriteId with no rows gives an empty list.
        return DBUtil.performBlocking(__db, true, false, _connection -> query(_connection, favoriteId));
    }

    public final LiveData<List<Hour>> getHours(int favoriteId) {
        // The LiveData watches the whole hour table, so a write for any favorite makes it query
        // again, not only a write for this favoriteId.
        return __db.getInvalidationTracker().createLiveData(new String[]{"hour"}, false, _connection -> query(_connection, favoriteId));
    }

    /**
     * Deletes the hours of each distinct favoriteId in the list, then inserts every hour, in one
     * transaction.
     */
    public final void replace(final List<Hour> hours) {
        DBUtil.performBlocking(__db, false, true, _connection -> {
            HashSet<Integer> favoriteIds = new HashSet<>();
            for (Hour hour : hours) {
                // HashSet.add is false for a repeated id, so hours for favorites [1, 1, 2] delete
                // favorites 1 and 2 once each. An empty list changes nothing.
                if (favoriteIds.add(hour.getFavoriteId())) {
                    delete(hour.getFavoriteId());
                }
            }

            // Inserting after all the deletes keeps the new hours from being removed by their own
            // favorite's delete.
            DBUtil.performBlocking(__db, false, true, _insertConnection -> {
                __insertAdapterOfHour.insert(_insertConnection, hours);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    public final void delete(int favoriteId) {
        DBUtil.performBlocking(__db, false, true, _connection -> {
            // Removes every hour of the favorite, not a single row.
            SQLiteStatement _stmt = _connection.prepare("DELETE FROM hour WHERE favorite_id = ?");
            try {
                _stmt.bindLong(1, favoriteId);
                _stmt.step();
                return Unit.INSTANCE;
            } finally {
                _stmt.close();
            }
        });
    }

    private static List<Hour> query(SQLiteConnection _connection, int favoriteId) {
        // ORDER BY time is what gives get and getHours their time order.
        SQLiteStatement _stmt = _connection.prepare("SELECT * FROM hour WHERE favorite_id = ? ORDER BY time");
        try {
            _stmt.bindLong(1, favoriteId);
            // A column absent from the result makes getColumnIndexOrThrow throw before any row is
            // read.
            int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _columnIndexOfFavoriteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "favorite_id");
            int _columnIndexOfAnnouncedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "announced_time");
            int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
            int _columnIndexOfState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "state");
            int _columnIndexOfWeatherConditions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "weather_conditions");
            int _columnIndexOfTemperature = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperature");
            int _columnIndexOfRainfallProbability = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rainfall_probability");
            int _columnIndexOfRainfall = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rainfall");
            int _columnIndexOfSnowfall = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "snowfall");
            int _columnIndexOfHumidity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "humidity");
            int _columnIndexOfWindSpeed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "wind_speed");
            int _columnIndexOfWindDirection = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "wind_direction");
            List<Hour> _result = new ArrayList<>();
            while (_stmt.step()) {
                _result.add(new Hour((int) _stmt.getLong(_columnIndexOfId), (int) _stmt.getLong(_columnIndexOfFavoriteId),
                        UtilsKt.toCalendar(_stmt.getLong(_columnIndexOfAnnouncedTime)), UtilsKt.toCalendar(_stmt.getLong(_columnIndexOfTime)),
                        _stmt.getText(_columnIndexOfState), (int) _stmt.getLong(_columnIndexOfWeatherConditions),
                        (float) _stmt.getDouble(_columnIndexOfTemperature), (int) _stmt.getLong(_columnIndexOfRainfallProbability),
                        (float) _stmt.getDouble(_columnIndexOfRainfall), (float) _stmt.getDouble(_columnIndexOfSnowfall),
                        (int) _stmt.getLong(_columnIndexOfHumidity), (float) _stmt.getDouble(_columnIndexOfWindSpeed),
                        _stmt.getText(_columnIndexOfWindDirection)));
            }
            return _result;
        } finally {
            _stmt.close();
        }
    }
}
