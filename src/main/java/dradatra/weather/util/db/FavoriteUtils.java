/*
 * Persists up to five favorite-location slots in a local SQLite table. Each row is keyed by a
 * fixed slot id and holds a link to an address record, an in-use flag, and two independent alarm
 * schedules (weather and dust) of five timed slots each. Every public method opens a fresh helper,
 * runs one query or update against the row whose _id equals the slot id, then closes the database
 * and the helper, so no connection is shared between calls. Booleans are stored as the text
 * "true"/"false" and read back with Boolean.parseBoolean. Names and update URLs come from handing
 * the row's stored address id to AddressUtils.
 */
package dradatra.weather.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dradatra.library.util.wLog;
import dradatra.weather.alarm.AlarmData;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.dust.alarm.DustAlarmData;
import dradatra.weather.update.data.UrlData;

/**
 * Static-only access to the favorite table. Callers pick a row by a FavoriteId slot value. For any
 * id without a seeded row, updates change nothing and reads fall back to defaults.
 */
public class FavoriteUtils {
    private static final String TAG = FavoriteUtils.class.getSimpleName();

    /**
     * Name of the database file opened by DbHelper; the table inside is created and seeded in
     * onCreate.
     */
    public static final String DB_NAME = "favorit.db";
    private static final String TABLE_NAME = "favorit";

    /**
     * Row key column, the platform's standard _id; its values 1 to 5 are the slot ids seeded in
     * onCreate and matched against FavoriteId values.
     */
    private static final String ID = BaseColumns._ID;
    /**
     * The column is named index, which is a SQL keyword, so the double quotes are part of the
     * constant and make every statement treat it as an identifier. It stores the AddressUtils id
     * and is null in freshly seeded rows.
     */
    private static final String ADDRESS_ID = "\"index\"";
    /**
     * In-use flag stored as text; getCount and exists both depend on exactly the string that
     * String.valueOf(true) produces.
     */
    private static final String EXIST = "state";
    /**
     * Weather alarm columns: a master switch, two integer settings passed through unchanged to
     * AlarmData, then five slots of on/off state, hour (0-23, from HOUR_OF_DAY) and minute.
     */
    private static final String ALARM_STATE_ALL = "alarm_state";
    private static final String ALARM_WEATHER = "alarm_weather";
    private static final String ALARM_FORECAST = "alarm_forecast";
    private static final String ALARM_STATE_1 = "alarm_1_state";
    private static final String ALARM_HOUR_1 = "alarm_1_hour";
    private static final String ALARM_MINUTE_1 = "alarm_1_min";
    private static final String ALARM_STATE_2 = "alarm_2_state";
    private static final String ALARM_HOUR_2 = "alarm_2_hour";
    private static final String ALARM_MINUTE_2 = "alarm_2_min";
    private static final String ALARM_STATE_3 = "alarm_3_state";
    private static final String ALARM_HOUR_3 = "alarm_3_hour";
    private static final String ALARM_MINUTE_3 = "alarm_3_min";
    private static final String ALARM_STATE_4 = "alarm_4_state";
    private static final String ALARM_HOUR_4 = "alarm_4_hour";
    private static final String ALARM_MINUTE_4 = "alarm_4_min";
    private static final String ALARM_STATE_5 = "alarm_5_state";
    private static final String ALARM_HOUR_5 = "alarm_5_hour";
    private static final String ALARM_MINUTE_5 = "alarm_5_min";

    /**
     * Dust alarm columns mirror the weather set, with one integer level in place of the two
     * weather settings. Version-2 schemas include them, and onUpgrade adds them to version-1
     * tables.
     */
    private static final String DUST_ALARM_STATE_ALL = "dust_alarm_state";
    private static final String DUST_ALARM_LEVEL = "dust_alarm_concentration";
    private static final String DUST_ALARM_STATE_1 = "dust_alarm_1_state";
    private static final String DUST_ALARM_HOUR_1 = "dust_alarm_1_hour";
    private static final String DUST_ALARM_MINUTE_1 = "dust_alarm_1_min";
    private static final String DUST_ALARM_STATE_2 = "dust_alarm_2_state";
    private static final String DUST_ALARM_HOUR_2 = "dust_alarm_2_hour";
    private static final String DUST_ALARM_MINUTE_2 = "dust_alarm_2_min";
    private static final String DUST_ALARM_STATE_3 = "dust_alarm_3_state";
    private static final String DUST_ALARM_HOUR_3 = "dust_alarm_3_hour";
    private static final String DUST_ALARM_MINUTE_3 = "dust_alarm_3_min";
    private static final String DUST_ALARM_STATE_4 = "dust_alarm_4_state";
    private static final String DUST_ALARM_HOUR_4 = "dust_alarm_4_hour";
    private static final String DUST_ALARM_MINUTE_4 = "dust_alarm_4_min";
    private static final String DUST_ALARM_STATE_5 = "dust_alarm_5_state";
    private static final String DUST_ALARM_HOUR_5 = "dust_alarm_5_hour";
    private static final String DUST_ALARM_MINUTE_5 = "dust_alarm_5_min";

