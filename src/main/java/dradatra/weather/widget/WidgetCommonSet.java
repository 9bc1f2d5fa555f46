/*
 * Builds the contents of home-screen weather widgets by queueing setter calls on a RemoteViews: a
 * current-conditions row or mini cell, a rainfall or snowfall line, an optional dust reading, up
 * to twelve hourly slots, six weekly columns and a clock. Nearly every text it sets is then passed
 * to setSmallerTextSize, which shrinks it only on narrow home screens with API 16 or later.
 * userSetting layers the user's background skin, transparency and tap action onto a given root
 * view. When weekly data is missing or too short, week draws nothing and starts
 * WeatherUpdateService to fetch fresh data instead.
 */
package dradatra.weather.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v4.content.res.ResourcesCompat;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dradatra.library.util.wLog;
import dradatra.weather.AppFeatures;
import dradatra.weather.R;
import dradatra.weather.activity.MainActivity;
import dradatra.weather.activity.widget.ChangeFavoriteActivity;
import dradatra.weather.activity.widget.CheckUpdateTimeActivity;
import dradatra.weather.activity.widget.TouchActionActivity;
import dradatra.weather.data.WeatherIcon;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.data.constant.WeatherString;
import dradatra.weather.data.constant.Widget;
import dradatra.weather.dust.DustIcon;
import dradatra.weather.update.WeatherUpdateService;
import dradatra.weather.update.data.WeatherHourData;
import dradatra.weather.update.data.WeatherNowData;
import dradatra.weather.update.data.WeatherWeekData;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.preference.DustUtils;
import dradatra.weather.util.preference.SettingUtils;

public class WidgetCommonSet {
    /**
     * Only static members are meant to be used; throwing here stops instantiation even through
     * reflection.
     */
    private WidgetCommonSet() {
        throw new AssertionError();
    }

    private static final String TAG = WidgetCommonSet.class.getSimpleName();

    /**
     * Fills the full current-weather row: favorite name, temperature with the localized Celsius
     * suffix, a condition icon chosen from the state and update time, and the rainfall line.
     * getName gets true here but false in nowMini. Sizes are applied after the texts and change
     * nothing unless setSmallerTextSize decides to shrink.
     */
    public static void nowRow(Context context, RemoteViews rv, @FavoriteId int favoriteId, WeatherNowData n, String updateTime) {
        rv.setTextViewText(R.id.appwidget_now_favorite_name, FavoriteUtils.getName(context, favoriteId, true));
        rv.setTextViewText(R.id.appwidget_now_temperature, n.temperature + context.getString(R.string.celsius));
        rv.setImageViewBitmap(R.id.appwidget_now_icon, WeatherIcon.getInstance(context).getNow(n.state, updateTime));
        rainfall(context, rv, n.rainfall, n.snowfall, R.id.appwidget_now_rainfall);

        setSmallerTextSize(context, rv, R.id.appwidget_now_favorite_name, R.dimen.widget_now_favorite_text);
        setSmallerTextSize(context, rv, R.id.appwidget_now_temperature, R.dimen.widget_now_row_temperature_text);
        setSmallerTextSize(context, rv, R.id.appwidget_now_rainfall, R.dimen.widget_default_text);
    }

    /**
     * Compact counterpart of nowRow with its own view ids, the same name, temperature and icon,
     * but no rainfall line.
     */
    public static void nowMini(Context context, RemoteViews rv, @FavoriteId int favoriteId, WeatherNowData n, String updateTime) {
        rv.setTextViewText(R.id.appwidget_mini_now_favorite_name, FavoriteUtils.getName(context, favoriteId, false));
        rv.setTextViewText(R.id.appwidget_mini_now_temperature, n.temperature + context.getString(R.string.celsius));
        rv.setImageViewBitmap(R.id.appwidget_mini_now_icon, WeatherIcon.getInstance(context).getNow(n.state, updateTime));

        setSmallerTextSize(context, rv, R.id.appwidget_mini_now_favorite_name, R.dimen.widget_now_favorite_text);
        setSmallerTextSize(context, rv, R.id.appwidget_mini_now_temperature, R.dimen.widget_now_mini_temperature_text);
    }

