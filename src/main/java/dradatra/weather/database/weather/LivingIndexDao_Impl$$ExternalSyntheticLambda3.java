package dradatra.weather.database.weather;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;

import kotlin.ExceptionsKt;
import kotlin.jvm.functions.Function1;

import okio.ByteString$Companion;

import dradatra.library.tools.UtilsKt;

/**
 * Reads the living_index rows of one favorite id. switching_field 0 selects types 200, 201 and
 * 202; any other value selects types 0 and 100.
 */
public final class LivingIndexDao_Impl$$ExternalSyntheticLambda3 implements Function1 {
    public final int switching_field;
    public final int favoriteId;
    public final LivingIndexDao_Impl dao;

    public LivingIndexDao_Impl$$ExternalSyntheticLambda3(int i, LivingIndexDao_Impl livingIndexDao_Impl, int i2) {
        this.switching_field = i2;
        this.favoriteId = i;
        this.dao = livingIndexDao_Impl;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.switching_field) {
                case 0:
                    int i = this.favoriteId;
                    LivingIndexDao_Impl livingIndexDao_Impl = this.dao;
                    SQLiteConnection sQLiteConnection = (SQLiteConnection) obj;
                    sQLiteConnection.getClass();
                    // Rows come back sorted by type, then time, so entries of one type sit
                    // together in time order.
                    SQLiteStatement prepare = sQLiteConnection.prepare("SELECT * FROM living_index WHERE favorite_id = ? AND (type = 200 OR type = 201 OR type = 202) ORDER BY type, time");
                    // The finally block closes the statement even when a column lookup or a step
                    // throws.
                    try {
                        prepare.bindLong(1, i);
                        int columnIndexOrThrow = ExceptionsKt.getColumnIndexOrThrow(prepare, "id");
                        int columnIndexOrThrow2 = ExceptionsKt.getColumnIndexOrThrow(prepare, "type");
                        int columnIndexOrThrow3 = ExceptionsKt.getColumnIndexOrThrow(prepare, "favorite_id");
                        int columnIndexOrThrow4 = ExceptionsKt.getColumnIndexOrThrow(prepare, "announced_time");
                        int columnIndexOrThrow5 = ExceptionsKt.getColumnIndexOrThrow(prepare, "time");
                        int columnIndexOrThrow6 = ExceptionsKt.getColumnIndexOrThrow(prepare, "value");
                        // No matching rows gives an empty list, never null.
                        ArrayList arrayList = new ArrayList();
                        while (prepare.step()) {
                            // Narrowing casts keep only the low 32 bits of id, type and
                            // favorite_id.
                            int i2 = (int) prepare.getLong(columnIndexOrThrow);
                            int i3 = (int) prepare.getLong(columnIndexOrThrow2);
                            int i4 = (int) prepare.getLong(columnIndexOrThrow3);
                            long j = prepare.getLong(columnIndexOrThrow4);
                            ByteString$Companion calendarConverter = livingIndexDao_Impl.__calendarConverter;
                            // announced_time and time are read as longs and turned into calendars;
                            // value is read as text.
                            arrayList.add(new LivingIndex(i2, i3, i4, UtilsKt.toCalendar(j), UtilsKt.toCalendar(prepare.getLong(columnIndexOrThrow5)), prepare.getText(columnIndexOrThrow6)));
                        }
                        return arrayList;
                    } finally {
                        prepare.close();
                    }
                default:
                    int i5 = this.favoriteId;
                    LivingIndexDao_Impl livingIndexDao_Impl2 = this.dao;
                    SQLiteConnection sQLiteConnection2 = (SQLiteConnection) obj;
                    sQLiteConnection2.getClass();
                    // Same column mapping as the first branch; only the type filter differs.
                    SQLiteStatement prepare2 = sQLiteConnection2.prepare("SELECT * FROM living_index WHERE favorite_id = ? AND (type = 0 OR type = 100) ORDER BY type, time");
                    try {
                        prepare2.bindLong(1, i5);
                        int columnIndexOrThrow7 = ExceptionsKt.getColumnIndexOrThrow(prepare2, "id");
                        int columnIndexOrThrow8 = ExceptionsKt.getColumnIndexOrThrow(prepare2, "type");
                        int columnIndexOrThrow9 = ExceptionsKt.getColumnIndexOrThrow(prepare2, "favorite_id");
                        int columnIndexOrThrow10 = ExceptionsKt.getColumnIndexOrThrow(prepare2, "announced_time");
                        int columnIndexOrThrow11 = ExceptionsKt.getColumnIndexOrThrow(prepare2, "time");
                        int columnIndexOrThrow12 = ExceptionsKt.getColumnIndexOrThrow(prepare2, "value");
                        ArrayList arrayList2 = new ArrayList();
                        while (prepare2.step()) {
                            int i6 = (int) prepare2.getLong(columnIndexOrThrow7);
                            int i7 = (int) prepare2.getLong(columnIndexOrThrow8);
                            int i8 = (int) prepare2.getLong(columnIndexOrThrow9);
                            long j2 = prepare2.getLong(columnIndexOrThrow10);
                            ByteString$Companion calendarConverter2 = livingIndexDao_Impl2.__calendarConverter;
                            arrayList2.add(new LivingIndex(i6, i7, i8, UtilsKt.toCalendar(j2), UtilsKt.toCalendar(prepare2.getLong(columnIndexOrThrow11)), prepare2.getText(columnIndexOrThrow12)));
                        }
                        return arrayList2;
                    } finally {
                        prepare2.close();
                    }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, leaves invoke unchanged and unwrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
