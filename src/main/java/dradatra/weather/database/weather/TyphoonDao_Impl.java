/*
 * Reads and writes typhoon rows through Room. replace empties the table and writes the new list
 * inside one write transaction, using the insert adapter built in the constructor. getAll and
 * getTyphoons return LiveData that reruns the shared query helper whenever the typhoon table
 * changes. The adapter's column list, its bind indices and the query helper all map the same ten
 * columns, so a column change has to be made in all three together.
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
import java.util.List;

import kotlin.Unit;

import dradatra.library.tools.UtilsKt;
import dradatra.weather.database.CalendarConverter;

public final class TyphoonDao_Impl {

    public final RoomDatabase __db;
    /**
     * Turns the announced Calendar into the long stored in announced_time on write; reads turn
     * that long back with UtilsKt.toCalendar instead.
     */
    public final CalendarConverter __calendarConverter = new CalendarConverter();
    public final EntityInsertAdapter<Typhoon> __insertAdapterOfTyphoon;

    public TyphoonDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        __insertAdapterOfTyphoon = new EntityInsertAdapter<Typhoon>() {
            @Override
            protected String createQuery() {
                // nullif turns an id of 0 into NULL, so a new Typhoon with id 0 gets the next
                // autoincrement id, while a nonzero id such as 7 makes OR REPLACE overwrite row 7.
                return "INSERT OR REPLACE INTO `typhoon` (`id`,`order`,`name`,`announced_time`,`time`,`intensity`,`pressure`,`wind_speed`,`movement_speed`,`information`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, Typhoon entity) {
                // Indices 1 to 10 follow the column order in createQuery.
                statement.bindLong(1, entity.getId());
                statement.bindText(2, entity.getOrder());
                statement.bindText(3, entity.getName());
                statement.bindLong(4, __calendarConverter.fromCalendar(entity.getAnnouncedTime()));
                statement.bindText(5, entity.getTime());
                statement.bindText(6, entity.getIntensity());
                statement.bindLong(7, entity.getPressure());
                statement.bindLong(8, entity.getWindSpeed());
                statement.bindLong(9, entity.getMovementSpeed());
                statement.bindText(10, entity.getInformation());
            }
        };
    }

    /**
     * Empties the table, then inserts the items, in one transaction.
     */
    public final void replace(final List<Typhoon> items) {
        // Read-only false and in-transaction true: the delete and insert blocks run nested in this
        // write transaction, so a failing insert also rolls back the delete.
        DBUtil.performBlocking(__db, false, true, connection -> {
            DBUtil.performBlocking(__db, false, true, _connection -> {
                final SQLiteStatement _stmt = _connection.prepare("DELETE FROM typhoon");
                try {
                    _stmt.step();
                } finally {
                    _stmt.close();
                }
                return Unit.INSTANCE;
            });
            // The insert runs only after the delete returns; items goes to the adapter as given,
            // so an empty list still reaches it.
            DBUtil.performBlocking(__db, false, true, _connection -> {
                __insertAdapterOfTyphoon.insert(_connection, items);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    public final LiveData<List<Typhoon>> getAll() {
        // GROUP BY `order` returns one row per distinct order value, with the other columns taken
        // by SQLite from one row of that group, so only one typhoon per order value comes back.
        return __db.getInvalidationTracker().createLiveData(new String[]{"typhoon"}, false, _connection -> query(_connection, "SELECT * FROM typhoon GROUP BY `order` ORDER BY `order`"));
    }

    public final LiveData<List<Typhoon>> getTyphoons() {
        // order is a TEXT column, so rows sort as text: "10" comes before "2".
        return __db.getInvalidationTracker().createLiveData(new String[]{"typhoon"}, false, _connection -> query(_connection, "SELECT * FROM typhoon ORDER BY `order`"));
    }

    /**
     * Runs the given SELECT on the connection the LiveData source supplies and maps each row to a
     * Typhoon; an empty table gives an empty list, not null.
     */
    private static List<Typhoon> query(SQLiteConnection _connection, String _sql) {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            // Indices are found by name, so the column order of SELECT * does not matter, and a
            // missing column throws instead of reading the wrong field.
            final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            final int _columnIndexOfOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "order");
            final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
            final int _columnIndexOfAnnouncedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "announced_time");
            final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
            final int _columnIndexOfIntensity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "intensity");
            final int _columnIndexOfPressure = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pressure");
            final int _columnIndexOfWindSpeed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "wind_speed");
            final int _columnIndexOfMovementSpeed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "movement_speed");
            final int _columnIndexOfInformation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "information");
            final List<Typhoon> _result = new ArrayList<>();
            while (_stmt.step()) {
                // id, pressure, wind speed and movement speed are read as long and cast to int,
                // which keeps only the low 32 bits of a larger stored value.
                _result.add(new Typhoon((int) _stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfOrder),
                        _stmt.getText(_columnIndexOfName), UtilsKt.toCalendar(_stmt.getLong(_columnIndexOfAnnouncedTime)),
                        _stmt.getText(_columnIndexOfTime), _stmt.getText(_columnIndexOfIntensity),
                        (int) _stmt.getLong(_columnIndexOfPressure), (int) _stmt.getLong(_columnIndexOfWindSpeed),
                        (int) _stmt.getLong(_columnIndexOfMovementSpeed), _stmt.getText(_columnIndexOfInformation)));
            }
            return _result;
        } finally {
            // Closed in finally so the statement is released even when a lookup or row read
            // throws.
            _stmt.close();
        }
    }
}
