/*
 * Keeps the current weather warning in the warning table through Room. insert replaces whatever is
 * stored with one new row, getUpdatedTime reads that row's updated_time synchronously, and
 * getWarnings exposes the row as LiveData that refreshes when the table changes. The three
 * Calendar fields are stored as longs, written through the converter and read back with
 * UtilsKt.toCalendar.
 */
package dradatra.weather.database.weather;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.Calendar;

import kotlin.Unit;

import dradatra.library.tools.UtilsKt;
import dradatra.weather.database.CalendarConverter;

public final class WarningDao_Impl {

    public final RoomDatabase __db;
    public final CalendarConverter __calendarConverter = new CalendarConverter();
    public final EntityInsertAdapter<Warning> __insertAdapterOfWarning;

    public WarningDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        __insertAdapterOfWarning = new EntityInsertAdapter<Warning>() {
            @Override
            protected String createQuery() {
                // nullif maps an id of 0 to NULL so SQLite picks a new autoincrement id; since
                // insert empties the table first, OR REPLACE finds nothing to replace there.
                return "INSERT OR REPLACE INTO `warning` (`id`,`announced_time`,`take_effect_time`,`updated_time`,`content`,`content_preliminary`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, Warning entity) {
                statement.bindLong(1, entity.getId());
                // Columns 2 to 4 take the converted announced, take-effect and updated times, in
                // that order.
                statement.bindLong(2, __calendarConverter.fromCalendar(entity.getAnnouncedTime()));
                statement.bindLong(3, __calendarConverter.fromCalendar(entity.getTakeEffectTime()));
                statement.bindLong(4, __calendarConverter.fromCalendar(entity.getUpdatedTime()));
                statement.bindText(5, entity.getContent());
                statement.bindText(6, entity.getContentPreliminary());
            }
        };
    }

    /**
     * Clears the table, then inserts the one item, in one transaction; so only the new warning
     * stays stored.
     */
    public final void insert(final Warning item) {
        // Read-only false and in-transaction true: both nested blocks run in this write
        // transaction, so if the insert throws, the delete is rolled back with it.
        DBUtil.performBlocking(__db, false, true, connection -> {
            DBUtil.performBlocking(__db, false, true, _connection -> {
                final SQLiteStatement _stmt = _connection.prepare("DELETE FROM warning");
                try {
                    _stmt.step();
                } finally {
                    _stmt.close();
                }
                return Unit.INSTANCE;
            });
            DBUtil.performBlocking(__db, false, true, _connection -> {
                __insertAdapterOfWarning.insert(_connection, item);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    public final Calendar getUpdatedTime() {
        // Read-only and outside a transaction; the calling thread blocks until the value has been
        // read.
        return DBUtil.performBlocking(__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT updated_time FROM warning");
            try {
                // Looks only at the first row: null when the table is empty or updated_time is
                // NULL, otherwise the stored long turned into a Calendar.
                return _stmt.step() && !_stmt.isNull(0) ? UtilsKt.toCalendar(_stmt.getLong(0)) : null;
            } finally {
                _stmt.close();
            }
        });
    }

    public final LiveData<Warning> getWarnings() {
        // The query reruns whenever the warning table is invalidated, for example after insert,
        // and the LiveData receives the new result.
        return __db.getInvalidationTracker().createLiveData(new String[]{"warning"}, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT * FROM warning");
            try {
                final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                final int _columnIndexOfAnnouncedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "announced_time");
                final int _columnIndexOfTakeEffectTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "take_effect_time");
                final int _columnIndexOfUpdatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_time");
                final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
                final int _columnIndexOfContentPreliminary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_preliminary");
                // Only the first row is mapped, which after insert is the single stored warning;
                // an empty table posts null.
                return _stmt.step() ? new Warning((int) _stmt.getLong(_columnIndexOfId),
                        UtilsKt.toCalendar(_stmt.getLong(_columnIndexOfAnnouncedTime)), UtilsKt.toCalendar(_stmt.getLong(_columnIndexOfTakeEffectTime)),
                        UtilsKt.toCalendar(_stmt.getLong(_columnIndexOfUpdatedTime)), _stmt.getText(_columnIndexOfContent),
                        _stmt.getText(_columnIndexOfContentPreliminary)) : null;
            } finally {
                _stmt.close();
            }
        });
    }
}
