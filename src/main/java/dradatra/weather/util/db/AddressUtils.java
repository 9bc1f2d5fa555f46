/*
 * Reads the bundled address database, which is copied from the app assets into the internal
 * database folder, and answers lookups by location names or by row id. getLocation1List,
 * getLocation2List and getLocation3List feed a three-level province, district and town selection.
 * getId turns that selection into a row id, and getName and getUpdateUrl read the row back by that
 * id. copyDb writes the database file and records version 19 in the default shared preferences.
 * isNeedUpdate compares against that same value, and exists and getUpdateUrl call copyDb when
 * opening or querying fails. Each query opens its own helper and closes it before returning.
 */
package dradatra.weather.util.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import dradatra.library.util.wLog;
import dradatra.weather.data.constant.FolderPath;
import dradatra.weather.update.data.UrlData;
import dradatra.weather.util.WeekLocationFilter;

public class AddressUtils {

	private static final String TAG = AddressUtils.class.getSimpleName();

	private AddressUtils() {
		throw new AssertionError();
	}

	private static final String DB_NAME = "address.db";
	private static final String TABLE_NAME = "address";
	private static final String ID = "_id";
	private static final String LOCATION1 = "loc1";
	private static final String LOCATION2 = "loc2";
	private static final String LOCATION3 = "loc3";
	private static final String NOW_TEMPERATURE = "now_temp";
	private static final String NOW_ICON = "now_ico";
	private static final String TOWN = "town";
	private static final String SHARED_PREFERENCE_KEY_DB_VERSION = "SHARED_PREFERENCE_KEY_DB_VERSION";

	/**
	 * Returned by getId when no row matches all three names.
	 */
	static final int UNKNOWN_ID = -1;

	/**
	 * Selects _id where loc1, loc2 and loc3 all match exactly. Only the first row's id is returned
	 * if several match, and UNKNOWN_ID is returned if none do.
	 */
	static int getId(Context context, String location1, String location2, String location3) {
		wLog.d(TAG, "getId() - " + location1 + " " + location2 + " " + location3);

		final String[] columns = {ID};
		final String selection = LOCATION1 + "=? AND " + LOCATION2 + "=? AND " + LOCATION3 + "=?";
		final String[] selectionArgs = {location1, location2, location3};

		// A new helper is created and closed on every call, so no connection is shared between
		// calls or threads here.
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		int id = UNKNOWN_ID;
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, columns, selection, selectionArgs,
					null, null, null);
			if (c != null && c.moveToFirst()) {
				id = c.getInt(0);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		db.close();
		dbHelper.close();

		return id;
	}

