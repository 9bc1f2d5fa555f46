/*
 * Reads one stored timestamp for a favorite and returns it as a Calendar, from the now or the week
 * table, by running a prepared query on the connection passed to invoke. A constructor fixes both
 * the case number and the favorite_id, and invoke switches on that case. Any Throwable raised
 * inside, including the IllegalStateException for a missing row, goes back out through rethrow
 * with its own type.
 */
package dradatra.weather.database.weather;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jvm.functions.Function1;

import dradatra.library.tools.UtilsKt;

/**
 * Runs one DAO statement on the SQLiteConnection passed to invoke. $r8$classId picks the
 * statement, and f$1 is the only bound parameter, a favorite_id. Every case prepares and closes
 * its own statement, so nothing is held between calls. The other statements of this lambda now
 * stand in their DAOs (the widget delete in WidgetDao_Impl.delete); these have no caller yet.
 */
public final /* synthetic */ class NowDao_Impl$$ExternalSyntheticLambda0 implements Function1 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ int f$1;

    /**
     * The favorite_id comes first and the case selector last, so (7, 1) reads updated_time from
     * now for favorite 7.
     */
    public /* synthetic */ NowDao_Impl$$ExternalSyntheticLambda0(int i, int i2) {
        this.$r8$classId = i2;
        this.f$1 = i;
    }

    /**
     * Takes the favorite_id and the case selector in the same order as the two-int form.
     */
    public /* synthetic */ NowDao_Impl$$ExternalSyntheticLambda0(int i, Object obj, int i2) {
        this.$r8$classId = i2;
        this.f$1 = i;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.$r8$classId) {
                case 0:
                    int i = this.f$1;
                    SQLiteConnection sQLiteConnection = (SQLiteConnection) obj;
                    // Calling getClass() on a null connection throws a NullPointerException before
                    // any statement is prepared.
                    sQLiteConnection.getClass();
                    SQLiteStatement prepare = sQLiteConnection.prepare("SELECT announced_time FROM now WHERE favorite_id = ?");
                    try {
                        // SQLite parameter indexes start at 1, and the int favorite_id is widened
                        // to long for bindLong.
                        prepare.bindLong(1, i);
                        // Only one step is taken, so if several rows share the favorite_id, only
                        // the first is read; its long value is turned into a Calendar by
                        // UtilsKt.toCalendar.
                        if (prepare.step()) {
                            return UtilsKt.toCalendar(prepare.getLong(0));
                        }
                        // A favorite with no row is an error here, not a null result, because the
                        // expected result is a non-null Calendar.
                        throw new IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type 'java.util.Calendar'.");
                    } finally {
                        // Closing in finally releases the statement on both the return path and
                        // the throw path.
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
                // Same steps as case 0, but reads from the week table.
                case 4:
                    int i5 = this.f$1;
                    SQLiteConnection sQLiteConnection5 = (SQLiteConnection) obj;
                    sQLiteConnection5.getClass();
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
            }
            // Any other selector value, such as 2, ends here.
            throw new IllegalArgumentException("No statement " + this.$r8$classId);
        } catch (Throwable th) {
            // Every failure, checked or not, passes through rethrow, so callers see the original
            // exception rather than a wrapper.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without wrapping it, bypassing checked-exception rules.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
