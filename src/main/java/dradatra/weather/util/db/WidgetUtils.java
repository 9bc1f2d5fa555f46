/*
 * Keeps a small SQLite table that ties each app widget id to a favorite id and a size code. Every
 * public method builds its own DbHelper, opens the database, runs one insert, delete, update or
 * query, then closes the database and the helper. No connection or cursor outlives a call, so
 * callers need no setup or call order. Rows are written by save, retargeted by changeFavoriteId
 * and removed by delete. The readers fall back to a default when no row matches, and the only
 * state the methods share is the database file itself.
 */
package dradatra.weather.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import dradatra.library.util.wLog;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.data.constant.Widget;
import dradatra.weather.widget.WidgetData;

public class WidgetUtils{
    
    private static final String TAG = WidgetUtils.class.getSimpleName();
    
    private static final String DB_NAME = "widget.db";
    private static final String TABLE_NAME = "widget";
    private static final String APP_WIDGET_ID = "appwidgetid";
    private static final String FAVORITE_ID = "favoriteid";
    private static final String SIZE = "size";
    
    /**
     * Static-only holder; the throw stops instantiation even through reflection.
     */
    private WidgetUtils(){
        throw new AssertionError();
    }
    
    /**
     * Creates the widget table on first open and rebuilds it when the stored schema version is
     * older than the one passed to super.
     */
    private static class DbHelper extends SQLiteOpenHelper{
        
        public DbHelper(final Context context){
            // Schema version 2: a device still holding an older version runs onUpgrade on the next
            // open, which drops the table and every saved widget row before recreating it.
            super(context, DB_NAME, null, 2);
        }
        
