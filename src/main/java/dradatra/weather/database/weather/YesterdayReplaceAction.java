package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteConnection;

import com.google.android.gms.signin.zaa;
import com.google.firebase.components.OptionalProvider$$ExternalSyntheticLambda0;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt__IterablesKt;
import kotlin.jvm.functions.Function1;

import dradatra.library.tools.UtilsKt;
import dradatra.weather.database.favorite.AlarmDao_Impl$$ExternalSyntheticLambda13;

/**
 * actionType 0 runs per-favorite and per-item steps, then hands this class with actionType 1 to
 * performBlocking; actionType 1 only inserts the list on the given connection.
 */
@SuppressWarnings({"unchecked", "deprecation", "KotlinInternalInJava"})
public final class YesterdayReplaceAction implements Function1 {
    public final int actionType;
    public final YesterdayDao_Impl dao;
    public final ArrayList items;

    public YesterdayReplaceAction(YesterdayDao_Impl dao, ArrayList items, int actionType) {
        this.actionType = actionType;
        this.dao = dao;
        this.items = items;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit;
        switch (actionType) {
            case 0: {
                YesterdayDao_Impl yesterdayDao_Impl = dao;
                RoomDatabase database = yesterdayDao_Impl.__db;
                ArrayList<Yesterday> items = this.items;

                // favoriteId가 겹치지 않는 자료만 남기기
                HashSet temp2 = new HashSet();
                ArrayList<Yesterday> temp1 = new ArrayList<>();
                for (Yesterday entity : items) {
                    if (temp2.add(entity.favoriteId)) {
                        temp1.add(entity);
                    }
                }

                // One id per favorite, in the order each first appears in items.
                List<Integer> temp = new ArrayList<Integer>(CollectionsKt__IterablesKt.collectionSizeOrDefault(temp1));
                for (Yesterday i : temp1) {
                    temp.add(i.favoriteId);
                }
                for (int temp3 : temp) {
                    // favoriteId별 가장 이른 날짜 찾기
                    ArrayList<Yesterday> list = new ArrayList<>();
                    // Scans every entity of this favorite, not only the first one kept above.
                    for (Yesterday i : items) {
                        if (i.favoriteId == temp3) list.add(i);
                    }
                    // list holds at least the entity that put this id into temp, so it is never
                    // empty here.
                    Iterator<Yesterday> iterator = list.iterator();
                    if (!iterator.hasNext()) {
                        OptionalProvider$$ExternalSyntheticLambda0.m();
                        unit = null;
                        return unit;
                    }
                    Calendar min = iterator.next().time;
                    while (iterator.hasNext()) {
                        Calendar next = iterator.next().time;
                        if (min.compareTo(next) > 0) {
                            min = next;
                        }
                    }

                    // 가장 이른 날짜가 오늘보다 나중이면 2일, 아니면 1일 이전 날짜 선택하기
                    Calendar base = UtilsKt.copyUntilDate(min);
                    Calendar today = UtilsKt.copyUntilDate(UtilsKt.getKstCalendar());
                    // Example with today the 10th: earliest the 11th gives the 9th, earliest the
                    // 10th gives the 9th, earliest the 8th gives the 7th.
                    base.add(Calendar.DAY_OF_MONTH, base.compareTo(today) > 0 ? -2 : -1);

                    zaa.performBlocking(database, false, true, new AlarmDao_Impl$$ExternalSyntheticLambda13(temp3, yesterdayDao_Impl, base, 1));
                }

                // Runs once per item, not per favorite, with each item's own time.
                for (Yesterday i : items) {
                    final int favoriteId = i.favoriteId;
                    final Calendar time = i.time;
                    zaa.performBlocking(database, false, true, new AlarmDao_Impl$$ExternalSyntheticLambda13(favoriteId, yesterdayDao_Impl, time, 2));
                }

                // The insert comes only after all per-favorite and per-item steps, and uses the
                // whole list.
                zaa.performBlocking(database, false, true, new YesterdayReplaceAction(yesterdayDao_Impl, items, 1));
                unit = Unit.INSTANCE;
                return unit;
            }
            default: {
                SQLiteConnection _connection = (SQLiteConnection) obj;
                dao.__insertAdapterOfYesterday.insert(_connection, (List<Yesterday>) items);
                return Unit.INSTANCE;
            }
        }
    }
}