    /**
     * Writes one precipitation line into whichever text view the caller names. Snow takes
     * precedence: any non-null snowfall is shown in centimetres and rainfall is then ignored.
     */
    public static void rainfall(Context context, RemoteViews rv, String rainfall, String snowfall, @IdRes int textViewId) {
        StringBuilder sb = new StringBuilder();

        if (snowfall != null) {
            sb.append(context.getString(R.string.snowfall));
            sb.append(" ");
            sb.append(snowfall);
            sb.append(" ");
            sb.append(context.getString(R.string.cm));
        } else {
            sb.append(context.getString(R.string.rainfall));
            sb.append(" ");
            // A null rainfall prints as "0.0", so with both values null the line reads the
            // rainfall label, "0.0" and the millimetre label, separated by spaces.
            sb.append(rainfall == null ? "0.0" : rainfall);
            sb.append(" ");
            sb.append(context.getString(R.string.mm));
        }

        rv.setTextViewText(textViewId, sb.toString());
    }

    /**
     * Shows or hides the whole dust block according to the user setting; when shown, the one
     * stored figure string selects the icon through DustIcon and is also printed with the dust
     * unit appended.
     */
    public static void dust(Context context, RemoteViews rv, @FavoriteId int favoriteId) {
        boolean showDust = SettingUtils.isShowDustOnWidgetNotification(context);

        if (showDust) {
            String dustFigure = DustUtils.load(context, favoriteId);

            rv.setViewVisibility(R.id.appwidget_dust_layout, View.VISIBLE);
            rv.setImageViewResource(R.id.appwidget_dust_icon, DustIcon.getIconResId(dustFigure));
            rv.setTextViewText(R.id.appwidget_dust_figure, dustFigure + context.getString(R.string.dust_unit));

            setSmallerTextSize(context, rv, R.id.appwidget_dust_figure, R.dimen.widget_default_text);
        } else {
            // GONE rather than INVISIBLE, so the hidden block takes no space in the layout.
            rv.setViewVisibility(R.id.appwidget_dust_layout, View.GONE);
        }
    }

    /**
     * Twelve slot ids, indexed in parallel with ID_HOUR_ICON and ID_HOUR_TEMPERATURE by hour();
     * their length caps hour's max at twelve. This array is public while the other two are
     * private.
     */
    public static final int[] ID_HOUR_TIME = {
            R.id.appwidget_hour_time_1, R.id.appwidget_hour_time_2, R.id.appwidget_hour_time_3,
            R.id.appwidget_hour_time_4, R.id.appwidget_hour_time_5, R.id.appwidget_hour_time_6,
            R.id.appwidget_hour_time_7, R.id.appwidget_hour_time_8, R.id.appwidget_hour_time_9,
            R.id.appwidget_hour_time_10, R.id.appwidget_hour_time_11, R.id.appwidget_hour_time_12
    };

    private static final int[] ID_HOUR_ICON = {
            R.id.appwidget_hour_icon_1, R.id.appwidget_hour_icon_2, R.id.appwidget_hour_icon_3,
            R.id.appwidget_hour_icon_4, R.id.appwidget_hour_icon_5, R.id.appwidget_hour_icon_6,
            R.id.appwidget_hour_icon_7, R.id.appwidget_hour_icon_8, R.id.appwidget_hour_icon_9,
            R.id.appwidget_hour_icon_10, R.id.appwidget_hour_icon_11, R.id.appwidget_hour_icon_12
    };

    private static final int[] ID_HOUR_TEMPERATURE = {
            R.id.appwidget_hour_temperature_1, R.id.appwidget_hour_temperature_2, R.id.appwidget_hour_temperature_3,
            R.id.appwidget_hour_temperature_4, R.id.appwidget_hour_temperature_5, R.id.appwidget_hour_temperature_6,
            R.id.appwidget_hour_temperature_7, R.id.appwidget_hour_temperature_8, R.id.appwidget_hour_temperature_9,
            R.id.appwidget_hour_temperature_10, R.id.appwidget_hour_temperature_11, R.id.appwidget_hour_temperature_12
    };

