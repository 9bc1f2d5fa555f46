/*
 * Persists a WeatherData snapshot and weather-warning state as string and int entries in one
 * private SharedPreferences file, and rebuilds them on load. save() writes a global update time,
 * 14 nationwide entries and, for each favorite, current values, a variable number of hourly rows
 * and 17 weekly rows. load() walks the favorite slots up to Number.FAVORITE_MAX and skips any slot
 * whose stored id is 0. The hourly row count is stored per favorite, and load, delete and the
 * pre-save cleanup all use it to know how many row keys exist. Radar, satellite and warning
 * announce times are written by their own methods and read back by load().
 */
package dradatra.weather.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

import dradatra.library.util.wLog;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.data.constant.Number;
import dradatra.weather.update.data.WeatherData;
import dradatra.weather.update.data.WeatherFavoriteData;
import dradatra.weather.warning.WarningData;
import dradatra.weather.warning.WarningUpdate;

/**
 * Stores the latest weather in the private preferences file dradatra.weather_data. A per-favorite key
 * is the prefix plus the favorite id, and list rows also add the row index. For example, HOUR_TIME
 * with id 3 and row 12 gives "hour.time.312".
 */
public class WeatherUtils {
    private static final String TAG = WeatherUtils.class.getSimpleName();

    /**
     * Every method opens this same file with MODE_PRIVATE, so all keys below share one namespace
     * and must stay distinct.
     */
    private static final String FILE_NAME = "dradatra.weather_data";

    /**
     * Global keys with no id suffix. The radar and satellite times are written only by their own
     * save methods, and load() reads them with a placeholder default.
     */
    private static final String RADAR_ANNOUNCE_TIME = "radar.update.time";
    private static final String SATELLITE_ANNOUNCE_TIME = "satellite.update.time";
    private static final String UPDATE_TIME = "now.update.system.time";

    /**
     * Nationwide prefixes take a position from 0 to 13, e.g. "whole.country.temp.13" for the last
     * entry.
     */
    private static final String WHOLE_COUNTRY_STATE = "whole.country.icon.";
    private static final String WHOLE_COUNTRY_TEMPERATURE = "whole.country.temp.";

    private static final String WARNING_MAIN = "warning.main";
    private static final String WARNING_PRELIMINARY = "warning.preliminary";
    private static final String WARNING_TAKE_EFFECT_TIME = "warning.takeeffecttime";
    private static final String WARNING_ANNOUNCE_TIME = "warning.announcetime";
    private static final String WARNING_LAST_TITLE = "warning.lasttitle";
    private static final String WARNING_LAST_TAKE_EFFECT_TIME = "warning.lasttakeeffecttime";

    /**
     * Slot key: "index.of.db." plus a position from 0 to FAVORITE_MAX - 1 holds a favorite id, and
     * load() treats 0 as an empty slot.
     */
    private static final String FAVORITE_INDEX = "index.of.db.";
    private static final String NOW_TEMPERATURE = "now.temp.";
    private static final String NOW_STATE = "now.desc.";
    private static final String NOW_RAINFALL = "now.rainfall.";
    private static final String NOW_SNOWFALL = "now.snowfall.";
    private static final String NOW_WIND_SPEED = "now.windspeed.";
    private static final String NOW_WIND_DIRECTION = "now.winddirection.";
    private static final String NOW_HUMIDITY = "now.humidity.";

    /**
     * Hourly prefixes take the favorite id followed by the row index. The number of rows written
     * is kept under HOUR_DATA_COUNT.
     */
    private static final String HOUR_TIME = "hour.time.";
    private static final String HOUR_DAY = "hour.day.";
    private static final String HOUR_TEMPERATURE = "hour.temp.";
    private static final String HOUR_STATE = "hour.wfkor.";
    private static final String HOUR_RAINFALL = "hour.r12.";
    private static final String HOUR_SNOWFALL = "hour.s12.";
    private static final String HOUR_PROBABILITY = "hour.pop.";
    private static final String HOUR_HUMIDITY = "hour.humidity.";
    private static final String HOUR_WIND_SPEED = "hour.windspeed.";
    private static final String HOUR_WIND_DIRECTION = "hour.winddirection.";
    private static final String HOUR_ANNOUNCE_TIME = "hour.announcetime.";
    /**
     * Holds how many hourly rows were last written for a favorite, so the same row keys can later
     * be read or removed.
     */
    private static final String HOUR_DATA_COUNT = "hour.data.count.";