    /**
     * Utility holder; the throwing constructor blocks instantiation, reflection included.
     */
    private FavoriteUtils() {
        throw new AssertionError();
    }

    /**
     * Overwrites the whole row for a slot: it writes the given address id and in-use flag and
     * resets both alarm schedules to the seed defaults (master off, slot 1 on, slots 2-5 off, all
     * times 00:00, dust level 2). Returns true when the update matched a row. Because _id is the
     * primary key, at most one row changes, and a slot id outside 1-5 yields false and writes
     * nothing.
     */
    private static boolean set(Context context, @FavoriteId int favoriteId, int addressId, boolean exist) {
        wLog.d(TAG, "set() - favoriteId: " + favoriteId + ", addressId: " + addressId + ", exist: " + exist);

        boolean result;

        // Text forms of the booleans, matching what parseBoolean reads back and what onCreate
        // seeds.
        String falseStr = String.valueOf(false);
        String trueStr = String.valueOf(true);

        ContentValues cv = new ContentValues();
        cv.put(ADDRESS_ID, addressId);
        cv.put(EXIST, String.valueOf(exist));
        cv.put(ALARM_STATE_ALL, falseStr);
        cv.put(ALARM_WEATHER, 0);
        cv.put(ALARM_FORECAST, 0);
        // Slot 1 starts enabled and the rest disabled, the same as the seeded rows, so a re-saved
        // slot reads like a fresh one.
        cv.put(ALARM_STATE_1, trueStr);
        cv.put(ALARM_HOUR_1, 0);
        cv.put(ALARM_MINUTE_1, 0);
        cv.put(ALARM_STATE_2, falseStr);
        cv.put(ALARM_HOUR_2, 0);
        cv.put(ALARM_MINUTE_2, 0);
        cv.put(ALARM_STATE_3, falseStr);
        cv.put(ALARM_HOUR_3, 0);
        cv.put(ALARM_MINUTE_3, 0);
        cv.put(ALARM_STATE_4, falseStr);
        cv.put(ALARM_HOUR_4, 0);
        cv.put(ALARM_MINUTE_4, 0);
        cv.put(ALARM_STATE_5, falseStr);
        cv.put(ALARM_HOUR_5, 0);
        cv.put(ALARM_MINUTE_5, 0);

        cv.put(DUST_ALARM_STATE_ALL, falseStr);
        // Default dust level 2, the same value onCreate and onUpgrade write.
        cv.put(DUST_ALARM_LEVEL, 2);
        cv.put(DUST_ALARM_STATE_1, trueStr);
        cv.put(DUST_ALARM_HOUR_1, 0);
        cv.put(DUST_ALARM_MINUTE_1, 0);
        cv.put(DUST_ALARM_STATE_2, falseStr);
        cv.put(DUST_ALARM_HOUR_2, 0);
        cv.put(DUST_ALARM_MINUTE_2, 0);
        cv.put(DUST_ALARM_STATE_3, falseStr);
        cv.put(DUST_ALARM_HOUR_3, 0);
        cv.put(DUST_ALARM_MINUTE_3, 0);
        cv.put(DUST_ALARM_STATE_4, falseStr);
        cv.put(DUST_ALARM_HOUR_4, 0);
        cv.put(DUST_ALARM_MINUTE_4, 0);
        cv.put(DUST_ALARM_STATE_5, falseStr);
        cv.put(DUST_ALARM_HOUR_5, 0);
        cv.put(DUST_ALARM_MINUTE_5, 0);

        String where = ID + "=?";
        String[] whereArgs = {String.valueOf(favoriteId)};

        // A new helper is made for this one update, and both it and the database are closed
        // immediately afterwards.
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(TABLE_NAME, cv, where, whereArgs);
        db.close();
        dbHelper.close();

        // Example: favoriteId 3 matches its seeded row, so count is 1 and the result is true;
        // favoriteId 9 matches nothing, so count is 0 and the result is false.
        if (count == 0) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Clears a slot by rewriting its row with address id 0 and in-use false. The row itself stays,
     * and its alarm settings return to defaults because set rewrites them too. The boolean from
     * set is not used.
     */
    public static void delete(Context context, @FavoriteId int favoriteId) {
        wLog.d(TAG, "delete() - favoriteId: " + favoriteId);

        set(context, favoriteId, 0, false);
    }

    /**
     * Resolves the three location strings to an address id through AddressUtils and, if one is
     * found, binds the slot to it via set, which also resets that slot's alarms.
     */
    public static boolean save(Context context, @FavoriteId int favoriteId, String location1, String location2,
            String location3) {
        wLog.d(TAG, "save() - favoriteId: " + favoriteId + ", location1: " + location1 + ", location2: " + location2
                + ", location3: " + location3);

        boolean result;
        // AddressUtils reports a missing address as -1, checked below.
        int addressId = AddressUtils.getId(context, location1, location2, location3);

        // On -1 nothing is written and false is returned. Otherwise the result is true whatever
        // set returned.
        if (addressId == -1) {
            result = false;
        } else {
            set(context, favoriteId, addressId, true);
            result = true;
        }
        return result;
    }

    /**
     * Reads the stored address id for a slot, or 0 when the slot has no row. getName and
     * getUpdateUrl use it to hand an id to AddressUtils.
     */
    private static int getAddressId(Context context, @FavoriteId int favoriteId) {
        wLog.d(TAG, "getAddressId() - favoriteId: " + favoriteId);

        String[] columns = {ADDRESS_ID};
        String where = ID + "=?";
        String[] whereArgs = {String.valueOf(favoriteId)};

        int result = 0;
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, columns, where, whereArgs, null, null, null);

            if ((c != null) && (c.moveToFirst())) {
                // Only one column was requested, so index 0 is the address id.
                result = c.getInt(0);
            }
        } finally {
            // Closes the cursor whether or not the read succeeds.
            if (c != null) {
                c.close();
            }
        }
        db.close();
        dbHelper.close();

