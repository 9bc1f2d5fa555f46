package dradatra.weather.database.favorite;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okio.ByteString$Companion;

import dradatra.weather.database.weather.YesterdayDao_Impl;

public final class AlarmDaoLambda13 implements Function1 {
    // Selects which statement invoke runs: 0 updates an alarm time, 1 and others delete yesterday rows
    public final int classId;
    public final Calendar calendar;
    public final int id;
    /**
     * This constructor always selects case 0 and ignores _this.
     */
    public AlarmDaoLambda13(AlarmDao_Impl _this, Calendar calendar, int id) {
        this.classId = 0;
        this.calendar = calendar;
        this.id = id;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                final Calendar calendar = this.calendar;
                final int alarmId = this.id;
                SQLiteConnection connection = (SQLiteConnection) obj;
                // Throws NullPointerException if no connection is passed.
                connection.getClass();
                final String sql = "UPDATE alarm SET time = ? WHERE id = ?";
                SQLiteStatement statement = connection.prepare(sql);
                try {
                    // Stores the time as epoch milliseconds.
                    statement.bindLong(1, calendar.getTimeInMillis());
                    statement.bindLong(2, alarmId);
                    statement.step();
                    return Unit.INSTANCE;
                } finally {
                    statement.close();
                }
            case 1:
                final int favoriteId2 = this.id;
                final Calendar calendar2 = this.calendar;
                SQLiteConnection connection2 = (SQLiteConnection) obj;
                connection2.getClass();
                // Strict less-than: a row exactly at the cutoff time is kept.
                final String sql2 = "DELETE FROM yesterday WHERE favorite_id = ? AND time < ?";
                SQLiteStatement statement2 = connection2.prepare(sql2);
                try {
                    statement2.bindLong(1, favoriteId2);
                    statement2.bindLong(2, calendar2.getTimeInMillis());
                    statement2.step();
                    return Unit.INSTANCE;
                } finally {
                    statement2.close();
                }
            default:
                final int favoriteId3 = this.id;
                final Calendar calendar3 = this.calendar;
                SQLiteConnection connection3 = (SQLiteConnection) obj;
                connection3.getClass();
                // Matches only rows whose time equals the value from fromCalendar, not raw
                // milliseconds. The stored time must use that same form for any row to be deleted.
                final String sql3 = "DELETE FROM yesterday WHERE favorite_id = ? AND time = ?";
                SQLiteStatement statement3 = connection3.prepare(sql3);
                try {
                    statement3.bindLong(1, favoriteId3);
                    statement3.bindLong(2, ByteString$Companion.fromCalendar(calendar3));
                    statement3.step();
                    return Unit.INSTANCE;
                } finally {
                    statement3.close();
                }
        }
    }
    /**
     * The id comes first here and yesterdayDao is ignored. A classId other than 0 or 1 runs the
     * default exact-time delete.
     */
    public AlarmDaoLambda13(int id, YesterdayDao_Impl yesterdayDao, Calendar calendar, int classId) {
        this.classId = classId;
        this.id = id;
        this.calendar = calendar;
    }
}