    /**
     * Weekly prefixes are followed by the id and a row index from 0 to 16. Explain and announce
     * time take the id alone.
     */
    private static final String WEEK_STATE = "week.state.";
    private static final String WEEK_TEMPERATURE_MIN = "week.min.";
    private static final String WEEK_TEMPERATURE_MAX = "week.max.";
    private static final String WEEK_EXPLAIN = "week.explain.";
    private static final String WEEK_ANNOUNCE_TIME = "week.announcetime.";

    /**
     * Static helpers only. Construction is blocked even through reflection.
     */
    private WeatherUtils() {
        throw new AssertionError();
    }

    /**
     * 날씨 저장
     */
    public static void save(Context context, WeatherData model) {
        wLog.d(TAG, "save()");
        SharedPreferences.Editor editor =
                context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();

        // Only the local update time is stored here. Radar, satellite and warning times are not
        // part of this write.
        editor.putString(UPDATE_TIME, model.updateTime);

        // 전국 날씨
        for (int index = 0; index < 14; index++) {
            editor.putString(WHOLE_COUNTRY_STATE + index, model.wholeCountry.state.get(index));
            editor.putString(WHOLE_COUNTRY_TEMPERATURE + index, model.wholeCountry.temperature.get(index));
        }

        int length = model.favorite.size();

        for (int index = 0; index < length; index++) {
            // Slot positions follow the order of model.favorite. The id is then used to fetch the
            // matching WeatherFavoriteData through model.get(id).
            int id = model.favorite.get(index).id;
            WeatherFavoriteData favorite = model.get(id);
            editor.putInt(FAVORITE_INDEX + index, id);
            editor.putString(NOW_TEMPERATURE + id, favorite.now.temperature);
            editor.putString(NOW_STATE + id, favorite.now.state);
            editor.putString(NOW_RAINFALL + id, favorite.now.rainfall);
            editor.putString(NOW_SNOWFALL + id, favorite.now.snowfall);
            editor.putString(NOW_WIND_SPEED + id, favorite.now.windSpeed);
            editor.putString(NOW_WIND_DIRECTION + id, favorite.now.windDirection);
            editor.putString(NOW_HUMIDITY + id, favorite.now.humidity);

            // 시간별 날씨데이터 갯수가 다를 수 있으므로 이전 데이터 지우고 다시 저장한다
            deletePreviousHourData(context, id);

            // The row count comes from the day list. Every other hourly list is read by the same
            // index, so each must be at least this long.
            int countHourData = favorite.hour.day.size();
            // This commits the count at once through its own editor, while the row values stay
            // pending in this method's editor until the final commit.
            saveHourDataCount(context, id, countHourData);

            for (int i = 0; i < countHourData; i++) {
                editor.putString(HOUR_TIME + id + i, favorite.hour.time.get(i));
                editor.putString(HOUR_DAY + id + i, favorite.hour.day.get(i));
                editor.putString(HOUR_TEMPERATURE + id + i, favorite.hour.temperature.get(i));
                editor.putString(HOUR_STATE + id + i, favorite.hour.state.get(i));
                editor.putString(HOUR_RAINFALL + id + i, favorite.hour.rainfall.get(i));
                editor.putString(HOUR_SNOWFALL + id + i, favorite.hour.snowfall.get(i));
                editor.putString(HOUR_PROBABILITY + id + i, favorite.hour.probability.get(i));
                editor.putString(HOUR_HUMIDITY + id + i, favorite.hour.humidity.get(i));
                editor.putString(HOUR_WIND_SPEED + id + i, favorite.hour.windSpeed.get(i));
                editor.putString(HOUR_WIND_DIRECTION + id + i, favorite.hour.windDirection.get(i));
            }

            editor.putString(HOUR_ANNOUNCE_TIME + id, favorite.hour.announceTime);

            // Weekly data is always 17 rows. All three weekly lists must hold at least 17 entries.
            for (int i = 0; i < 17; i++) {
                editor.putString(WEEK_STATE + id + i, favorite.week.state.get(i));
                editor.putString(WEEK_TEMPERATURE_MAX + id + i, favorite.week.temperatureMax.get(i));
                editor.putString(WEEK_TEMPERATURE_MIN + id + i, favorite.week.temperatureMin.get(i));
            }
            editor.putString(WEEK_EXPLAIN + id, favorite.week.explain);
            editor.putString(WEEK_ANNOUNCE_TIME + id, favorite.week.announceTime);

        }

        // Synchronous commit of every put made by this editor. The hourly removals and the count
        // were already committed by the helpers above.
        editor.commit();
    }

