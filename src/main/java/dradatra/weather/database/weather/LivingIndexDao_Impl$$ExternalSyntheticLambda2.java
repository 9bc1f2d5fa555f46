package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteConnection;
import androidx.work.impl.model.WorkSpecDao_Impl$$ExternalSyntheticLambda13;

import com.google.android.gms.signin.zaa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * With switching_field 0, the per-favorite writes run and then the insert; any other value only
 * inserts livingIndexes on the given connection.
 */
public final class LivingIndexDao_Impl$$ExternalSyntheticLambda2 implements Function1 {
    public final int switching_field;
    public final LivingIndexDao_Impl dao;
    public final ArrayList livingIndexes;

    public LivingIndexDao_Impl$$ExternalSyntheticLambda2(LivingIndexDao_Impl livingIndexDao_Impl, ArrayList arrayList, int i) {
        this.switching_field = i;
        this.dao = livingIndexDao_Impl;
        this.livingIndexes = arrayList;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.switching_field) {
            case 0:
                LivingIndexDao_Impl livingIndexDao_Impl = this.dao;
                RoomDatabase roomDatabase = livingIndexDao_Impl.__db;
                SQLiteConnection sQLiteConnection = (SQLiteConnection) obj;
                // The connection must not be null: this call throws NullPointerException if it is.
                sQLiteConnection.getClass();
                // Keep the first entry of each distinct favorite id
                HashSet hashSet = new HashSet();
                ArrayList arrayList = new ArrayList();
                // HashSet.add returns false for a repeat, so an id is kept only at its first
                // position. An empty input makes no per-id writes.
                Iterator it = this.livingIndexes.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    if (hashSet.add(Integer.valueOf(((LivingIndex) next).favoriteId))) {
                        arrayList.add(next);
                    }
                }
                // One blocking write per distinct favorite id, then the insert of the whole list
                Iterator it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    int i = ((LivingIndex) it2.next()).favoriteId;
                    zaa.performBlocking(roomDatabase, false, true, new WorkSpecDao_Impl$$ExternalSyntheticLambda13(i, 27));
                }
                Unit unit = Unit.INSTANCE;
                // The insert runs as a separate blocking call after every per-id write has
                // finished. It receives the full original list, duplicates included, not the
                // deduplicated one. It also runs when the list is empty.
                zaa.performBlocking(roomDatabase, false, true, new LivingIndexDao_Impl$$ExternalSyntheticLambda2(livingIndexDao_Impl, this.livingIndexes, 1));
                return unit;
            default:
                SQLiteConnection sQLiteConnection2 = (SQLiteConnection) obj;
                sQLiteConnection2.getClass();
                this.dao.__insertAdapterOfLivingIndex.insert(sQLiteConnection2, this.livingIndexes);
                return Unit.INSTANCE;
        }
    }
}
