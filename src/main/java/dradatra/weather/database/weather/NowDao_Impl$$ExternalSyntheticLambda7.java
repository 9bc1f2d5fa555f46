package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteConnection;

import com.google.android.gms.signin.zaa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Case 0 replaces the Now rows of every favorite in f$1. Any other $r8$classId inserts f$1 on the
 * given connection.
 */
public final /* synthetic */ class NowDao_Impl$$ExternalSyntheticLambda7 implements Function1 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ NowDao_Impl f$0;
    public final /* synthetic */ ArrayList f$1;

    public /* synthetic */ NowDao_Impl$$ExternalSyntheticLambda7(NowDao_Impl nowDao_Impl, ArrayList arrayList, int i) {
        this.$r8$classId = i;
        this.f$0 = nowDao_Impl;
        this.f$1 = arrayList;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.$r8$classId) {
            case 0:
                RoomDatabase roomDatabase = this.f$0.__db;
                ((SQLiteConnection) obj).getClass();
                HashSet hashSet = new HashSet();
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = this.f$1;
                Iterator it = arrayList2.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    // Keeps the first Now for each favoriteId, so ids [3, 3, 5] delete once for 3
                    // and once for 5.
                    if (hashSet.add(Integer.valueOf(((Now) next).favoriteId))) {
                        arrayList.add(next);
                    }
                }
                Iterator it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    Object next2 = it2.next();
                    // Each delete runs through its own performBlocking call rather than on the
                    // connection passed in.
                    zaa.performBlocking(roomDatabase, false, true, new NowDao_Impl$$ExternalSyntheticLambda0(((Now) next2).favoriteId, 2));
                }
                // The insert runs only after every delete and takes the full list, duplicates
                // included.
                zaa.performBlocking(roomDatabase, false, true, new NowDao_Impl$$ExternalSyntheticLambda7(this.f$0, arrayList2, 1));
                return unit;
            default:
                SQLiteConnection connection = (SQLiteConnection) obj;
                connection.getClass();
                this.f$0.__insertAdapterOfNow.insert(connection, this.f$1);
                return unit;
        }
    }
}