    /**
     * Fills the first max hourly slots from the parallel lists in h (day, time, state,
     * temperature), index i of each list going to slot i. Neither bound is checked here: max above
     * twelve or above any list's size throws an index exception.
     */
    public static void hour(Context context, RemoteViews rv, WeatherHourData h, int max) {
        boolean isAfterMidnight = CommonUtils.isAfterMidnight(h.announceTime);
        boolean isOldData = CommonUtils.isOldHourWeatherData(h.announceTime);
        // Each day label is printed once, on the first slot whose day code matches, so a strip
        // reads like "<today> <time>", "<time>", "<tomorrow> <time>", "<time>", with later slots
        // of that day showing only the time.
        boolean hasToday = false, hasTomorrow = false, hasDayAfterTomorrow = false;

        for (int i = 0; i < max; i++) {
            StringBuilder sb = new StringBuilder();

            // When CommonUtils.isOldHourWeatherData flags the data as old, no day labels are added
            // and every slot shows just its time.
            if (isOldData == false) {
                if (hasToday == false && "0".equals(h.day.get(i))) {
                    sb.append(context.getString(R.string.today));
                    sb.append(" ");
                    hasToday = true;
                } else if (hasTomorrow == false && "1".equals(h.day.get(i))) {
                    // Day codes are relative to the announce time; when isAfterMidnight is true,
                    // code "1" is labelled today and code "2" tomorrow, moving both labels back
                    // one day, while code "0" is labelled today either way.
                    if (isAfterMidnight == true) {
                        sb.append(context.getString(R.string.today));
                    } else {
                        sb.append(context.getString(R.string.tomorrow));
                    }

                    sb.append(" ");
                    hasTomorrow = true;
                } else if (hasDayAfterTomorrow == false && "2".equals(h.day.get(i))) {
                    if (isAfterMidnight == true) {
                        sb.append(context.getString(R.string.tomorrow));
                    } else {
                        sb.append(context.getString(R.string.day_after_tomorrow));
                    }

                    sb.append(" ");
                    hasDayAfterTomorrow = true;
                }
            }

            sb.append(h.time.get(i));

            rv.setTextViewText(ID_HOUR_TIME[i], sb.toString());
            setSmallerTextSize(context, rv, ID_HOUR_TIME[i], R.dimen.widget_hour_week_top_text);

            rv.setImageViewBitmap(ID_HOUR_ICON[i], WeatherIcon.getInstance(context).getHour(h.state.get(i), h.time.get(i)));
            rv.setTextViewText(ID_HOUR_TEMPERATURE[i], h.temperature.get(i) + context.getString(R.string.celsius));
            setSmallerTextSize(context, rv, ID_HOUR_TEMPERATURE[i], R.dimen.widget_hour_week_bottom_text);
        }
    }

    private static final int[] ID_WEEK_DATE = {
            R.id.appwidget_week_date_1, R.id.appwidget_week_date_2, R.id.appwidget_week_date_3,
            R.id.appwidget_week_date_4, R.id.appwidget_week_date_5, R.id.appwidget_week_date_6
    };

    private static final int[] ID_WEEK_DAY = {
            R.id.appwidget_week_day_1, R.id.appwidget_week_day_2, R.id.appwidget_week_day_3,
            R.id.appwidget_week_day_4, R.id.appwidget_week_day_5, R.id.appwidget_week_day_6
    };

    private static final int[] ID_WEEK_ICON = {
            R.id.appwidget_week_icon_1, R.id.appwidget_week_icon_2, R.id.appwidget_week_icon_3,
            R.id.appwidget_week_icon_4, R.id.appwidget_week_icon_5, R.id.appwidget_week_icon_6
    };

    private static final int[] ID_WEEK_TEMPERATURE_MAX = {
            R.id.appwidget_week_max_1, R.id.appwidget_week_max_2, R.id.appwidget_week_max_3,
            R.id.appwidget_week_max_4, R.id.appwidget_week_max_5, R.id.appwidget_week_max_6
    };

    private static final int[] ID_WEEK_TEMPERATURE_MIN = {
            R.id.appwidget_week_min_1, R.id.appwidget_week_min_2, R.id.appwidget_week_min_3,
            R.id.appwidget_week_min_4, R.id.appwidget_week_min_5, R.id.appwidget_week_min_6
    };