    /**
     * 날씨 불러오기
     */
    public static WeatherData load(Context context) {
        wLog.d(TAG, "load()");
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        WeatherData model = new WeatherData();
        // Missing timestamps come back as the fixed placeholder "0000.00.00 00:00" rather than
        // null.
        model.updateTime = sp.getString(UPDATE_TIME, "0000.00.00 00:00");
        model.radarAnnounceTime = sp.getString(RADAR_ANNOUNCE_TIME, "0000.00.00 00:00");
        model.satelliteAnnounceTime = sp.getString(SATELLITE_ANNOUNCE_TIME, "0000.00.00 00:00");
        model.warningAnnounceTime = sp.getString(WARNING_ANNOUNCE_TIME, "0000.00.00 00:00");

        // 전국 날씨
        for (int index = 0; index < 14; index++) {
            model.wholeCountry.state.add(sp.getString(WHOLE_COUNTRY_STATE + index, null));
            model.wholeCountry.temperature.add(sp.getString(WHOLE_COUNTRY_TEMPERATURE + index, null));
        }

        // Scans every possible slot instead of stopping at the first empty one, because delete()
        // can clear a slot in the middle.
        for (int index = 0; index < Number.FAVORITE_MAX; index++) {
            int id = sp.getInt(FAVORITE_INDEX + index, 0);

            // A slot removed by delete() or never written returns the default 0 and is skipped, so
            // that id never reaches the model.
            if (id != 0) {
                WeatherFavoriteData favorite = new WeatherFavoriteData();

                // Current temperature and state fall back to "-", while the other current values
                // fall back to null.
                favorite.now.temperature = sp.getString(NOW_TEMPERATURE + id, "-");
                favorite.now.state = sp.getString(NOW_STATE + id, "-");
                favorite.now.rainfall = sp.getString(NOW_RAINFALL + id, null);
                favorite.now.snowfall = sp.getString(NOW_SNOWFALL + id, null);
                favorite.now.windDirection = sp.getString(NOW_WIND_DIRECTION + id, null);
                favorite.now.windSpeed = sp.getString(NOW_WIND_SPEED + id, null);
                favorite.now.humidity = sp.getString(NOW_HUMIDITY + id, null);

                // When no count was stored, getSavedHourDataCount returns 15, so 15 rows filled
                // with "-" are built.
                int countHourData = getSavedHourDataCount(context, id);

                for (int i = 0; i < countHourData; i++) {
                    favorite.hour.time.add(sp.getString(HOUR_TIME + id + i, "-"));
                    favorite.hour.day.add(sp.getString(HOUR_DAY + id + i, "-"));
                    favorite.hour.temperature.add(sp.getString(HOUR_TEMPERATURE + id + i, "-"));
                    favorite.hour.state.add(sp.getString(HOUR_STATE + id + i, "-"));
                    favorite.hour.rainfall.add(sp.getString(HOUR_RAINFALL + id + i, "-"));
                    favorite.hour.snowfall.add(sp.getString(HOUR_SNOWFALL + id + i, "-"));
                    favorite.hour.probability.add(sp.getString(HOUR_PROBABILITY + id + i, "-"));
                    favorite.hour.humidity.add(sp.getString(HOUR_HUMIDITY + id + i, "-"));
                    favorite.hour.windSpeed.add(sp.getString(HOUR_WIND_SPEED + id + i, "-"));
                    favorite.hour.windDirection.add(sp.getString(HOUR_WIND_DIRECTION + id + i, "-"));
                }

                // The hourly and weekly announce times default to a 12-character run of zeros
                // instead of null.
                favorite.hour.announceTime =
                        sp.getString(HOUR_ANNOUNCE_TIME + id, "000000000000");

                for (int i = 0; i < 17; i++) {
                    favorite.week.state.add(sp.getString(WEEK_STATE + id + i, "-"));
                    favorite.week.temperatureMax
                            .add(sp.getString(WEEK_TEMPERATURE_MAX + id + i, "-"));
                    favorite.week.temperatureMin
                            .add(sp.getString(WEEK_TEMPERATURE_MIN + id + i, "-"));
                }

                favorite.week.explain = sp.getString(WEEK_EXPLAIN + id, "-");
                favorite.week.announceTime =
                        sp.getString(WEEK_ANNOUNCE_TIME + id, "000000000000");

                // Each favorite is registered under the id it was stored with, not under its slot
                // position.
                model.add(favorite, id);
            }
        }

        return model;
    }