	/**
	 * Builds a UrlData from one row. The two weekly fields are not stored in the table: they are
	 * derived from loc1 and loc2 through WeekLocationFilter, in that order, because getWeekRssCity
	 * needs the code from getWeekExplain. If no row has this id, urlCode is wrapped without any of
	 * these fields set.
	 */
	static UrlData getUpdateUrl(Context context, int id) {
		wLog.d(TAG, "getUpdateUrl() - id: " + id);

		final String[] columns = {
				LOCATION1, LOCATION2, NOW_TEMPERATURE, NOW_ICON, TOWN
		};
		final String selection = ID + "=?";
		final String[] selectionArgs = {String.valueOf(id)};

		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		UrlData.UrlCode urlCode = new UrlData.UrlCode();
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, columns, selection, selectionArgs,
					null, null, null);
			if (c != null && c.moveToFirst()) {
				urlCode.nowTemperature = c.getString(c.getColumnIndex(NOW_TEMPERATURE));
				urlCode.nowIcon = c.getString(c.getColumnIndex(NOW_ICON));
				urlCode.town = c.getString(c.getColumnIndex(TOWN));

				String loc1 = c.getString(c.getColumnIndex(LOCATION1));
				String loc2 = c.getString(c.getColumnIndex(LOCATION2));
				urlCode.weekExplain = WeekLocationFilter.getWeekExplain(loc1, loc2);
				urlCode.weekRssCity = WeekLocationFilter.getWeekRssCity(
						urlCode.weekExplain, loc1, loc2);
			}

		} catch (SQLiteException e) {
			wLog.e(TAG, e.toString() + " - Need to update DB in AddressUtil.getUpdateUrl(Context context, int id)");
			copyDb(context);

		} finally {
			if (c != null) {
				c.close();
			}
		}

		db.close();
		dbHelper.close();

		return new UrlData(urlCode);
	}

	/**
	 * With fullName the result is "loc1 loc2 loc3" separated by spaces, and loc2 is dropped when
	 * it is "세종특별자치시", giving "loc1 loc3". Without it, only loc3 is returned. A missing id gives
	 * "".
	 */
	static String getName(Context context, int id, boolean fullName) {
		wLog.d(TAG, "getName() - id: " + id + ", fullName: " + fullName);

		String[] columns;
		if (fullName) {
			columns = new String[]{LOCATION1, LOCATION2, LOCATION3};
		} else {
			columns = new String[]{LOCATION3};
		}
		final String selection = ID + "=?";
		final String[] selectionArgs = {String.valueOf(id)};

		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder sb = new StringBuilder();
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, columns, selection, selectionArgs,
					null, null, null);
			if (c != null && c.moveToFirst()) {
				if (fullName) {
					sb.append(c.getString(c.getColumnIndex(LOCATION1)));
					sb.append(" ");

					String middleName = c.getString(c.getColumnIndex(LOCATION2));
					if (!"세종특별자치시".equals(middleName)) {
						sb.append(middleName);
						sb.append(" ");
					}

					sb.append(c.getString(c.getColumnIndex(LOCATION3)));
				}
				else {
					// Index 0 is the only selected column, LOCATION3, in this branch.
					sb.append(c.getString(0));
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		db.close();
		dbHelper.close();

		return sb.toString();
	}

	/**
	 * Grouping by loc1 yields each province once, sorted by loc1.
	 */
	public static List<String> getLocation1List(Context context) {
		wLog.d(TAG, "getLocation1List()");

		final String[] columns = {LOCATION1};

		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> addressList = new ArrayList<String>();

		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, columns, null, null,
					LOCATION1, null, LOCATION1);
			if (c != null) {
				while (c.moveToNext()) {
					addressList.add(c.getString(0));
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		db.close();
		dbHelper.close();

		return addressList;
	}

	/**
	 * Distinct loc2 values within one loc1, sorted.
	 */
	public static List<String> getLocation2List(Context context, String location1) {
		wLog.d(TAG, "getLocation2List() - location1: " + location1);

		final String[] columns = {LOCATION2};
		final String selection = LOCATION1 + "=?";
		final String[] selectionArgs = {location1};

		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> addressList = new ArrayList<String>();

		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, columns, selection, selectionArgs,
					LOCATION2, null, LOCATION2);
			if (c != null) {
				while (c.moveToNext()) {
					addressList.add(c.getString(0));
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		db.close();
		dbHelper.close();

		return addressList;
	}

	/**
	 * No grouping here, so duplicate loc3 rows under the same loc1 and loc2 would each appear,
	 * sorted by loc3.
	 */
	public static List<String> getLocation3List(Context context, String location1, String location2) {
		wLog.d(TAG, "getLocation2List() - location1: " + location1
				+ ", location2: " + location2);

		final String[] columns = {LOCATION3};
		final String selection = LOCATION1 + "=? AND " + LOCATION2 + "=?";
		final String[] selectionArgs = {location1, location2};

		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> addressList = new ArrayList<String>();

		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, columns, selection, selectionArgs,
					null, null, LOCATION3);
			if (c != null) {
				while (c.moveToNext()) {
					addressList.add(c.getString(0));
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		db.close();
		dbHelper.close();

		return addressList;
	}

	/**
	 * True whenever the stored version is not 19, including when the key is absent (default 0), so
	 * a fresh install reports that an update is needed.
	 */
	public static boolean isNeedUpdate(Context context) {
		boolean result = false;

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int version = preferences.getInt(SHARED_PREFERENCE_KEY_DB_VERSION, 0);

		if (19 != version) {
			result = true;
		}

		wLog.d(TAG, "isNeedUpdate() - " + result);
		return result;
	}

	/**
	 * Opens the file read-only just to test it. On failure it triggers copyDb but still returns
	 * false for this call, because db stays null.
	 */
	public static boolean exists(Context context) {
		boolean result = true;

		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(FolderPath.INTERNAL_DB_FULL + DB_NAME,
					null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {
			wLog.e(TAG, e.toString());
			copyDb(context);
		}

		if (db != null) {
			db.close();
		}

		if (db == null) {
			result = false;
		}

		wLog.d(TAG, "exists() - " + result);
		return result;
	}

	/**
	 * Overwrites the database file with the asset copy in 1024-byte chunks. The version is
	 * recorded only after a full copy; on IOException it returns false and the stored version is
	 * left unchanged.
	 */
	public static boolean copyDb(Context context) {
		wLog.i(TAG, "copyDb()");

		int length;
		byte[] buffer = new byte[1024];
		String path;
		File f;
		InputStream is = null;
		OutputStream os = null;

		try {
			path = FolderPath.INTERNAL_DB_FULL + DB_NAME;
			f = new File(path);
			// mkdir creates only the immediate parent folder, not missing ancestors.
			f.getParentFile().mkdir();

			is = context.getAssets().open(DB_NAME);
			os = new FileOutputStream(path);

			// read returns -1 at end of stream, which ends the loop.
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}

			os.flush();
			os.close();
			is.close();

		} catch (IOException e) {
			wLog.e(TAG, e.toString());
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(SHARED_PREFERENCE_KEY_DB_VERSION, 19);
		editor.commit();

		return true;
	}

	/**
	 * Both callbacks are empty: the file already exists from copyDb, so the helper only opens it
	 * under version 1 and never creates or migrates tables.
	 */
	private static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
			// Do nothing
		}
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Do nothing
        }
    }
}
