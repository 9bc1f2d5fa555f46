/*
 * Reads and writes the alarm table through Room: an insert adapter that adds or replaces rows,
 * UPDATE and DELETE statements, and SELECTs that map rows to Alarm through readAlarms. Times go to
 * and from a long column through one CalendarConverter, except in setTime, which writes the
 * Calendar's epoch milliseconds itself. Every blocking call uses DBUtil.performBlocking, while
 * getAll returns LiveData that reruns its query when the alarm table changes. Alarm types 2 and 3
 * are fixed inside getId and getWarningAlarms, while getEnabledAlarmCount, setOption and
 * getEnabledAlarms take the type as an argument.
 */
package dradatra.weather.database.favorite;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dradatra.weather.database.CalendarConverter;
import dradatra.weather.database.favorite.pojo.WarningAlarmInfo;

public final class AlarmDao_Impl {
    public final RoomDatabase __db;
    public final EntityInsertAdapter<Alarm> __insertAdapterOfAlarm;
    /**
     * One converter per DAO, used by the insert binding, readAlarms and getAlarmTime, so all three
     * share one Calendar encoding.
     */
    private final CalendarConverter __calendarConverter = new CalendarConverter();
    public AlarmDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Id 0 lets SQLite assign the key; an alarm with its id set replaces that row.
        this.__insertAdapterOfAlarm = new EntityInsertAdapter<Alarm>() {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `alarm` (`id`,`favorite_id`,`alarm_type`,`option`,`enabled`,`time`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, Alarm entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getFavoriteId());
                statement.bindLong(3, entity.getAlarmType());
                statement.bindLong(4, entity.getOption());
                // Booleans are stored as 1 or 0, and every reader here treats any nonzero value as
                // true.
                statement.bindLong(5, entity.getEnabled() ? 1L : 0L);
                statement.bindLong(6, __calendarConverter.fromCalendar(entity.getTime()));
            }
        };
    }

    /** Whether any alarm is enabled (MainActivity's restored-favorite start). */
    public final boolean hasAlarm() {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT EXISTS (SELECT 1 FROM alarm WHERE enabled = 1)");
            try {
                // EXISTS yields exactly one row holding 0 or 1, so the result is true when at
                // least one alarm of any type or favorite has enabled = 1.
                return _stmt.step() && _stmt.getLong(0) != 0;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Read call: the flags are true, false, the same pattern every read in these DAOs uses.
     * Counts the enabled alarms of one alarm type, as its callers pass.
     */
    public final int getEnabledAlarmCount(int alarmType) {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT COUNT(id) FROM alarm WHERE alarm_type = ? AND enabled = 1");
            try {
                _stmt.bindLong(1, alarmType);
                // COUNT yields one row even with no matches, which gives 0 for a type with no
                // enabled alarms.
                return _stmt.step() ? (int) _stmt.getLong(0) : 0;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Write call: the flags are false, true. Turns one alarm on or off by id and returns the
     * changed row count, which is 0 when no alarm has that id.
     */
    public final int setEnabled(int id, boolean enabled) {
        return DBUtil.performBlocking(this.__db, false, true, connection -> {
            final String sql = "UPDATE alarm SET enabled = ? WHERE id = ?";
            SQLiteStatement statement = connection.prepare(sql);
            try {
                statement.bindLong(1, enabled ? 1L : 0L);
                statement.bindLong(2, id);
                statement.step();
                // SQLite counts each row the UPDATE matched, even when enabled already had that
                // value, so re-enabling an enabled alarm still returns 1.
                return SQLiteConnectionUtil.getTotalChangedRows(connection);
            } finally {
                statement.close();
            }
        });
    }

    /**
     * Sets the option on every alarm of that favorite and type, not just one, and returns how many
     * rows matched, 0 when none did.
     */
    public final int setOption(int favoriteId, int alarmType, int option) {
        return DBUtil.performBlocking(this.__db, false, true, connection -> {
            final String sql = "UPDATE alarm SET option = ? WHERE favorite_id = ? AND alarm_type = ?";
            SQLiteStatement statement = connection.prepare(sql);
            try {
                statement.bindLong(1, option);
                statement.bindLong(2, favoriteId);
                statement.bindLong(3, alarmType);
                statement.step();
                return SQLiteConnectionUtil.getTotalChangedRows(connection);
            } finally {
                statement.close();
            }
        });
    }

    /**
     * Writes the Calendar's epoch milliseconds into time; an alarmId with no row changes nothing,
     * and the call gives no sign of it.
     */
    public final void setTime(int alarmId, Calendar calendar) {
        DBUtil.performBlocking(this.__db, false, true, connection -> {
            final String sql = "UPDATE alarm SET time = ? WHERE id = ?";
            SQLiteStatement statement = connection.prepare(sql);
            try {
                statement.bindLong(1, calendar.getTimeInMillis());
                statement.bindLong(2, alarmId);
                statement.step();
                return null;
            } finally {
                statement.close();
            }
        });
    }

    /** Returns the row id, which SQLite assigns to a new alarm (id 0). */
    public final long insert(Alarm alarm) {
        // For an alarm with id 0 this is the new key SQLite chose, the one setEnabled, setTime,
        // select and delete take later; for a nonzero id the row is replaced and that id comes
        // back.
        return DBUtil.performBlocking(this.__db, false, true, _connection -> __insertAdapterOfAlarm.insertAndReturnId(_connection, alarm));
    }

    /** Adds the alarms (a restore); one with id 0 gets a new id. */
    public final void updateAllAlarmAsync(List<Alarm> alarms) {
        DBUtil.performBlocking(this.__db, false, true, _connection -> {
            // All rows are written in one blocking write call, and a row whose id already exists
            // replaces that row instead of failing.
            __insertAdapterOfAlarm.insert(_connection, alarms);
            return null;
        });
    }

    public final void deleteAlarms() {
        DBUtil.performBlocking(this.__db, false, true, _connection -> {
            // Removes every alarm of every favorite; getAlarmFavoriteId has to run before this,
            // since no ids remain afterwards.
            final SQLiteStatement _stmt = _connection.prepare("DELETE FROM alarm");
            try {
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    /** The ids of all alarms, to cancel their scheduled alarms before a restore. */
    public final List<Integer> getAlarmFavoriteId() {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT id FROM alarm");
            try {
                final List<Integer> _result = new ArrayList<>();
                while (_stmt.step()) {
                    _result.add((int) _stmt.getLong(0));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    public final void delete(int id) {
        execute("DELETE FROM alarm WHERE id = ?", id);
    }

    public final void deleteByFavoriteId(int favoriteId) {
        execute("DELETE FROM alarm WHERE favorite_id = ?", favoriteId);
    }

    /**
     * Shared by delete and deleteByFavoriteId: binds the single int at position 1 and runs the
     * statement in a write call; a value matching no row deletes nothing.
     */
    private void execute(String sql, int argument) {
        DBUtil.performBlocking(this.__db, false, true, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(sql);
            try {
                _stmt.bindLong(1, argument);
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * The enabled alarms of one type, with their times, for arming them in AlarmManager.
     */
    public final List<Alarm> getEnabledAlarms(int alarmType) {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT id, favorite_id, alarm_type, option, enabled, time FROM alarm WHERE alarm_type = ? AND enabled = 1");
            try {
                _stmt.bindLong(1, alarmType);
                return readAlarms(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    /** One favorite's alarms, again whenever the alarm table changes (the alarm screen's list). */
    public final LiveData<List<Alarm>> getAll(int favoriteId) {
        // The table array tells the invalidation tracker which table to watch, and false means the
        // query does not run in a transaction; each change to alarm reruns the query for active
        // observers.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"alarm"}, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT id, favorite_id, alarm_type, option, enabled, time FROM alarm WHERE favorite_id = ?");
            try {
                _stmt.bindLong(1, favoriteId);
                return readAlarms(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    public final Alarm select(int id) {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT id, favorite_id, alarm_type, option, enabled, time FROM alarm WHERE id = ?");
            try {
                _stmt.bindLong(1, id);
                final List<Alarm> _result = readAlarms(_stmt);
                // Returns the first row read, or null when no alarm has that id.
                return _result.isEmpty() ? null : _result.get(0);
            } finally {
                _stmt.close();
            }
        });
    }

    private List<Alarm> readAlarms(SQLiteStatement _stmt) {
        final List<Alarm> _result = new ArrayList<>();
        while (_stmt.step()) {
            // Indices follow the column order id, favorite_id, alarm_type, option, enabled, time,
            // so every query handing its statement here must select those six in that order; a
            // NULL time becomes a null Calendar without going through the converter.
            _result.add(new Alarm((int) _stmt.getLong(0), (int) _stmt.getLong(1), (int) _stmt.getLong(2), (int) _stmt.getLong(3),
                    _stmt.getLong(4) != 0, _stmt.isNull(5) ? null : __calendarConverter.toCalendar(_stmt.getLong(5))));
        }
        return _result;
    }

    public final Calendar getAlarmTime(int id) {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT time FROM alarm WHERE id = ?");
            try {
                _stmt.bindLong(1, id);
                // Null means either no alarm with that id or an alarm with no time stored, and the
                // two cases are not told apart.
                return _stmt.step() && !_stmt.isNull(0) ? __calendarConverter.toCalendar(_stmt.getLong(0)) : null;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * All of the favorite's alarm ids, whatever their type or enabled state; the list is empty
     * when it has none.
     */
    public final List<Integer> getIds(int favoriteId) {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT id FROM alarm WHERE favorite_id = ?");
            try {
                _stmt.bindLong(1, favoriteId);
                final List<Integer> _result = new ArrayList<>();
                while (_stmt.step()) {
                    _result.add((int) _stmt.getLong(0));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Whether the favorite has an enabled dust-level change alarm (alarm type 2).
     */
    public final boolean isEnabledDustLevelNotify(int favoriteId) {
        // Relies on 0 never being a real alarm id, which holds for keys SQLite assigns, since they
        // start at 1.
        return getId(favoriteId) != 0;
    }

    /**
     * The id of the favorite's enabled dust-level change alarm (alarm type 2), 0 when none.
     */
    public final int getId(int favoriteId) {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT id FROM alarm WHERE favorite_id = ? AND alarm_type = ? AND enabled = 1");
            try {
                _stmt.bindLong(1, favoriteId);
                _stmt.bindLong(2, 2);
                // When one favorite has several enabled dust alarms, with no ORDER BY the first
                // one stepped is returned.
                return _stmt.step() ? (int) _stmt.getLong(0) : 0;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * The enabled warning alarms (alarm type 3) with their favorite's address.
     */
    public final List<WarningAlarmInfo> getWarningAlarms() {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            // The inner joins drop any alarm whose favorite row, or whose favorite's address row,
            // is missing, so such alarms never appear here even when enabled.
            final SQLiteStatement _stmt = _connection.prepare("SELECT alarm.id, alarm.favorite_id, address.loc1, address.loc2, address.loc3 FROM alarm"
                    + " JOIN favorite ON favorite.id = alarm.favorite_id JOIN address ON address.id = favorite.address_id WHERE alarm.alarm_type = ? AND alarm.enabled = 1");
            try {
                _stmt.bindLong(1, 3);
                final List<WarningAlarmInfo> _result = new ArrayList<>();
                while (_stmt.step()) {
                    _result.add(new WarningAlarmInfo((int) _stmt.getLong(0), (int) _stmt.getLong(1), _stmt.getText(2), _stmt.getText(3), _stmt.getText(4)));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }
}