    /**
     * Draws six day columns, merging two state entries per day and taking max and min from each
     * even index. A null w, a null list inside it, or lists too short for six days all end in
     * startUpdateWeatherData, and in each of those cases no week view is set.
     */
    public static void week(Context context, RemoteViews rv, WeatherWeekData w) {
        if (w != null) {
            List<String> state = new ArrayList<>();
            List<String> temperatureMax = new ArrayList<>();
            List<String> temperatureMin = new ArrayList<>();
            // Drawing six columns needs twelve state entries and the even indices 0 to 10 of both
            // temperature lists.
            int displayDay = 6;

            try {
                // For example, i = 4 merges states 4 and 5 into the represented state for column 2
                // and takes max and min from index 4, so odd indices of the temperature lists are
                // never read.
                for (int i = 0; i < 12; i += 2) {
                    List<String> stateList = new ArrayList<>(2);
                    stateList.add(w.state.get(i));
                    stateList.add(w.state.get(i + 1));
                    state.add(CommonUtils.getRepresentedWeatherState(stateList));

                    temperatureMax.add(w.temperatureMax.get(i));
                    temperatureMin.add(w.temperatureMin.get(i));
                }
            } catch (NullPointerException e) {
                wLog.e(TAG, e.toString());
                startUpdateWeatherData(context);
            } catch (IndexOutOfBoundsException e) {
                // Short lists leave partial data, which the size check below refuses to draw.
                wLog.e(TAG, e.toString());
                startUpdateWeatherData(context);
            }

            // Catches both aborted loops and lists that were simply short: with fewer than six
            // entries in any collected list nothing is drawn and a refresh is requested.
            if (state.size() < displayDay || temperatureMax.size() < displayDay || temperatureMin.size() < displayDay) {
                wLog.w(TAG, "week() - abnormal data size");
                startUpdateWeatherData(context);

                return;
            }

            // Fetched once for all twelve temperature labels rather than per label.
            String celsius = context.getString(R.string.celsius);

            for (int i = 0; i < displayDay; i++) {
                // CommonUtils receives offset i + 1, so column 0 uses offset 1 from the announce
                // time and column 5 uses offset 6.
                rv.setTextViewText(ID_WEEK_DATE[i], CommonUtils.getDateOfMonth(w.announceTime, i + 1));
                rv.setTextViewText(ID_WEEK_DAY[i], CommonUtils.getDayOfWeek(w.announceTime, i + 1));
                rv.setImageViewBitmap(ID_WEEK_ICON[i], WeatherIcon.getInstance(context).getWeek(state.get(i)));
                rv.setTextViewText(ID_WEEK_TEMPERATURE_MAX[i], temperatureMax.get(i) + celsius);
                rv.setTextViewText(ID_WEEK_TEMPERATURE_MIN[i], temperatureMin.get(i) + celsius);

                setSmallerTextSize(context, rv, ID_WEEK_DATE[i], R.dimen.widget_hour_week_top_text);
                setSmallerTextSize(context, rv, ID_WEEK_DAY[i], R.dimen.widget_hour_week_top_text);
                setSmallerTextSize(context, rv, ID_WEEK_TEMPERATURE_MAX[i], R.dimen.widget_hour_week_bottom_text);
                setSmallerTextSize(context, rv, ID_WEEK_TEMPERATURE_MIN[i], R.dimen.widget_hour_week_bottom_text);
            }
        } else {
            wLog.w(TAG, "week() - w: " + w);
            startUpdateWeatherData(context);
        }
    }

    /**
     * Same service and action as getWeatherUpdate, but with no data URI attached.
     */
    private static void startUpdateWeatherData(Context context) {
        Intent i = new Intent(context, WeatherUpdateService.class);
        i.setAction("dradatra.weather.ACTION_UPDATE_WEATHER_DATA");

        context.startService(i);
    }

