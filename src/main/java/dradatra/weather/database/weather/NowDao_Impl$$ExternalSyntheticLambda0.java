package dradatra.weather.database.weather;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.work.Data$Companion;

import java.util.ArrayList;
import java.util.Calendar;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import dradatra.library.tools.UtilsKt;

/**
 * Runs one DAO statement on the SQLiteConnection passed to invoke. $r8$classId picks the
 * statement, and f$1 is the only bound parameter: a favorite_id, or an app_widget_id for cases 9
 * and 11. Every case prepares and closes its own statement, so nothing is held between calls.
 */
public final /* synthetic */ class NowDao_Impl$$ExternalSyntheticLambda0 implements Function1 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ int f$1;

    /**
     * The bound value comes first and the case id last.
     */
    public /* synthetic */ NowDao_Impl$$ExternalSyntheticLambda0(int i, int i2) {
        this.$r8$classId = i2;
        this.f$1 = i;
    }

    /**
     * Same as the two-int constructor; obj is not stored, so only i and i2 matter.
     */
    public /* synthetic */ NowDao_Impl$$ExternalSyntheticLambda0(int i, Object obj, int i2) {
        this.$r8$classId = i2;
        this.f$1 = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // Failures from prepare, step, the column lookups or close all reach the catch below and
        // are rethrown unchanged, not wrapped.
        try {
            switch (this.$r8$classId) {
                case 0:
                    int i = this.f$1;
                    SQLiteConnection sQLiteConnection = (SQLiteConnection) obj;
                    // Dereferences the connection first, so a null argument fails with
                    // NullPointerException before any SQL is prepared; every case repeats this.
                    sQLiteConnection.getClass();
                    SQLiteStatement prepare = sQLiteConnection.prepare("SELECT announced_time FROM now WHERE favorite_id = ?");
                    try {
                        // SQLite parameters are 1-based. The int id is widened to long, so
                        // negative ids bind as they are.
                        prepare.bindLong(1, i);
                        // Only the first matching row is read. With no ORDER BY, which row that is
                        // when several share a favorite_id is unspecified.
                        if (prepare.step()) {
                            return UtilsKt.toCalendar(prepare.getLong(0));
                        }
                        // No row is an error here, unlike the Now and Widget lookups, which return
                        // null.
                        throw new IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type 'java.util.Calendar'.");
                    } finally {
                        // Runs on both the return and the throw, so the statement is closed even
                        // when no row exists.
                        prepare.close();
                    }
                case 1:
                    int i2 = this.f$1;
                    SQLiteConnection sQLiteConnection2 = (SQLiteConnection) obj;
                    sQLiteConnection2.getClass();
                    SQLiteStatement prepare2 = sQLiteConnection2.prepare("SELECT updated_time FROM now WHERE favorite_id = ?");
                    try {
                        prepare2.bindLong(1, i2);
                        if (prepare2.step()) {
                            return UtilsKt.toCalendar(prepare2.getLong(0));
                        }
                        throw new IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type 'java.util.Calendar'.");
                    } finally {
                        prepare2.close();
                    }
                case 2:
                    int i3 = this.f$1;
                    SQLiteConnection sQLiteConnection3 = (SQLiteConnection) obj;
                    sQLiteConnection3.getClass();
                    SQLiteStatement prepare3 = sQLiteConnection3.prepare("DELETE FROM now WHERE favorite_id = ?");
                    try {
                        prepare3.bindLong(1, i3);
                        // One step executes the DELETE. Its result is ignored, and matching no
                        // rows is not an error.
                        prepare3.step();
                        return Unit.INSTANCE;
                    } finally {
                        prepare3.close();
                    }
                case 3:
                    int i4 = this.f$1;
                    SQLiteConnection sQLiteConnection4 = (SQLiteConnection) obj;
                    sQLiteConnection4.getClass();
                    SQLiteStatement prepare4 = sQLiteConnection4.prepare("SELECT * FROM now WHERE favorite_id = ?");
                    try {
                        prepare4.bindLong(1, i4);
                        // Indices are resolved by column name before stepping, so they do not
                        // depend on the table's column order.
                        int columnIndexOrThrow = ExceptionsKt.getColumnIndexOrThrow(prepare4, "id");
                        int columnIndexOrThrow2 = ExceptionsKt.getColumnIndexOrThrow(prepare4, "favorite_id");
                        int columnIndexOrThrow3 = ExceptionsKt.getColumnIndexOrThrow(prepare4, "announced_time");
                        int columnIndexOrThrow4 = ExceptionsKt.getColumnIndexOrThrow(prepare4, "updated_time");
                        int columnIndexOrThrow5 = ExceptionsKt.getColumnIndexOrThrow(prepare4, "state");
                        int columnIndexOrThrow6 = ExceptionsKt.getColumnIndexOrThrow(prepare4, "weather_conditions");
                        int columnIndexOrThrow7 = ExceptionsKt.getColumnIndexOrThrow(prepare4, "temperature");
                        int columnIndexOrThrow8 = ExceptionsKt.getColumnIndexOrThrow(prepare4, "wind_chill");
                        int columnIndexOrThrow9 = ExceptionsKt.getColumnIndexOrThrow(prepare4, "rainfall");
                        int columnIndexOrThrow10 = ExceptionsKt.getColumnIndexOrThrow(prepare4, "snowfall");
                        int columnIndexOrThrow11 = ExceptionsKt.getColumnIndexOrThrow(prepare4, "humidity");
                        int columnIndexOrThrow12 = ExceptionsKt.getColumnIndexOrThrow(prepare4, "wind_speed");
                        int columnIndexOrThrow13 = ExceptionsKt.getColumnIndexOrThrow(prepare4, "wind_direction");
                        // Returns null when no row matches. Integer columns are narrowed with
                        // (int), which keeps the low 32 bits, so 4294967297L becomes 1. Real
                        // columns lose precision going to float. Only wind_direction is checked
                        // for NULL; state is read with getText unchecked.
                        return prepare4.step() ? new Now((int) prepare4.getLong(columnIndexOrThrow), (int) prepare4.getLong(columnIndexOrThrow2), UtilsKt.toCalendar(prepare4.getLong(columnIndexOrThrow3)), UtilsKt.toCalendar(prepare4.getLong(columnIndexOrThrow4)), prepare4.getText(columnIndexOrThrow5), (int) prepare4.getLong(columnIndexOrThrow6), (float) prepare4.getDouble(columnIndexOrThrow7), (float) prepare4.getDouble(columnIndexOrThrow8), (float) prepare4.getDouble(columnIndexOrThrow9), (float) prepare4.getDouble(columnIndexOrThrow10), (int) prepare4.getLong(columnIndexOrThrow11), (float) prepare4.getDouble(columnIndexOrThrow12), prepare4.isNull(columnIndexOrThrow13) ? null : prepare4.getText(columnIndexOrThrow13)) : null;
                    } finally {
                        prepare4.close();
                    }
                case 4:
                    int i5 = this.f$1;
                    SQLiteConnection sQLiteConnection5 = (SQLiteConnection) obj;
                    sQLiteConnection5.getClass();
                    // Same single-row rule as case 0, but the week table holds several rows per
                    // favorite_id (case 6 lists them), so which row's announced_time comes back is
                    // unspecified.
                    SQLiteStatement prepare5 = sQLiteConnection5.prepare("SELECT announced_time FROM week WHERE favorite_id = ?");
                    try {
                        prepare5.bindLong(1, i5);
                        if (prepare5.step()) {
                            return UtilsKt.toCalendar(prepare5.getLong(0));
                        }
                        throw new IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type 'java.util.Calendar'.");
                    } finally {
                        prepare5.close();
                    }
                case 5:
                    int i6 = this.f$1;
                    SQLiteConnection sQLiteConnection6 = (SQLiteConnection) obj;
                    sQLiteConnection6.getClass();
                    SQLiteStatement prepare6 = sQLiteConnection6.prepare("DELETE FROM week WHERE favorite_id = ?");
                    try {
                        prepare6.bindLong(1, i6);
                        prepare6.step();
                        return Unit.INSTANCE;
                    } finally {
                        prepare6.close();
                    }
                case 6:
                    int i7 = this.f$1;
                    SQLiteConnection sQLiteConnection7 = (SQLiteConnection) obj;
                    sQLiteConnection7.getClass();
                    // ORDER BY time makes the list ascending by time, and ties keep no defined
                    // order. A favorite with no rows yields an empty list, never null.
                    SQLiteStatement prepare7 = sQLiteConnection7.prepare("SELECT * FROM week WHERE favorite_id = ? ORDER BY time");
                    try {
                        prepare7.bindLong(1, i7);
                        int columnIndexOrThrow14 = ExceptionsKt.getColumnIndexOrThrow(prepare7, "id");
                        int columnIndexOrThrow15 = ExceptionsKt.getColumnIndexOrThrow(prepare7, "favorite_id");
                        int columnIndexOrThrow16 = ExceptionsKt.getColumnIndexOrThrow(prepare7, "announced_time");
                        int columnIndexOrThrow17 = ExceptionsKt.getColumnIndexOrThrow(prepare7, "time");
                        int columnIndexOrThrow18 = ExceptionsKt.getColumnIndexOrThrow(prepare7, "state");
                        int columnIndexOrThrow19 = ExceptionsKt.getColumnIndexOrThrow(prepare7, "weather_conditions");
                        int columnIndexOrThrow20 = ExceptionsKt.getColumnIndexOrThrow(prepare7, "temperature_min");
                        int columnIndexOrThrow21 = ExceptionsKt.getColumnIndexOrThrow(prepare7, "temperature_max");
                        ArrayList arrayList = new ArrayList();
                        while (prepare7.step()) {
                            int i8 = (int) prepare7.getLong(columnIndexOrThrow14);
                            int i9 = (int) prepare7.getLong(columnIndexOrThrow15);
                            Calendar calendar = UtilsKt.toCalendar(prepare7.getLong(columnIndexOrThrow16));
                            Calendar calendar2 = UtilsKt.toCalendar(prepare7.getLong(columnIndexOrThrow17));
                            String text = prepare7.getText(columnIndexOrThrow18);
                            // temperature_min and temperature_max are read as whole numbers here,
                            // unlike the float temperature of Now.
                            arrayList.add(new Week(i8, i9, calendar, calendar2, text, (int) prepare7.getLong(columnIndexOrThrow19), (int) prepare7.getLong(columnIndexOrThrow20), (int) prepare7.getLong(columnIndexOrThrow21)));
                        }
                        return arrayList;
                    } finally {
                        prepare7.close();
                    }
                case 7:
                    int i11 = this.f$1;
                    SQLiteConnection sQLiteConnection8 = (SQLiteConnection) obj;
                    sQLiteConnection8.getClass();
                    SQLiteStatement prepare8 = sQLiteConnection8.prepare("DELETE FROM week_explain WHERE favorite_id = ?");
                    try {
                        prepare8.bindLong(1, i11);
                        prepare8.step();
                        return Unit.INSTANCE;
                    } finally {
                        prepare8.close();
                    }
                case 8:
                    int i12 = this.f$1;
                    SQLiteConnection sQLiteConnection9 = (SQLiteConnection) obj;
                    sQLiteConnection9.getClass();
                    // explain is an SQLite keyword, so the column name must stay quoted in
                    // backticks.
                    SQLiteStatement prepare9 = sQLiteConnection9.prepare("SELECT `explain` FROM week_explain WHERE favorite_id = ?");
                    try {
                        prepare9.bindLong(1, i12);
                        if (prepare9.step()) {
                            // A missing row and a NULL explain both return null, so callers cannot
                            // tell them apart.
                            if (!prepare9.isNull(0)) {
                                return prepare9.getText(0);
                            }
                        }
                        return null;
                    } finally {
                        prepare9.close();
                    }
                case 9:
                    int i13 = this.f$1;
                    SQLiteConnection sQLiteConnection10 = (SQLiteConnection) obj;
                    sQLiteConnection10.getClass();
                    SQLiteStatement prepare10 = sQLiteConnection10.prepare("DELETE FROM widget WHERE app_widget_id = ?");
                    try {
                        prepare10.bindLong(1, i13);
                        prepare10.step();
                        return Unit.INSTANCE;
                    } finally {
                        prepare10.close();
                    }
                case 10:
                    int i14 = this.f$1;
                    SQLiteConnection sQLiteConnection11 = (SQLiteConnection) obj;
                    sQLiteConnection11.getClass();
                    SQLiteStatement prepare11 = sQLiteConnection11.prepare("UPDATE widget SET favorite_id = 1 WHERE favorite_id = ?");
                    try {
                        prepare11.bindLong(1, i14);
                        prepare11.step();
                        // The return value is the changed-row count read from this same connection
                        // right after the step.
                        return Integer.valueOf(Data$Companion.getTotalChangedRows(sQLiteConnection11));
                    } finally {
                        prepare11.close();
                    }
                case 11:
                    int i15 = this.f$1;
                    SQLiteConnection sQLiteConnection12 = (SQLiteConnection) obj;
                    sQLiteConnection12.getClass();
                    SQLiteStatement prepare12 = sQLiteConnection12.prepare("SELECT * FROM widget WHERE app_widget_id = ?");
                    try {
                        prepare12.bindLong(1, i15);
                        int columnIndexOrThrow22 = ExceptionsKt.getColumnIndexOrThrow(prepare12, "id");
                        int columnIndexOrThrow23 = ExceptionsKt.getColumnIndexOrThrow(prepare12, "favorite_id");
                        int columnIndexOrThrow24 = ExceptionsKt.getColumnIndexOrThrow(prepare12, "app_widget_id");
                        int columnIndexOrThrow25 = ExceptionsKt.getColumnIndexOrThrow(prepare12, "widget_size");
                        // Returns at most one Widget. If several rows share an app_widget_id, the
                        // first one is used; no row gives null.
                        return prepare12.step() ? new Widget((int) prepare12.getLong(columnIndexOrThrow22), (int) prepare12.getLong(columnIndexOrThrow23), (int) prepare12.getLong(columnIndexOrThrow24), (int) prepare12.getLong(columnIndexOrThrow25)) : null;
                    } finally {
                        prepare12.close();
                    }
                case 12:
                    int i16 = this.f$1;
                    SQLiteConnection sQLiteConnection13 = (SQLiteConnection) obj;
                    sQLiteConnection13.getClass();
                    SQLiteStatement prepare13 = sQLiteConnection13.prepare("SELECT * FROM widget WHERE favorite_id = ?");
                    try {
                        prepare13.bindLong(1, i16);
                        int columnIndexOrThrow26 = ExceptionsKt.getColumnIndexOrThrow(prepare13, "id");
                        int columnIndexOrThrow27 = ExceptionsKt.getColumnIndexOrThrow(prepare13, "favorite_id");
                        int columnIndexOrThrow28 = ExceptionsKt.getColumnIndexOrThrow(prepare13, "app_widget_id");
                        int columnIndexOrThrow29 = ExceptionsKt.getColumnIndexOrThrow(prepare13, "widget_size");
                        ArrayList arrayList2 = new ArrayList();
                        // Collects every widget of the favorite; none gives an empty list.
                        while (prepare13.step()) {
                            arrayList2.add(new Widget((int) prepare13.getLong(columnIndexOrThrow26), (int) prepare13.getLong(columnIndexOrThrow27), (int) prepare13.getLong(columnIndexOrThrow28), (int) prepare13.getLong(columnIndexOrThrow29)));
                        }
                        return arrayList2;
                    } finally {
                        prepare13.close();
                    }
                // Every id not listed above, including negative ones, lands here and deletes from
                // yesterday, so any new case must be added before this branch.
                default:
                    int i17 = this.f$1;
                    SQLiteConnection sQLiteConnection14 = (SQLiteConnection) obj;
                    sQLiteConnection14.getClass();
                    SQLiteStatement prepare14 = sQLiteConnection14.prepare("DELETE FROM yesterday WHERE favorite_id = ?");
                    try {
                        prepare14.bindLong(1, i17);
                        prepare14.step();
                        return Unit.INSTANCE;
                    } finally {
                        prepare14.close();
                    }
            }
        } catch (Throwable th) {
            // Callers see the original exception type, checked ones included.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without wrapping it, bypassing checked-exception rules.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