    /**
     * 즐겨찾기 삭제시 해당 데이터 삭제
     */
    public static void delete(Context context, @FavoriteId int favoriteId) {
        wLog.d(TAG, "delete() - favoriteId: " + favoriteId);
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Finds the first slot holding this id and clears it, so load() no longer sees the
        // favorite. Later slots are not shifted.
        for (int index = 0; index < Number.FAVORITE_MAX; index++) {
            if (favoriteId == sp.getInt(FAVORITE_INDEX + index, 0)) {
                editor.remove(FAVORITE_INDEX + index);
                break;
            }
        }

        editor.remove(NOW_TEMPERATURE + favoriteId);
        editor.remove(NOW_STATE + favoriteId);
        editor.remove(NOW_RAINFALL + favoriteId);
        editor.remove(NOW_SNOWFALL + favoriteId);
        editor.remove(NOW_WIND_DIRECTION + favoriteId);
        editor.remove(NOW_WIND_SPEED + favoriteId);
        editor.remove(NOW_HUMIDITY + favoriteId);

        // The count is read before HOUR_DATA_COUNT is removed below. All removals sit in this
        // editor and apply together at the commit.
        int countHourData = getSavedHourDataCount(context, favoriteId);

        for (int i = 0; i < countHourData; i++) {
            editor.remove(HOUR_TIME + favoriteId + i);
            editor.remove(HOUR_DAY + favoriteId + i);
            editor.remove(HOUR_TEMPERATURE + favoriteId + i);
            editor.remove(HOUR_STATE + favoriteId + i);
            editor.remove(HOUR_RAINFALL + favoriteId + i);
            editor.remove(HOUR_SNOWFALL + favoriteId + i);
            editor.remove(HOUR_PROBABILITY + favoriteId + i);
            editor.remove(HOUR_HUMIDITY + favoriteId + i);
            editor.remove(HOUR_WIND_SPEED + favoriteId + i);
            editor.remove(HOUR_WIND_DIRECTION + favoriteId + i);
        }

        editor.remove(HOUR_ANNOUNCE_TIME + favoriteId);
        editor.remove(HOUR_DATA_COUNT + favoriteId);

        // Weekly keys always span rows 0 to 16, so no stored count is needed to find them.
        for (int i = 0; i < 17; i++) {
            editor.remove(WEEK_STATE + favoriteId + i);
            editor.remove(WEEK_TEMPERATURE_MAX + favoriteId + i);
            editor.remove(WEEK_TEMPERATURE_MIN + favoriteId + i);
        }

        editor.remove(WEEK_EXPLAIN + favoriteId);
        editor.remove(WEEK_ANNOUNCE_TIME + favoriteId);

        editor.commit();
    }

    /**
     * 위성 최신 발표시간 저장
     */
    public static void saveSatteliteAnnounceTime(Context context, String announceTime) {
        wLog.d(TAG, "saveSatteliteAnnounceTime() - time: " + announceTime);
        SharedPreferences.Editor editor =
                context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(SATELLITE_ANNOUNCE_TIME, announceTime);
        editor.commit();
    }

    /**
     * 레이더 최신 발표시간 저장
     */
    public static void saveRadarAnnounceTime(Context context, String announceTime) {
        wLog.d(TAG, "saveRadarAnnounceTime() - time: " + announceTime);
        SharedPreferences.Editor editor =
                context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(RADAR_ANNOUNCE_TIME, announceTime);
        editor.commit();
    }

    /**
     * 저장된 시간별 날씨데이터 갯수 읽기
     */
    public static int getSavedHourDataCount(
            Context context, @FavoriteId int favoriteId) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        int count = sp.getInt(HOUR_DATA_COUNT + favoriteId, 15);