    /**
     * Writes the current time, AM/PM marker and date from a single Calendar read using the user's
     * 12/24-hour setting; the text changes only when this is called again.
     */
    public static void clock(Context context, RemoteViews rv) {
        boolean is24HourFromat = DateFormat.is24HourFormat(context);
        Calendar cal = Calendar.getInstance();
        int amPmId = R.string.am;

        if (cal.get(Calendar.AM_PM) == Calendar.PM) {
            amPmId = R.string.pm;
        }

        rv.setTextViewText(R.id.appwidget_clock_ampm, context.getString(amPmId));
        // INVISIBLE rather than GONE keeps the marker's space in 24-hour mode, so the time text
        // does not shift position.
        rv.setViewVisibility(R.id.appwidget_clock_ampm, is24HourFromat ? View.INVISIBLE : View.VISIBLE);

        StringBuilder time = new StringBuilder();
        // Calendar.HOUR runs 0 to 11, so noon and midnight both read 0 in 12-hour mode and are
        // shown as 12; a time five minutes past midnight shows hour 12 with the AM marker.
        int hour = cal.get(is24HourFromat ? Calendar.HOUR_OF_DAY : Calendar.HOUR);

        if (is24HourFromat == false && hour == 0) {
            hour = 12;
        }

        time.append(CommonUtils.getTwoDigits(hour));
        time.append(" : ");
        time.append(CommonUtils.getTwoDigits(cal.get(Calendar.MINUTE)));
        rv.setTextViewText(R.id.appwidget_clock_time, time.toString());

        // Calendar.MONTH is zero-based, hence the + 1, while DAY_OF_WEEK runs 1 (Sunday) to 7
        // (Saturday) and indexes WeatherString.DAY_OF_WEEK directly, so that array needs an entry
        // at index 7.
        rv.setTextViewText(R.id.appwidget_clock_date,
                cal.get(Calendar.YEAR) + "."
                        + CommonUtils.getTwoDigits(cal.get(Calendar.MONTH) + 1) + "."
                        + CommonUtils.getTwoDigits(cal.get(Calendar.DAY_OF_MONTH))
                        + " " + WeatherString.DAY_OF_WEEK[cal.get(Calendar.DAY_OF_WEEK)]
                        + context.getString(R.string.day));

        setSmallerTextSize(context, rv, R.id.appwidget_clock_ampm, R.dimen.widget_clock_other_text);
        setSmallerTextSize(context, rv, R.id.appwidget_clock_time, R.dimen.widget_clock_time_text);
        setSmallerTextSize(context, rv, R.id.appwidget_clock_date, R.dimen.widget_clock_other_text);
    }

    /**
     * Sets the text to 70% of the given dimension, in pixels, only when
     * AppFeatures.NARROW_HOME_SCREEN is set and the device runs API 16 or later, where
     * setTextViewTextSize exists; otherwise the layout's size stays. For example, a 20 px
     * dimension becomes 14 px.
     */
    public static void setSmallerTextSize(Context context, RemoteViews rv, @IdRes int textViewId, @DimenRes int textSizeResId) {
        if (AppFeatures.NARROW_HOME_SCREEN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rv.setTextViewTextSize(textViewId, TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimensionPixelSize(textSizeResId) * 0.7F);
        }
    }

    /**
     * Order matters: alpha alters the root's background drawable, so it must come after skin
     * replaces that background, since RemoteViews actions are applied in the order they were
     * added.
     */
    public static void userSetting(Context context, RemoteViews rv, @IdRes int rootViewId, int appWidgetId, @FavoriteId int favoriteId) {
        skin(context, rv, rootViewId);
        alpha(context, rv, rootViewId);
        touchAction(context, rv, rootViewId, appWidgetId, favoriteId);
    }

    private static void skin(Context context, RemoteViews rv, @IdRes int rootViewId) {
        @Widget.Skin int skin = SettingUtils.getAppWidgetSkin(context);

        // Skin 1 gets a transparent background colour and never reaches getAppWidgetSkinResId.
        if (skin == 1) {
            rv.setInt(rootViewId, "setBackgroundColor",
                    ResourcesCompat.getColor(context.getResources(), android.R.color.transparent, null));
        } else {
            rv.setInt(rootViewId, "setBackgroundResource", getAppWidgetSkinResId(skin));
        }
    }

    /**
     * Maps skin codes 2 to 13 to gradation and holo drawables; any other code falls back to the
     * basic skin.
     */
    private static @DrawableRes int getAppWidgetSkinResId(@Widget.Skin int skin) {
        int resId = R.drawable.appwidget_skin_basic;

        switch (skin) {
            case 2:
                resId = R.drawable.appwidget_skin_gradation_aluminium;
                break;

            case 3:
                resId = R.drawable.appwidget_skin_gradation_black;
                break;

            case 4:
                resId = R.drawable.appwidget_skin_gradation_blue;
                break;

            case 5:
                resId = R.drawable.appwidget_skin_gradation_cyan;
                break;

            case 6:
                resId = R.drawable.appwidget_skin_gradation_green;
                break;

            case 7:
                resId = R.drawable.appwidget_skin_gradation_magenta;
                break;

            case 8:
                resId = R.drawable.appwidget_skin_gradation_purple;
                break;

            case 9:
                resId = R.drawable.appwidget_skin_gradation_red;
                break;

            case 10:
                resId = R.drawable.appwidget_skin_gradation_white;
                break;

            case 11:
                resId = R.drawable.appwidget_skin_gradation_yellow;
                break;

            case 12:
                resId = R.drawable.appwidget_skin_holo_dark;
                break;

            case 13:
                resId = R.drawable.appwidget_skin_holo_light;
                break;

            default:
                break;
        }

        return resId;
    }