        return result;
    }

    /**
     * Two-step lookup: the slot's address id from this table, then the display name from
     * AddressUtils, with fullName passed straight through.
     */
    public static String getName(Context context, @FavoriteId int favoriteId, boolean fullName) {
        wLog.d(TAG, "getName() - favoriteId: " + favoriteId + ", fullName: " + fullName);
        return AddressUtils.getName(context, getAddressId(context, favoriteId), fullName);
    }

    /**
     * Same two-step lookup as getName, returning the update URL data that AddressUtils builds for
     * the slot's address.
     */
    public static UrlData getUpdateUrl(Context context, @FavoriteId int favoriteId) {
        wLog.d(TAG, "getUpdateUrl() - favoriteId: " + favoriteId);
        return AddressUtils.getUpdateUrl(context, getAddressId(context, favoriteId));
    }

    /**
     * Counts slots whose in-use flag is the text "true" with one aggregate query. With the five
     * seeded rows the result ranges from 0 to 5, and an empty cursor also gives 0.
     */
    public static int getCount(Context context) {
        // count(state) under this filter counts only rows whose flag equals "true"; null flags are
        // never counted.
        String[] columns = {"count(" + EXIST + ")"};
        String where = EXIST + "=?";
        String[] whereArgs = {String.valueOf(true)};

        int result = 0;
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, columns, where, whereArgs, null, null, null);

            if ((c != null) && (c.moveToFirst())) {
                result = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        db.close();
        dbHelper.close();

        wLog.d(TAG, "getCount() - " + result);
        return result;
    }

    /**
     * Reports whether a slot is marked in use. It returns false for a missing row, a null flag, or
     * any text other than "true" (ignoring case), because parseBoolean treats all of those as
     * false.
     */
    public static boolean exists(Context context, @FavoriteId int favoriteId) {
        String[] columns = {EXIST};
        String where = ID + "=?";
        String[] whereArgs = {String.valueOf(favoriteId)};

        boolean exists = false;
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, columns, where, whereArgs, null, null, null);

            if ((c != null) && (c.moveToFirst())) {
                exists = Boolean.parseBoolean(c.getString(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        db.close();
        dbHelper.close();

        wLog.d(TAG, "exists() - favoriteId: " + favoriteId + ", exist: " + exists);
        return exists;
    }

    /**
     * Builds five Calendars that carry only a time of day. clear() resets every field, so the date
     * parts stay at Calendar defaults and only HOUR_OF_DAY and MINUTE hold data. Both arrays need
     * at least five entries. Example: hour {7,0,0,0,0} and minute {30,0,0,0,0} give 07:30 for slot
     * 1 and 00:00 for the rest.
     */
    private static Calendar[] getTimeList(int[] hour, int[] minute) {
        Calendar[] timeList = new Calendar[5];
        for (int i = 0; i < 5; i++) {
            timeList[i] = Calendar.getInstance();
            timeList[i].clear();
            timeList[i].set(Calendar.HOUR_OF_DAY, hour[i]);
            timeList[i].set(Calendar.MINUTE, minute[i]);
        }
        return timeList;
    }

    /**
     * Loads the weather alarm settings for a slot into a new AlarmData. If the slot has no row,
     * only timeList is filled (five 00:00 Calendars from the zeroed arrays), and every other field
     * keeps whatever AlarmData's constructor sets.
     */
    public static AlarmData getAlarmData(Context context, @FavoriteId int favoriteId) {
        wLog.d(TAG, "getAlarmData() - favoriteId: " + favoriteId);

        String[] columns = {ALARM_STATE_ALL,
                ALARM_WEATHER,
                ALARM_FORECAST,
                ALARM_STATE_1,
                ALARM_HOUR_1,
                ALARM_MINUTE_1,
                ALARM_STATE_2,
                ALARM_HOUR_2,
                ALARM_MINUTE_2,
                ALARM_STATE_3,
                ALARM_HOUR_3,
                ALARM_MINUTE_3,
                ALARM_STATE_4,
                ALARM_HOUR_4,
                ALARM_MINUTE_4,
                ALARM_STATE_5,
                ALARM_HOUR_5,
                ALARM_MINUTE_5
        };
        String where = ID + "=?";
        String[] whereArgs = {String.valueOf(favoriteId)};

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        AlarmData alarmData = new AlarmData();
        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, columns, where, whereArgs, null, null, null);

            // Declared outside the row check so getTimeList always receives arrays, which stay
            // zero-filled when no row is read.
            int[] hour = new int[5];
            int[] minute = new int[5];

            if ((c != null) && (c.moveToFirst())) {
                // Columns are looked up by name, so the order of the projection array can change
                // without breaking these reads.
                alarmData.enabled = Boolean.parseBoolean(c.getString(c.getColumnIndex(ALARM_STATE_ALL)));
                alarmData.weather = c.getInt(c.getColumnIndex(ALARM_WEATHER));
                alarmData.forecast = c.getInt(c.getColumnIndex(ALARM_FORECAST));

                // Writes into enabledList[0..4], so AlarmData must supply an array of at least
                // five elements before this runs.
                alarmData.enabledList[0] = Boolean.parseBoolean(c.getString(c.getColumnIndex(ALARM_STATE_1)));
                alarmData.enabledList[1] = Boolean.parseBoolean(c.getString(c.getColumnIndex(ALARM_STATE_2)));
                alarmData.enabledList[2] = Boolean.parseBoolean(c.getString(c.getColumnIndex(ALARM_STATE_3)));
                alarmData.enabledList[3] = Boolean.parseBoolean(c.getString(c.getColumnIndex(ALARM_STATE_4)));
                alarmData.enabledList[4] = Boolean.parseBoolean(c.getString(c.getColumnIndex(ALARM_STATE_5)));

                hour[0] = c.getInt(c.getColumnIndex(ALARM_HOUR_1));
                hour[1] = c.getInt(c.getColumnIndex(ALARM_HOUR_2));
                hour[2] = c.getInt(c.getColumnIndex(ALARM_HOUR_3));
                hour[3] = c.getInt(c.getColumnIndex(ALARM_HOUR_4));
                hour[4] = c.getInt(c.getColumnIndex(ALARM_HOUR_5));

                minute[0] = c.getInt(c.getColumnIndex(ALARM_MINUTE_1));
                minute[1] = c.getInt(c.getColumnIndex(ALARM_MINUTE_2));
                minute[2] = c.getInt(c.getColumnIndex(ALARM_MINUTE_3));
                minute[3] = c.getInt(c.getColumnIndex(ALARM_MINUTE_4));
                minute[4] = c.getInt(c.getColumnIndex(ALARM_MINUTE_5));
            }
            // Runs even when no row was read, so timeList is set whenever the query itself
            // succeeds.
            alarmData.timeList = getTimeList(hour, minute);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        db.close();
        dbHelper.close();

        return alarmData;
    }

    /**
     * Writes every weather alarm column for one slot from alarmData and leaves the address, in-use
     * flag and dust columns untouched. timeList needs five non-null Calendars and enabledList five
     * entries. Only the hour of day and minute of each Calendar are stored, so seconds and date
     * are dropped. The update count is ignored, so a slot id without a row changes nothing and
     * reports nothing.
     */
    public static void saveAlarm(Context context, @FavoriteId int favoriteId, AlarmData alarmData) {
        wLog.d(TAG, "saveAlarm() - favoriteId: " + favoriteId);

        ContentValues cv = new ContentValues();
        cv.put(ALARM_STATE_ALL, String.valueOf(alarmData.enabled));
        cv.put(ALARM_WEATHER, alarmData.weather);
        cv.put(ALARM_FORECAST, alarmData.forecast);
        cv.put(ALARM_STATE_1, String.valueOf(alarmData.enabledList[0]));
        cv.put(ALARM_STATE_2, String.valueOf(alarmData.enabledList[1]));
        cv.put(ALARM_STATE_3, String.valueOf(alarmData.enabledList[2]));
        cv.put(ALARM_STATE_4, String.valueOf(alarmData.enabledList[3]));
        cv.put(ALARM_STATE_5, String.valueOf(alarmData.enabledList[4]));
        // HOUR_OF_DAY keeps the 24-hour value; for example, a 7 PM Calendar stores 19, which
        // getTimeList rebuilds the same way.
        cv.put(ALARM_HOUR_1, alarmData.timeList[0].get(Calendar.HOUR_OF_DAY));
        cv.put(ALARM_HOUR_2, alarmData.timeList[1].get(Calendar.HOUR_OF_DAY));
        cv.put(ALARM_HOUR_3, alarmData.timeList[2].get(Calendar.HOUR_OF_DAY));
        cv.put(ALARM_HOUR_4, alarmData.timeList[3].get(Calendar.HOUR_OF_DAY));
        cv.put(ALARM_HOUR_5, alarmData.timeList[4].get(Calendar.HOUR_OF_DAY));
        cv.put(ALARM_MINUTE_1, alarmData.timeList[0].get(Calendar.MINUTE));
        cv.put(ALARM_MINUTE_2, alarmData.timeList[1].get(Calendar.MINUTE));
        cv.put(ALARM_MINUTE_3, alarmData.timeList[2].get(Calendar.MINUTE));
        cv.put(ALARM_MINUTE_4, alarmData.timeList[3].get(Calendar.MINUTE));
        cv.put(ALARM_MINUTE_5, alarmData.timeList[4].get(Calendar.MINUTE));

        String where = ID + "=?";
        String[] whereArgs = {String.valueOf(favoriteId)};

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(TABLE_NAME, cv, where, whereArgs);
        db.close();
        dbHelper.close();
    }

    /**
     * Dust counterpart of getAlarmData: reads the master switch, level and five timed slots for
     * one slot id. When no row exists, it falls back to five 00:00 times and constructor defaults
     * in the same way.
     */
    public static DustAlarmData getDustAlarmData(Context context, @FavoriteId int favoriteId) {
        wLog.d(TAG, "getDustAlarmData() - favoriteId: " + favoriteId);

        String[] columns = {
                DUST_ALARM_STATE_ALL,
                DUST_ALARM_LEVEL,
                DUST_ALARM_STATE_1,
                DUST_ALARM_HOUR_1,
                DUST_ALARM_MINUTE_1,
                DUST_ALARM_STATE_2,
                DUST_ALARM_HOUR_2,
                DUST_ALARM_MINUTE_2,
                DUST_ALARM_STATE_3,
                DUST_ALARM_HOUR_3,
                DUST_ALARM_MINUTE_3,
                DUST_ALARM_STATE_4,
                DUST_ALARM_HOUR_4,
                DUST_ALARM_MINUTE_4,
                DUST_ALARM_STATE_5,
                DUST_ALARM_HOUR_5,
                DUST_ALARM_MINUTE_5,
        };
        String where = ID + "=?";
        String[] whereArgs = {String.valueOf(favoriteId)};

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        DustAlarmData dustAlarmData = new DustAlarmData();
        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, columns, where, whereArgs, null, null, null);

            int[] hour = new int[5];
            int[] minute = new int[5];

            if ((c != null) && (c.moveToFirst())) {
                dustAlarmData.enabled = Boolean.parseBoolean(c.getString(c.getColumnIndex(DUST_ALARM_STATE_ALL)));
                // The level is copied as a raw integer; the seed and reset default is 2.
                dustAlarmData.level = c.getInt(c.getColumnIndex(DUST_ALARM_LEVEL));

                // Like the weather reader, this needs DustAlarmData to provide at least five
                // enabledList entries.
                dustAlarmData.enabledList[0] = Boolean.parseBoolean(c.getString(c.getColumnIndex(DUST_ALARM_STATE_1)));
                dustAlarmData.enabledList[1] = Boolean.parseBoolean(c.getString(c.getColumnIndex(DUST_ALARM_STATE_2)));
                dustAlarmData.enabledList[2] = Boolean.parseBoolean(c.getString(c.getColumnIndex(DUST_ALARM_STATE_3)));
                dustAlarmData.enabledList[3] = Boolean.parseBoolean(c.getString(c.getColumnIndex(DUST_ALARM_STATE_4)));
                dustAlarmData.enabledList[4] = Boolean.parseBoolean(c.getString(c.getColumnIndex(DUST_ALARM_STATE_5)));

                hour[0] = c.getInt(c.getColumnIndex(DUST_ALARM_HOUR_1));
                hour[1] = c.getInt(c.getColumnIndex(DUST_ALARM_HOUR_2));
                hour[2] = c.getInt(c.getColumnIndex(DUST_ALARM_HOUR_3));
                hour[3] = c.getInt(c.getColumnIndex(DUST_ALARM_HOUR_4));
                hour[4] = c.getInt(c.getColumnIndex(DUST_ALARM_HOUR_5));

                minute[0] = c.getInt(c.getColumnIndex(DUST_ALARM_MINUTE_1));
                minute[1] = c.getInt(c.getColumnIndex(DUST_ALARM_MINUTE_2));
                minute[2] = c.getInt(c.getColumnIndex(DUST_ALARM_MINUTE_3));
                minute[3] = c.getInt(c.getColumnIndex(DUST_ALARM_MINUTE_4));
                minute[4] = c.getInt(c.getColumnIndex(DUST_ALARM_MINUTE_5));
            }
            // As in getAlarmData, built from the zeroed arrays when nothing was read.
            dustAlarmData.timeList = getTimeList(hour, minute);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        db.close();
        dbHelper.close();

        return dustAlarmData;
    }

    /**
     * Writes only the dust alarm columns of one slot. It has the same five-entry requirements on
     * enabledList and timeList as saveAlarm, and it is likewise a silent no-op for an unknown slot
     * id.
     */
    public static void saveDustAlarm(Context context, @FavoriteId int favoriteId, DustAlarmData dustAlarmData) {
        wLog.d(TAG, "saveAlarm() - favoriteId: " + favoriteId);

        ContentValues cv = new ContentValues();
        cv.put(DUST_ALARM_STATE_ALL, String.valueOf(dustAlarmData.enabled));
        cv.put(DUST_ALARM_LEVEL, dustAlarmData.level);
        cv.put(DUST_ALARM_STATE_1, String.valueOf(dustAlarmData.enabledList[0]));
        cv.put(DUST_ALARM_STATE_2, String.valueOf(dustAlarmData.enabledList[1]));
        cv.put(DUST_ALARM_STATE_3, String.valueOf(dustAlarmData.enabledList[2]));
        cv.put(DUST_ALARM_STATE_4, String.valueOf(dustAlarmData.enabledList[3]));
        cv.put(DUST_ALARM_STATE_5, String.valueOf(dustAlarmData.enabledList[4]));
        cv.put(DUST_ALARM_HOUR_1, dustAlarmData.timeList[0].get(Calendar.HOUR_OF_DAY));
        cv.put(DUST_ALARM_HOUR_2, dustAlarmData.timeList[1].get(Calendar.HOUR_OF_DAY));
        cv.put(DUST_ALARM_HOUR_3, dustAlarmData.timeList[2].get(Calendar.HOUR_OF_DAY));
        cv.put(DUST_ALARM_HOUR_4, dustAlarmData.timeList[3].get(Calendar.HOUR_OF_DAY));
        cv.put(DUST_ALARM_HOUR_5, dustAlarmData.timeList[4].get(Calendar.HOUR_OF_DAY));
        cv.put(DUST_ALARM_MINUTE_1, dustAlarmData.timeList[0].get(Calendar.MINUTE));
        cv.put(DUST_ALARM_MINUTE_2, dustAlarmData.timeList[1].get(Calendar.MINUTE));
        cv.put(DUST_ALARM_MINUTE_3, dustAlarmData.timeList[2].get(Calendar.MINUTE));
        cv.put(DUST_ALARM_MINUTE_4, dustAlarmData.timeList[3].get(Calendar.MINUTE));
        cv.put(DUST_ALARM_MINUTE_5, dustAlarmData.timeList[4].get(Calendar.MINUTE));

        String where = ID + "=?";
        String[] whereArgs = {String.valueOf(favoriteId)};

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(TABLE_NAME, cv, where, whereArgs);
        db.close();
        dbHelper.close();
    }

    /**
     * Opens the favorite database at schema version 2. A fresh install runs onCreate, which builds
     * the full schema and seeds rows 1-5. A database at version 1 runs onUpgrade instead, which
     * adds the dust columns.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        /**
         * Raising this triggers onUpgrade with the stored version as oldVersion, so each new
         * version needs a matching case there.
         */
        private static final int DB_VERSION = 2;

        public DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            final String TRUE_STR = String.valueOf(true);
            final String FALSE_STR = String.valueOf(false);

            // Column order here fixes the order of the positional VALUES lists below; adding or
            // moving a column means updating all five inserts to match.
            String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY NOT NULL, "
                    + EXIST + " BOOL, "
                    + ADDRESS_ID + " INTEGER, "
                    + ALARM_STATE_ALL + " BOOL, "
                    + ALARM_WEATHER + " INTEGER, "
                    + ALARM_FORECAST + " INTEGER, "
                    + ALARM_STATE_1 + " BOOL, "
                    + ALARM_HOUR_1 + " INTEGER, "
                    + ALARM_MINUTE_1 + " INTEGER, "
                    + ALARM_STATE_2 + " BOOL, "
                    + ALARM_HOUR_2 + " INTEGER, "
                    + ALARM_MINUTE_2 + " INTEGER, "
                    + ALARM_STATE_3 + " BOOL, "
                    + ALARM_HOUR_3 + " INTEGER, "
                    + ALARM_MINUTE_3 + " INTEGER, "
                    + ALARM_STATE_4 + " BOOL, "
                    + ALARM_HOUR_4 + " INTEGER, "
                    + ALARM_MINUTE_4 + " INTEGER, "
                    + ALARM_STATE_5 + " BOOL, "
                    + ALARM_HOUR_5 + " INTEGER, "
                    + ALARM_MINUTE_5 + " INTEGER, "
                    + DUST_ALARM_STATE_ALL + " BOOL, "
                    + DUST_ALARM_LEVEL + " INTEGER, "
                    + DUST_ALARM_STATE_1 + " BOOL, "
                    + DUST_ALARM_HOUR_1 + " INTEGER, "
                    + DUST_ALARM_MINUTE_1 + " INTEGER, "
                    + DUST_ALARM_STATE_2 + " BOOL, "
                    + DUST_ALARM_HOUR_2 + " INTEGER, "
                    + DUST_ALARM_MINUTE_2 + " INTEGER, "
                    + DUST_ALARM_STATE_3 + " BOOL, "
                    + DUST_ALARM_HOUR_3 + " INTEGER, "
                    + DUST_ALARM_MINUTE_3 + " INTEGER, "
                    + DUST_ALARM_STATE_4 + " BOOL, "
                    + DUST_ALARM_HOUR_4 + " INTEGER, "
                    + DUST_ALARM_MINUTE_4 + " INTEGER, "
                    + DUST_ALARM_STATE_5 + " BOOL, "
                    + DUST_ALARM_HOUR_5 + " INTEGER, "
                    + DUST_ALARM_MINUTE_5 + " INTEGER);";

            db.execSQL(createTable);
            // Seeds slot 1: not in use and no address (null); weather master off with both
            // settings 0, slot 1 on and slots 2-5 off at 00:00; then dust master off, level 2 and
            // the same slot pattern. These are the defaults set() writes, so cleared and fresh
            // slots read alike.
            db.execSQL("INSERT INTO " + TABLE_NAME + " VALUES "
                    + "(1,"
                    + " '" + FALSE_STR + "', null,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + TRUE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 2,"
                    + " '" + TRUE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0)"
                    + ";");
            // Slots 2 to 5 repeat the same default values; only the leading _id differs.
            db.execSQL("INSERT INTO " + TABLE_NAME + " VALUES "
                    + "(2,"
                    + " '" + FALSE_STR + "', null,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + TRUE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 2,"
                    + " '" + TRUE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0)"
                    + ";");
            db.execSQL("INSERT INTO " + TABLE_NAME + " VALUES "
                    + "(3,"
                    + " '" + FALSE_STR + "', null,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + TRUE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 2,"
                    + " '" + TRUE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0)"
                    + ";");
            db.execSQL("INSERT INTO " + TABLE_NAME + " VALUES "
                    + "(4,"
                    + " '" + FALSE_STR + "', null,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + TRUE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 2,"
                    + " '" + TRUE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0)"
                    + ";");
            db.execSQL("INSERT INTO " + TABLE_NAME + " VALUES "
                    + "(5,"
                    + " '" + FALSE_STR + "', null,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + TRUE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 2,"
                    + " '" + TRUE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0,"
                    + " '" + FALSE_STR + "', 0, 0)"
                    + ";");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade or a same-version call leaves the schema as it is.
            if (newVersion <= oldVersion)
                return;

            // Only version 1 has a case. It adds the seventeen dust columns, then fills them for
            // the five seeded rows with the defaults onCreate uses. Any other oldVersion makes no
            // change.
            switch (oldVersion) {
                case 1: {
                    // 미세먼지
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_STATE_ALL + " BOOL;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_LEVEL + " INTEGER;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_STATE_1 + " BOOL;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_HOUR_1 + " INTEGER;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_MINUTE_1 + " INTEGER;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_STATE_2 + " BOOL;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_HOUR_2 + " INTEGER;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_MINUTE_2 + " INTEGER;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_STATE_3 + " BOOL;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_HOUR_3 + " INTEGER;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_MINUTE_3 + " INTEGER;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_STATE_4 + " BOOL;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_HOUR_4 + " INTEGER;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_MINUTE_4 + " INTEGER;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_STATE_5 + " BOOL;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_HOUR_5 + " INTEGER;");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUST_ALARM_MINUTE_5 + " INTEGER;");

                    final String TRUE_STR = String.valueOf(true);
                    final String FALSE_STR = String.valueOf(false);

                    // ADD COLUMN leaves existing rows with null in the new columns, which
                    // parseBoolean would read as false. This update gives rows 1-5 the seeded
                    // defaults instead, such as level 2 and dust slot 1 on. SQLite's INTEGER
                    // affinity stores quoted numbers like '2' as integers.
                    String query = "UPDATE " + TABLE_NAME + " SET "
                            + DUST_ALARM_STATE_ALL + "='" + FALSE_STR + "', "
                            + DUST_ALARM_LEVEL + "='2', "
                            + DUST_ALARM_STATE_1 + "='" + TRUE_STR + "', "
                            + DUST_ALARM_HOUR_1 + "='0', "
                            + DUST_ALARM_MINUTE_1 + "='0', "
                            + DUST_ALARM_STATE_2 + "='" + FALSE_STR + "', "
                            + DUST_ALARM_HOUR_2 + "='0', "
                            + DUST_ALARM_MINUTE_2 + "='0', "
                            + DUST_ALARM_STATE_3 + "='" + FALSE_STR + "', "
                            + DUST_ALARM_HOUR_3 + "='0', "
                            + DUST_ALARM_MINUTE_3 + "='0', "
                            + DUST_ALARM_STATE_4 + "='" + FALSE_STR + "', "
                            + DUST_ALARM_HOUR_4 + "='0', "
                            + DUST_ALARM_MINUTE_4 + "='0', "
                            + DUST_ALARM_STATE_5 + "='" + FALSE_STR + "', "
                            + DUST_ALARM_HOUR_5 + "='0', "
                            + DUST_ALARM_MINUTE_5 + "='0'"

                            + " WHERE "
                            + "(" + ID + "='1')"
                            + " OR "
                            + "(" + ID + "='2')"
                            + " OR "
                            + "(" + ID + "='3')"
                            + " OR "
                            + "(" + ID + "='4')"
                            + " OR "
                            + "(" + ID + "='5');";

                    db.execSQL(query);
                }
            }
        }
    }

    /**
     * Parallel arrays: name[i] is the full display name of slot id[i], and both arrays have the
     * same length.
     */
    public static class ExistFavoriteList {
        public Integer[] id;
        public String[] name;
    }

    /**
     * Walks the FAVORITE_MAX slot ids from FAVORITE_IDS in order and collects each slot marked in
     * use, with its full name. Each check and each name lookup opens the database again. Returns
     * null, not an empty holder, when no slot is in use. Example: if only slots 2 and 4 are in
     * use, id is {2, 4} and name holds their two full names in the same order.
     */
    @Nullable
    public static ExistFavoriteList getExistFavoriteList(Context context) {
        ExistFavoriteList existFavoriteList;
        List<Integer> idList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();

        for (int i = 0; i < dradatra.weather.data.constant.Number.FAVORITE_MAX; i++) {
            int id = dradatra.weather.data.constant.Number.FAVORITE_IDS[i];
            if (FavoriteUtils.exists(context, id)) {
                idList.add(id);
                String name = FavoriteUtils.getName(context, id, true);
                nameList.add(name);
            }
        }

        int size = idList.size();
        if (size == 0) {
            existFavoriteList = null;
        } else {
            existFavoriteList = new ExistFavoriteList();

            // Both lists grew together in the loop, so the presized arrays end up the same length.
            existFavoriteList.id = idList.toArray(new Integer[size]);
            existFavoriteList.name = nameList.toArray(new String[size]);
        }
        return existFavoriteList;
    }
}
