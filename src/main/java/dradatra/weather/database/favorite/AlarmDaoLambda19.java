package dradatra.weather.database.favorite;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.work.Data$Companion;

import kotlin.jvm.functions.Function1;

/**
 * Turns one alarm on or off by id and returns the changed row count.
 */
public final class AlarmDaoLambda19 implements Function1 {
    public final boolean enabled;
    public final int id;
    public AlarmDaoLambda19(boolean enabled, int id) {
        this.enabled = enabled;
        this.id = id;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        boolean isEnabled = enabled;
        int alarmId = id;
        SQLiteConnection connection = (SQLiteConnection) obj;
        connection.getClass();
        final String sql = "UPDATE alarm SET enabled = ? WHERE id = ?";
        SQLiteStatement statement = connection.prepare(sql);
        try {
            // SQLite has no boolean type, so true is stored as 1 and false as 0.
            statement.bindLong(1, isEnabled ? 1L : 0L);
            statement.bindLong(2, alarmId);
            statement.step();
            // Read before close; it is 0 when the id matches no alarm.
            Integer valueOf = Integer.valueOf(Data$Companion.getTotalChangedRows(connection));
            statement.close();
            return valueOf;
        } catch (Throwable th) {
            statement.close();
            throw th;
        }
    }
}