    // Applies the transparency setting to the root background through the hidden RemoteViews method.
    private static void alpha(Context context, RemoteViews rv, @IdRes int rootViewId) {
        // The method is looked up on every call; if it cannot be found or invoked, the failure is
        // only logged and the background keeps the skin's own opacity.
        try {
            Method method = RemoteViews.class.getMethod("setDrawableParameters", int.class,
                    boolean.class, int.class, int.class, PorterDuff.Mode.class, int.class);

            // Passes the root view, true to target its background, the saved transparency as the
            // alpha, and -1, null and -1 for the remaining parameters.
            method.invoke(rv, rootViewId, true, SettingUtils.getAppWidgetTransparency(context), -1, null, -1);
        } catch (NoSuchMethodException e) {
            wLog.e(TAG, e.toString());
        } catch (InvocationTargetException e) {
            wLog.e(TAG, e.toString());
        } catch (IllegalAccessException e) {
            wLog.e(TAG, e.toString());
        }
    }

    /**
     * Binds one tap action to the whole root view, chosen by the touch-action setting. For -1
     * nothing is bound and all five pending intents this class builds for this widget and favorite
     * are cancelled, so an earlier binding stops working; unknown values leave the current binding
     * as it is.
     */
    private static void touchAction(Context context, RemoteViews rv, @IdRes int rootViewId, int appWidgetId, @FavoriteId int favoriteId) {
        switch (SettingUtils.getAppWidgetTouchAction(context)) {
            case -1:
                getWeatherUpdate(context, appWidgetId).cancel();
                getCheckUpdateTime(context, appWidgetId).cancel();
                getChangeFavorite(context, appWidgetId).cancel();
                getLuanchApp(context, favoriteId).cancel();
                getSelectPersonally(context, appWidgetId).cancel();
                break;

            case 0:
                rv.setOnClickPendingIntent(rootViewId, getSelectPersonally(context, appWidgetId));
                break;

            case 1:
                rv.setOnClickPendingIntent(rootViewId, getWeatherUpdate(context, appWidgetId));
                break;

            case 2:
                rv.setOnClickPendingIntent(rootViewId, getCheckUpdateTime(context, appWidgetId));
                break;

            case 3:
                rv.setOnClickPendingIntent(rootViewId, getChangeFavorite(context, appWidgetId));
                break;

            case 4:
                rv.setOnClickPendingIntent(rootViewId, getLuanchApp(context, favoriteId));
                break;

            default:
                break;
        }
    }

    /**
     * The intents below all use request code 0 and flags 0 and differ only by their data URI;
     * because Intent.filterEquals compares data, each widget id gets its own PendingIntent, an
     * existing match is reused, and touchAction's cancel finds the same one.
     */
    private static PendingIntent getChangeFavorite(Context context, int appWidgetId) {
        Intent i = new Intent(context, ChangeFavoriteActivity.class);
        i.setData(Uri.parse(String.valueOf(appWidgetId)));

        return PendingIntent.getActivity(context, 0, i, 0);
    }

    private static PendingIntent getWeatherUpdate(Context context, int appWidgetId) {
        Intent i = new Intent(context, WeatherUpdateService.class);
        i.setAction("dradatra.weather.ACTION_UPDATE_WEATHER_DATA");
        i.setData(Uri.parse(String.valueOf(appWidgetId)));

        return PendingIntent.getService(context, 0, i, 0);
    }

    private static PendingIntent getCheckUpdateTime(Context context, int appWidgetId) {
        Intent i = new Intent(context, CheckUpdateTimeActivity.class);
        i.setData(Uri.parse(String.valueOf(appWidgetId)));

        return PendingIntent.getActivity(context, 0, i, 0);
    }

    /**
     * Keyed by favorite id rather than widget id, so widgets showing the same favorite share one
     * PendingIntent.
     */
    private static PendingIntent getLuanchApp(Context context, @FavoriteId int favoriteId) {
        Intent i = new Intent(context, MainActivity.class);
        i.setData(Uri.parse(String.valueOf(favoriteId)));

        return PendingIntent.getActivity(context, 0, i, 0);
    }

    private static PendingIntent getSelectPersonally(Context context, int appWidgetId) {
        Intent i = new Intent(context, TouchActionActivity.class);
        i.setData(Uri.parse(String.valueOf(appWidgetId)));

        return PendingIntent.getActivity(context, 0, i, 0);
    }
}
