package dradatra.weather.database.weather;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import kotlin.ExceptionsKt;
import kotlin.jvm.functions.Function1;

import dradatra.library.tools.UtilsKt;

/**
 * Returns one favorite's rows whose time lies in [start, end), sorted by time; an empty list when
 * none match.
 */
@SuppressWarnings({"unchecked", "deprecation", "KotlinInternalInJava"})
public final class YesterdayQueryAction implements Function1 {
    public final int favoriteId;
    public final Calendar start;
    public final Calendar end;

    public YesterdayQueryAction(int favoriteId, YesterdayDao_Impl dao, Calendar start, Calendar end) {
        this.favoriteId = favoriteId;
        this.start = start;
        this.end = end;
    }

    @Override
    public final Object invoke(Object obj) {
        final int favoriteId = this.favoriteId;
        final Calendar start = this.start;
        final Calendar end = this.end;
        SQLiteConnection conn = (SQLiteConnection) obj;
        SQLiteStatement psYesterdayQueryAction = conn.prepare("SELECT * FROM yesterday WHERE favorite_id = ? AND time >= ? AND time < ? ORDER BY time");
        try {
            psYesterdayQueryAction.bindLong(1, (long) favoriteId);
            // Times are bound as epoch milliseconds; when start is not before end, no row matches.
            psYesterdayQueryAction.bindLong(2, start.getTimeInMillis());
            psYesterdayQueryAction.bindLong(3, end.getTimeInMillis());
            // Column indexes are looked up by name once, before stepping; a missing column throws.
            int id = ExceptionsKt.getColumnIndexOrThrow(psYesterdayQueryAction, "id");
            int _columnFavoriteId = ExceptionsKt.getColumnIndexOrThrow(psYesterdayQueryAction, "favorite_id");
            int _columnTime = ExceptionsKt.getColumnIndexOrThrow(psYesterdayQueryAction, "time");
            int _columnTemperature = ExceptionsKt.getColumnIndexOrThrow(psYesterdayQueryAction, "temperature");
            ArrayList _result = new ArrayList();
            while (psYesterdayQueryAction.step()) {
                final int _tmpId;
                // id and favorite_id are read as longs and narrowed to int; temperature is read as
                // a double and narrowed to float.
                _tmpId = (int) psYesterdayQueryAction.getLong(id);
                final int _tmpFavoriteId;
                _tmpFavoriteId = (int) psYesterdayQueryAction.getLong(_columnFavoriteId);
                final Calendar _tmpTime;
                _tmpTime = UtilsKt.toCalendar(psYesterdayQueryAction.getLong(_columnTime));
                final float _tmpTemperature;
                _tmpTemperature = (float) psYesterdayQueryAction.getDouble(_columnTemperature);
                _result.add(new Yesterday(_tmpId, _tmpFavoriteId, _tmpTime, _tmpTemperature));
            }
            return _result;
        } finally {
            // Closes the statement even when binding or stepping throws.
            psYesterdayQueryAction.close();
        }
    }

}
