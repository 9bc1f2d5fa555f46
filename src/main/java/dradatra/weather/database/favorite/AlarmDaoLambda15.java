package dradatra.weather.database.favorite;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.work.Data$Companion;

import kotlin.jvm.functions.Function1;

/**
 * Sets option on every alarm of one favorite and alarm type, and returns how many rows changed.
 */
public final class AlarmDaoLambda15 implements Function1 {
    public final int option;
    public final int favoriteId;
    public final int alarmType;
    public AlarmDaoLambda15(int option, int favoriteId, int alarmType) {
        this.option = option;
        this.favoriteId = favoriteId;
        this.alarmType = alarmType;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int option = this.option;
        int favoriteId = this.favoriteId;
        int alarmType = this.alarmType;
        SQLiteConnection connection = (SQLiteConnection) obj;
        connection.getClass();
        // Can change several rows; when no alarm matches it still succeeds and returns 0.
        final String sql = "UPDATE alarm SET option = ? WHERE favorite_id = ? AND alarm_type = ?";
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindLong(1, option);
            statement.bindLong(2, favoriteId);
            statement.bindLong(3, alarmType);
            statement.step();
            // The count is read after step and before the statement closes.
            Integer valueOf = Integer.valueOf(Data$Companion.getTotalChangedRows(connection));
            statement.close();
            return valueOf;
        } catch (Throwable th) {
            statement.close();
            throw th;
        }
    }
}