        @Override
        public void onCreate(final SQLiteDatabase db){
            final StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE ");
            sql.append(TABLE_NAME);
            // _id is the SQLite row key, while appwidgetid carries no unique constraint, so one
            // row per widget holds only if callers keep it that way.
            sql.append(" (_id INTEGER PRIMARY KEY NOT NULL, ");
            sql.append(APP_WIDGET_ID);
            sql.append(" INTEGER, ");
            sql.append(FAVORITE_ID);
            sql.append(" INTEGER, ");
            sql.append(SIZE);
            sql.append(" INTEGER);");    
            
            db.execSQL(sql.toString());
        }
        
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion){
            //기존 데이터를 삭제하고 다시 만든다.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
    
    /**
     * Inserts a fresh row on each call without looking for an existing one, so saving the same
     * appWidgetId twice leaves two rows with that id.
     */
    public static void save(final Context context, final int appWidgetId, @FavoriteId final int favoriteId, @Widget.Size final int size){
        wLog.d(TAG, "save() - appWidgetId: " + appWidgetId + ", favoriteId: " + favoriteId + ", size: " + size);
        
        final ContentValues cv = new ContentValues();
        cv.put(APP_WIDGET_ID, appWidgetId);
        cv.put(FAVORITE_ID, favoriteId);
        cv.put(SIZE, size);
        
        final DbHelper dbHelper = new DbHelper(context);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        // The nullColumnHack argument can be null because cv always holds three columns, never an
        // empty set.
        db.insert(TABLE_NAME, null, cv);
        
        db.close();
        dbHelper.close();
    }

    /**
     * Removes every row whose appwidgetid equals the argument, duplicates included; an id with no
     * rows simply deletes nothing.
     */
    public static void delete(final Context context, final int appWidgetId){
        wLog.d(TAG, "delete() - appWidgetId: " + appWidgetId);
        
        final String whereClause = APP_WIDGET_ID + "=?";
        final String[] whereArgs = { String.valueOf(appWidgetId) };
        
        final DbHelper dbHelper = new DbHelper(context);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        db.delete(TABLE_NAME, whereClause, whereArgs);
        
        db.close();
        dbHelper.close();
    }
    
    @FavoriteId
    public static int getFavoriteId(final Context context, final int appWidgetId){
        wLog.d(TAG, "getFavoriteId() - appWidgetId: " + appWidgetId);
        
        final String[] columns = { FAVORITE_ID };
        final String selection = APP_WIDGET_ID + "=?";
        final String[] selectionArgs = { String.valueOf(appWidgetId) };
        
        final DbHelper dbHelper = new DbHelper(context);
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        // Returned when no row matches, so a widget id that was never saved yields favorite id 1.
        final int defaultFavoriteId = 1;
        
        int favoriteId = defaultFavoriteId;
        Cursor c = null;
        try{
            c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
            // moveToFirst is false on an empty result; when several rows match, only the first row
            // read is used.
            if(c != null && c.moveToFirst()){
                favoriteId = c.getInt(0);
            }
        } finally{
            if(c != null){
                c.close();
            }
        }    
        
        db.close();
        dbHelper.close();
        
        return favoriteId;
    }
    
    /**
     * Rewrites the favorite id of every row for this widget while size and appwidgetid stay as
     * they were; an unknown id updates nothing.
     */
    public static void changeFavoriteId(final Context context, final int appWidgetId, @FavoriteId final int favoriteId){
        wLog.d(TAG, "changeFavoriteId() - appWidgetId: " + appWidgetId + ", favoriteId: " + favoriteId);
        
        final ContentValues cv = new ContentValues();
        cv.put(FAVORITE_ID, favoriteId);
        
        final String whereClause = APP_WIDGET_ID + "=?";
        final String[] whereArgs = { String.valueOf(appWidgetId) };
        
        final DbHelper dbHelper = new DbHelper(context);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        db.update(TABLE_NAME, cv, whereClause, whereArgs);
        
        db.close();
        dbHelper.close();  
    }

    /**
     * Reads all three columns of the first matching row into a new WidgetData; with no match the
     * object comes back exactly as freshly constructed.
     */
    public static WidgetData getWidgetData(final Context context, final int appWidgetId){
        wLog.d(TAG, "getFavoriteId() - appWidgetId: " + appWidgetId);
        
        final String[] columns = { APP_WIDGET_ID, FAVORITE_ID, SIZE };
        final String selection = APP_WIDGET_ID + "=?";
        final String[] selectionArgs = { String.valueOf(appWidgetId) };
        
        final DbHelper dbHelper = new DbHelper(context);
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        final WidgetData appWidgetData = new WidgetData();
        
        Cursor c = null;
        try{
            c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
            
            if(c != null && c.moveToFirst()){
                // Columns are looked up by name rather than position, so the order of the columns
                // array does not matter here.
                appWidgetData.appWidgetId = c.getInt(c.getColumnIndex(APP_WIDGET_ID));
                appWidgetData.favoriteId = c.getInt(c.getColumnIndex(FAVORITE_ID));
                appWidgetData.size = c.getInt(c.getColumnIndex(SIZE));
            }
        } finally{
            if(c != null){
                c.close();
            }
        }    
        
        db.close();
        dbHelper.close();
        
        return appWidgetData;
    }
    
    public static int getCount(final Context context){
        // count(appwidgetid) counts only rows whose appwidgetid is not NULL.
        final String[] columns = { "count(" + APP_WIDGET_ID + ")" };
        
        final DbHelper dbHelper = new DbHelper(context);
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        int count = 0;
        Cursor c = null;
        try{
            // An aggregate with no GROUP BY yields one row, so an empty table still reads back a
            // count of 0.
            c = db.query(TABLE_NAME, columns, null, null, null, null, null);
            if(c != null && c.moveToFirst()){
                count = c.getInt(0);
            }
        } finally{
            if(c != null){
                c.close();
            }
        }  
        
        db.close();
        dbHelper.close();
        
        wLog.d(TAG, "getCount() - " + count);
        
        return count;
    }
    
    /**
     * Collects the size of every row, duplicates included, in the order SQLite returns them; an
     * empty table gives an empty list rather than null.
     */
    public static List<Integer> getSizeList(final Context context){
        wLog.d(TAG, "getSizeList()");
        
        final String[] columns = { SIZE };
        
        final DbHelper dbHelper = new DbHelper(context);
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        final List<Integer> sizeList = new ArrayList<Integer>();
        
        Cursor c = null;
        try{
            c = db.query(TABLE_NAME, columns, null, null, null, null, null);
            if(c != null){
                // The cursor starts before the first row, so the first moveToNext lands on row one
                // and the loop ends after the last row.
                while(c.moveToNext()){
                    sizeList.add(c.getInt(0));
                }
            }
        } finally{
            if(c != null){
                c.close();
            }
        }  
        
        db.close();
        dbHelper.close();
        
        return sizeList;
    }
}
