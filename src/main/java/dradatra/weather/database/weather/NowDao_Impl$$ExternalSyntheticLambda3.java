package dradatra.weather.database.weather;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.ExceptionsKt;
import kotlin.jvm.functions.Function1;

import dradatra.library.tools.UtilsKt;
import dradatra.weather.database.weather.pojo.WeatherBackgroundUi;

/**
 * Two Now queries keyed by favorite_id. Case 0 loads the whole row, and any other $r8$classId
 * loads three fields for WeatherBackgroundUi. f$1 is the bound id.
 */
public final /* synthetic */ class NowDao_Impl$$ExternalSyntheticLambda3 implements Function1 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ int f$1;
    public final /* synthetic */ NowDao_Impl f$2;

    public /* synthetic */ NowDao_Impl$$ExternalSyntheticLambda3(int i, NowDao_Impl nowDao_Impl, int i2) {
        this.$r8$classId = i2;
        this.f$1 = i;
        this.f$2 = nowDao_Impl;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.$r8$classId) {
                case 0:
                    int i = this.f$1;
                    SQLiteConnection sQLiteConnection = (SQLiteConnection) obj;
                    // Dereferences the connection so a null one fails before any SQL is prepared.
                    sQLiteConnection.getClass();
                    SQLiteStatement prepare = sQLiteConnection.prepare("SELECT * FROM now WHERE favorite_id = ?");
                    try {
                        prepare.bindLong(1, i);
                        int columnIndexOrThrow = ExceptionsKt.getColumnIndexOrThrow(prepare, "id");
                        int columnIndexOrThrow2 = ExceptionsKt.getColumnIndexOrThrow(prepare, "favorite_id");
                        int columnIndexOrThrow3 = ExceptionsKt.getColumnIndexOrThrow(prepare, "announced_time");
                        int columnIndexOrThrow4 = ExceptionsKt.getColumnIndexOrThrow(prepare, "updated_time");
                        int columnIndexOrThrow5 = ExceptionsKt.getColumnIndexOrThrow(prepare, "state");
                        int columnIndexOrThrow6 = ExceptionsKt.getColumnIndexOrThrow(prepare, "weather_conditions");
                        int columnIndexOrThrow7 = ExceptionsKt.getColumnIndexOrThrow(prepare, "temperature");
                        int columnIndexOrThrow8 = ExceptionsKt.getColumnIndexOrThrow(prepare, "wind_chill");
                        int columnIndexOrThrow9 = ExceptionsKt.getColumnIndexOrThrow(prepare, "rainfall");
                        int columnIndexOrThrow10 = ExceptionsKt.getColumnIndexOrThrow(prepare, "snowfall");
                        int columnIndexOrThrow11 = ExceptionsKt.getColumnIndexOrThrow(prepare, "humidity");
                        int columnIndexOrThrow12 = ExceptionsKt.getColumnIndexOrThrow(prepare, "wind_speed");
                        int columnIndexOrThrow13 = ExceptionsKt.getColumnIndexOrThrow(prepare, "wind_direction");
                        // Same mapping as case 3 of NowDao_Impl$$ExternalSyntheticLambda0, so a
                        // column change must be made in both. No row gives null.
                        return prepare.step() ? new Now((int) prepare.getLong(columnIndexOrThrow), (int) prepare.getLong(columnIndexOrThrow2), UtilsKt.toCalendar(prepare.getLong(columnIndexOrThrow3)), UtilsKt.toCalendar(prepare.getLong(columnIndexOrThrow4)), prepare.getText(columnIndexOrThrow5), (int) prepare.getLong(columnIndexOrThrow6), (float) prepare.getDouble(columnIndexOrThrow7), (float) prepare.getDouble(columnIndexOrThrow8), (float) prepare.getDouble(columnIndexOrThrow9), (float) prepare.getDouble(columnIndexOrThrow10), (int) prepare.getLong(columnIndexOrThrow11), (float) prepare.getDouble(columnIndexOrThrow12), prepare.isNull(columnIndexOrThrow13) ? null : prepare.getText(columnIndexOrThrow13)) : null;
                    } finally {
                        prepare.close();
                    }
                default:
                    int i2 = this.f$1;
                    SQLiteConnection sQLiteConnection2 = (SQLiteConnection) obj;
                    sQLiteConnection2.getClass();
                    // The aliases rename the columns only; the reads below use fixed positions,
                    // not these names.
                    SQLiteStatement prepare2 = sQLiteConnection2.prepare("SELECT favorite_id AS favoriteId, updated_time AS updatedTime, weather_conditions AS weatherConditions FROM now WHERE favorite_id = ?");
                    try {
                        prepare2.bindLong(1, i2);
                        // Columns follow the order of the SELECT list.
                        int columnIndexOrThrow14 = 0;
                        int columnIndexOrThrow15 = 1;
                        int columnIndexOrThrow16 = 2;
                        // The constructor receives favorite_id, then weather_conditions, then
                        // updated_time, so the indices go 0, 2, 1. Reordering the SELECT list
                        // without changing them swaps the fields. No row gives null.
                        return prepare2.step() ? new WeatherBackgroundUi((int) prepare2.getLong(columnIndexOrThrow14), (int) prepare2.getLong(columnIndexOrThrow16), UtilsKt.toCalendar(prepare2.getLong(columnIndexOrThrow15))) : null;
                    } finally {
                        prepare2.close();
                    }
            }
        } catch (Throwable th2) {
            // Rethrows the original Throwable, including one thrown by close.
            throw rethrow(th2);
        }
    }

    // Rethrows any throwable without wrapping it, bypassing checked-exception rules.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