        wLog.d(TAG, "getSavedHourDataCount() - savedCount: " + count);
        return count;
    }

    /**
     * 시간별 날씨 데이터 갯수 저장
     */
    private static void saveHourDataCount(
            Context context, @FavoriteId int favoriteId, int count) {
        wLog.d(TAG, "saveHourDataCount() - favoriteId: " + favoriteId + ", dataCount: " + count);
        SharedPreferences.Editor editor =
                context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // Committed on its own editor, so the new count is visible to later reads even before
        // save() commits its row values.
        editor.putInt(HOUR_DATA_COUNT + favoriteId, count);
        editor.commit();
    }

    // 시간별 날씨 데이터 저장할 때 삭제 용도로 사용
    private static void deletePreviousHourData(Context context, @FavoriteId int favoriteId) {
        wLog.d(TAG, "deletePreviousHourData() - favoriteId: " + favoriteId);
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int countHourData = getSavedHourDataCount(context, favoriteId);

        for (int i = 0; i < countHourData; i++) {
            editor.remove(HOUR_TIME + favoriteId + i);
            editor.remove(HOUR_DAY + favoriteId + i);
            editor.remove(HOUR_TEMPERATURE + favoriteId + i);
            editor.remove(HOUR_STATE + favoriteId + i);
            editor.remove(HOUR_RAINFALL + favoriteId + i);
            editor.remove(HOUR_SNOWFALL + favoriteId + i);
            editor.remove(HOUR_PROBABILITY + favoriteId + i);
            editor.remove(HOUR_HUMIDITY + favoriteId + i);
            editor.remove(HOUR_WIND_SPEED + favoriteId + i);
            editor.remove(HOUR_WIND_DIRECTION + favoriteId + i);
        }

        editor.remove(HOUR_ANNOUNCE_TIME + favoriteId);
        editor.commit();
    }

    /**
     * 기상특보 데이터 저장
     */
    public static void saveWarning(Context context, WarningData data, String announceTime) {
        wLog.d(TAG, "saveWarning()");
        SharedPreferences.Editor editor =
                context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(WARNING_MAIN, data.contentMain);
        editor.putString(WARNING_PRELIMINARY, data.contentPreliminary);
        editor.putString(WARNING_TAKE_EFFECT_TIME, data.takeEffectTime);
        editor.putString(WARNING_ANNOUNCE_TIME, announceTime);
        editor.commit();
    }

    /**
     * 기상특보 데이터 읽기
     */
    public static WarningData loadWarning(Context context, boolean imageLoad) {
        wLog.d(TAG, "loadWarning()");
        WarningData data = new WarningData();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        data.contentMain = sp.getString(WARNING_MAIN, null);
        data.contentPreliminary = sp.getString(WARNING_PRELIMINARY, null);

        if (imageLoad) {
            // Index 0 fills the main image and index 1 fills the preliminary image. When imageLoad
            // is false, both image fields keep whatever new WarningData() set.
            data.imageMain = WarningUpdate.getImage(0);
            data.imagePreliminary = WarningUpdate.getImage(1);
        }

        data.takeEffectTime = sp.getString(WARNING_TAKE_EFFECT_TIME, null);
        return data;
    }

    /**
     * 마지막 기상특보 상태 저장
     */
    public static void saveLastWarningData(Context context, String title, String takeEffectTime) {
        wLog.d(TAG, "saveLastWarningData()");
        SharedPreferences.Editor editor =
                context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(WARNING_LAST_TITLE, title);
        editor.putString(WARNING_LAST_TAKE_EFFECT_TIME, takeEffectTime);
        editor.commit();
    }

    /**
     * 마지막 기상특보 상태 읽기
     */
    public static String loadLastWarningTitle(Context context) {
        wLog.d(TAG, "loadLastWarningTitle()");
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Null until saveLastWarningData has run at least once.
        return sp.getString(WARNING_LAST_TITLE, null);
    }

    /**
     * 마지막 기상특보 시간 읽기
     */
    public static String loadLastWarningTakeEffectTime(Context context) {
        wLog.d(TAG, "loadLastWarningTakeEffectTime()");
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Null until saveLastWarningData has run at least once.
        return sp.getString(WARNING_LAST_TAKE_EFFECT_TIME, null);
    }

}
