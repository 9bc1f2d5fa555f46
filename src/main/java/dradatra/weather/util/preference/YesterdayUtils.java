/*
 * Keeps two short records for each favorite in their own preferences file: the latest daily record
 * ("today") and the one it replaced ("yesterday"). save() reloads the stored weather through
 * WeatherUtils.load and builds a fresh record for each favorite. Only when that record's date
 * differs from the stored "today" does the old "today" move into the "yesterday" keys. load()
 * hands back the "yesterday" record, and delete() clears both records for one favorite.
 */
package dradatra.weather.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

import dradatra.library.util.wLog;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.update.data.WeatherData;
import dradatra.weather.update.data.WeatherFavoriteData;
import dradatra.weather.yesterday.YesterdayData;

/**
 * For each favorite, keeps a "today" record and the record it replaced, "yesterday", in the
 * separate file dradatra.weather_yesterday.
 */
public class YesterdayUtils {
    private static final String TAG = YesterdayUtils.class.getSimpleName();

    /**
     * A separate file from WeatherUtils, so the records outlive the weather snapshot's own key
     * rewrites.
     */
    private static final String FILE_NAME = "dradatra.weather_yesterday";

    /**
     * Each prefix takes the favorite id directly, e.g. "yesterday.max.3" for id 3.
     */
    private static final String YESTERDAY_DATE = "yesterday.date.";
    private static final String YESTERDAY_DAY = "yesterday.day.";
    private static final String YESTERDAY_MAX = "yesterday.max.";
    private static final String YESTERDAY_MIN = "yesterday.min.";
    private static final String YESTERDAY_RAINFALL = "yesterday.rainfall.";
    private static final String YESTERDAY_WINDSPEED = "yesterday.windspeed.";

    private static final String TODAY_DATE = "today.date.";
    private static final String TODAY_DAY = "today.day.";
    private static final String TODAY_MAX = "today.max.";
    private static final String TODAY_MIN = "today.min.";
    private static final String TODAY_RAINFALL = "today.rainfall.";
    private static final String TODAY_WINDSPEED = "today.windspeed.";

    private YesterdayUtils() {
        throw new AssertionError();
    }

    /**
     * Reads the stored weather rather than taking data as an argument, so WeatherUtils.save should
     * already have run for the latest values to be used.
     */
    public static void save(Context context) {
        wLog.d(TAG, "save()");
        WeatherData model = WeatherUtils.load(context);

        for (WeatherFavoriteData data : model.favorite) {
            // 저장된 날씨정보 없으면 패스
            if (data.hour.announceTime == null) {
                continue;
            }

            // Read before anything is written, so the previous "today" is still in memory when it
            // is moved into the "yesterday" keys below.
            YesterdayData saved = getToday(context, data.id);
            YesterdayData today = new YesterdayData(data);

            // Nothing is stored when building the record from the favorite sets error.
            if (today.error == false) {
                // A rotation happens only when the date changes. On the first run the stored date
                // is the default "-", so the new record becomes "today" and an all-"-" record
                // becomes "yesterday". A second save on the same date changes nothing.
                if (saved.date.equals(today.date) == false) {
                    // Each helper commits separately. Because saved was already read, the order of
                    // these two calls does not change what is stored.
                    saveToday(context, today, data.id);
                    saveYesterday(context, saved, data.id);
                }
            }
        }
    }

    // 저장된 오늘 기록 읽기
    private static YesterdayData getToday(Context context, @FavoriteId int id) {
        wLog.d(TAG, "getToday() - favoriteId: " + id);
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        YesterdayData data = new YesterdayData();

        // Every field falls back to "-" when nothing has been stored for this id yet.
        data.date = sp.getString(TODAY_DATE + id, "-");
        data.day = sp.getString(TODAY_DAY + id, "-");
        data.temperatureMax = sp.getString(TODAY_MAX + id, "-");
        data.temperatureMin = sp.getString(TODAY_MIN + id, "-");
        data.rainfall = sp.getString(TODAY_RAINFALL + id, "-");
        data.windSpeed = sp.getString(TODAY_WINDSPEED + id, "-");
        return data;
    }

    // 오늘 기록 저장
    private static void saveToday(Context context, YesterdayData data, @FavoriteId int id) {
        wLog.d(TAG, "saveToday() - favoriteId: " + id);
        SharedPreferences.Editor editor =
                context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();

        editor.putString(TODAY_DATE + id, data.date);
        editor.putString(TODAY_DAY + id, data.day);
        editor.putString(TODAY_MAX + id, data.temperatureMax);
        editor.putString(TODAY_MIN + id, data.temperatureMin);
        editor.putString(TODAY_RAINFALL + id, data.rainfall);
        editor.putString(TODAY_WINDSPEED + id, data.windSpeed);
        editor.commit();
    }

    // 어제 기록 저장
    private static void saveYesterday(Context context, YesterdayData data, @FavoriteId int id) {
        wLog.d(TAG, "saveYesterday() - favoriteId: " + id);
        SharedPreferences.Editor editor =
                context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();

        editor.putString(YESTERDAY_DATE + id, data.date);
        editor.putString(YESTERDAY_DAY + id, data.day);
        editor.putString(YESTERDAY_MAX + id, data.temperatureMax);
        editor.putString(YESTERDAY_MIN + id, data.temperatureMin);
        editor.putString(YESTERDAY_RAINFALL + id, data.rainfall);
        editor.putString(YESTERDAY_WINDSPEED + id, data.windSpeed);
        editor.commit();
    }

    // 어제 기록 읽기
    public static YesterdayData load(Context context, @FavoriteId int id) {
        wLog.d(TAG, "load() - favoriteId: " + id);
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        YesterdayData data = new YesterdayData();

        data.date = sp.getString(YESTERDAY_DATE + id, "-");
        data.day = sp.getString(YESTERDAY_DAY + id, "-");
        data.temperatureMax = sp.getString(YESTERDAY_MAX + id, "-");
        data.temperatureMin = sp.getString(YESTERDAY_MIN + id, "-");
        data.rainfall = sp.getString(YESTERDAY_RAINFALL + id, "-");
        data.windSpeed = sp.getString(YESTERDAY_WINDSPEED + id, "-");
        return data;
    }

    // 즐겨찾기 삭제시 함께 삭제
    public static void delete(Context context, @FavoriteId int id) {
        wLog.d(TAG, "delete() - favoriteId: " + id);
        SharedPreferences.Editor editor =
                context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(YESTERDAY_DATE + id);
        editor.remove(YESTERDAY_DAY + id);
        editor.remove(YESTERDAY_MAX + id);
        editor.remove(YESTERDAY_MIN + id);
        editor.remove(YESTERDAY_RAINFALL + id);
        editor.remove(YESTERDAY_WINDSPEED + id);

        editor.remove(TODAY_DATE + id);
        editor.remove(TODAY_DAY + id);
        editor.remove(TODAY_MAX + id);
        editor.remove(TODAY_MIN + id);
        editor.remove(TODAY_RAINFALL + id);
        editor.remove(TODAY_WINDSPEED + id);
        editor.commit();
    }


}
