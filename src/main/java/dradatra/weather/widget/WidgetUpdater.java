/*
 * Builds and pushes the RemoteViews for the app's home-screen weather widgets, using data read
 * from the weather and favorite databases. update chooses which widget rows to redraw and picks a
 * layout from each row's widgetSize. It fills that layout through now, hour and week (or through
 * inline dust figures), then applies the background color, transparency, touch action and
 * progress-bar visibility before handing the views to AppWidgetManager. The fill helpers share
 * textColor and textSize, which apply the color and text-size preferences, and the static tables
 * HOUR_IDS_1, HOUR_IDS_2 and WEEK_IDS tie each forecast slot to its layout views. The four
 * get...PendingIntent builders give each touch action its target, HideProgressData carries what a
 * delayed message needs to hide the progress bar later, and updateAsync runs update on a new
 * thread.
 */
package dradatra.weather.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import dradatra.library.tools.Log;
import dradatra.library.tools.UtilsKt;
import dradatra.weather.R;
import dradatra.weather.activity.MainActivity;
import dradatra.weather.activity.widget.ChangeWidgetFavoriteActivity;
import dradatra.weather.activity.widget.UpdateTimeActivity;
import dradatra.weather.activity.widget.WidgetTouchActionActivity;
import dradatra.weather.constant.AppConstantsKt;
import dradatra.weather.database.favorite.FavoriteDatabase;
import dradatra.weather.database.weather.Dust;
import dradatra.weather.database.weather.Hour;
import dradatra.weather.database.weather.Now;
import dradatra.weather.database.weather.WeatherDatabase;
import dradatra.weather.database.weather.Week;
import dradatra.weather.database.weather.Widget;
import dradatra.weather.database.weather.WidgetDao_Impl;
import dradatra.weather.tools.image.WeatherIcon;
import dradatra.weather.util.CommonUtilsKt;
import dradatra.weather.viewmodel.WeatherViewModel;

/**
 * Several String.format calls below use the default locale, such as the "%02d" hour labels and the
 * "%d" week temperatures; only the decimal temperature and rainfall texts pin Locale.KOREA. The
 * suppression silences lint's warning for the rest.
 */
@SuppressLint("DefaultLocale")
public final class WidgetUpdater {

    /**
     * A single static logger shared by every method here; each call in this class passes no
     * arguments.
     */
    public static final Log log = new Log("WidgetUpdater");

    // 시간별 예보 6칸의 UI id 목록
    public static final HourId[] HOUR_IDS_1 = {
            new HourId(R.id.hour_date_1, R.id.hour_icon_1, R.id.hour_temperature_1),
            new HourId(R.id.hour_date_2, R.id.hour_icon_2, R.id.hour_temperature_2),
            new HourId(R.id.hour_date_3, R.id.hour_icon_3, R.id.hour_temperature_3),
            new HourId(R.id.hour_date_4, R.id.hour_icon_4, R.id.hour_temperature_4),
            new HourId(R.id.hour_date_5, R.id.hour_icon_5, R.id.hour_temperature_5),
            new HourId(R.id.hour_date_6, R.id.hour_icon_6, R.id.hour_temperature_6)
    };

    // 시간별 예보 12칸의 UI id 목록(앞의 6칸은 HOUR_IDS_1과 같다)
    public static final HourId[] HOUR_IDS_2;

    static {
        // Holds only cells 7 to 12, which exist to extend the twelve-slot table below; nothing
        // else reads this local array.
        HourId[] hourIds = new HourId[] {
                new HourId(R.id.hour_date_7, R.id.hour_icon_7, R.id.hour_temperature_7),
                new HourId(R.id.hour_date_8, R.id.hour_icon_8, R.id.hour_temperature_8),
                new HourId(R.id.hour_date_9, R.id.hour_icon_9, R.id.hour_temperature_9),
                new HourId(R.id.hour_date_10, R.id.hour_icon_10, R.id.hour_temperature_10),
                new HourId(R.id.hour_date_11, R.id.hour_icon_11, R.id.hour_temperature_11),
                new HourId(R.id.hour_date_12, R.id.hour_icon_12, R.id.hour_temperature_12)
        };
        // Arrays.copyOf to length 12 puts the same six HourId references from HOUR_IDS_1 into
        // slots 0 to 5 and nulls into slots 6 to 11, so HOUR_IDS_2[0] is the very object
        // HOUR_IDS_1[0]. The nulls must be overwritten before hour() indexes up to 11.
        HOUR_IDS_2 = Arrays.copyOf(HOUR_IDS_1, 12);
        // Fills slots 6 to 11 with the extra cells, so every slot of HOUR_IDS_2 is non-null once
        // static initialization ends.
        System.arraycopy(hourIds, 0, HOUR_IDS_2, 6, 6);
    }

    // 주간 예보 UI id 모음.
    public static final WeekId[] WEEK_IDS = new WeekId[] {
            new WeekId(R.id.week_date_1, R.id.week_icon_1,
                    R.id.week_temperature_min_1, R.id.week_temperature_max_1),
            new WeekId(R.id.week_date_2, R.id.week_icon_2,
                    R.id.week_temperature_min_2, R.id.week_temperature_max_2),
            new WeekId(R.id.week_date_3, R.id.week_icon_3,
                    R.id.week_temperature_min_3, R.id.week_temperature_max_3),
            new WeekId(R.id.week_date_4, R.id.week_icon_4,
                    R.id.week_temperature_min_4, R.id.week_temperature_max_4),
            new WeekId(R.id.week_date_5, R.id.week_icon_5,
                    R.id.week_temperature_min_5, R.id.week_temperature_max_5),
            new WeekId(R.id.week_date_6, R.id.week_icon_6,
                    R.id.week_temperature_min_6, R.id.week_temperature_max_6)
    };



    /**
     * 위젯 UI를 업데이트한다.<br/>
     * 업데이트할 위젯이 없으면 {@code false}를 반환한다.
     *
     * @param context 문맥
     * @param showProgress {@code true}면 진행 막대를 표시하고 일정 시간 후에 숨긴다.
     * @param widget 업데이트할 위젯<br/>
     *               {@link Widget#appWidgetId}가 0이 아니고 {@link Widget#favoriteId}가 1 미만이면 그 위젯 하나만 업데이트.<br/>
     *               {@link Widget#appWidgetId}가 0이고 {@link Widget#favoriteId}가 양수이면
     *               그 favoriteId를 표시하는 위젯들을 업데이트.<br/>
     *               그 외에는 입력한 위젯 자체를 업데이트.<br/>
     *               {@code null}이면 모든 위젯 업데이트.
     *
     * @return 성공이면 {@code true}. 실패면 {@code false}.
     *
     * @throws IllegalStateException 위젯 크기나 색상 설정 값이 잘못되었으면
     */
    @SuppressWarnings("ConstantConditions")
    public static boolean update(Context context, boolean showProgress, @Nullable Widget widget) {
        // 위젯 정보들을 데이터베이스에서 가져온다.
        List<Widget> widgetList;
        {
            // One DAO serves all three lookup paths below; the database singleton is fetched on
            // the calling thread, so this read blocks that thread.
            WidgetDao_Impl dao = WeatherDatabase.getInstance(context).widgetDao();

            if (widget == null) {
                // A null argument means every stored widget row; an empty table leads to the false
                // return further down.
                widgetList = dao.getAll();
            }
            else {
                // The branches below give four cases. With a nonzero id and favoriteId below 1,
                // only that stored row is drawn. With id 0 and a positive favoriteId, every widget
                // showing that favorite is drawn. With id 0 and favoriteId below 1, the passed
                // object is drawn as given. With both fields set, the passed object is also drawn
                // as given.
                int widgetId = widget.appWidgetId;

                // 위젯 1개만 업데이트 시도.
                if ((widgetId != 0) && (widget.favoriteId < 1)) {
                    // Only the id is trusted here, so the stored row supplies favoriteId and
                    // widgetSize; for example, a caller passing appWidgetId 12 with favoriteId 0
                    // gets row 12 as saved.
                    Widget widgetTry = dao.get(widgetId);

                    // 잘못된 위젯을 업데이트 시도한 상황. 따라서 업데이트를 포기.
                    if (widgetTry == null) {
                        // No stored row for that id: nothing is drawn and the caller sees false
                        // before any preference is read.
                        return false;
                    }

                    widgetList = Collections.singletonList(widgetTry);
                }
                else if (widgetId == 0) {
                    int favoriteId = widget.favoriteId;

                    // 해당 favoriteId를 표시하는 위젯들을 업데이트 시도.
                    if (favoriteId > 0) {
                        // The list may be empty when no widget currently shows that favorite,
                        // which ends in the false return below.
                        widgetList = dao.getByFavoriteId(favoriteId);
                    }
                    else {
                        // Drawn as passed, so updateAppWidget is later called with appWidgetId 0.
                        widgetList = Collections.singletonList(widget);
                    }
                }
                else {
                    // Both fields are set, so the caller's values, not the stored row, decide the
                    // favorite and the layout; the database is not consulted.
                    widgetList = Collections.singletonList(widget);
                }
            }
        }

        // Every later step loops over this list, and the method's result depends only on whether
        // it is empty.
        int appWidgetCount = widgetList.size();

        // 화면에 표시된 위젯이 없다.
        if (appWidgetCount <= 0) {
            // Reached, for example, when getByFavoriteId found no widget for the favorite; no
            // views are built and no handler is created.
            log.e();
            return false;
        }
        else {
            log.w();
        }

        // 진행 막대를 표시하면 일정 시간 후에 숨길 핸들러를 준비한다.
        Handler hideProgressHandler = null;
        if (showProgress) {
            // Created once per call on the main looper, so the delayed hide messages run on the
            // main thread even when update itself runs on updateAsync's worker thread.
            hideProgressHandler = new HideProgressHandler(Looper.getMainLooper());
        }

        // 위젯 색 설정을 읽는다.
        int colorSetting;
        {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String keyName = context.getString(R.string.color_key);
            // The color preference is stored as a numeric string with "0" as the default;
            // Integer.parseInt throws NumberFormatException on anything non-numeric, which would
            // abort the whole update.
            String valueString = pref.getString(keyName, Integer.toString(0));
            colorSetting = (valueString != null) ? Integer.parseInt(valueString) : 0;
        }
        // Setting 0 pairs white text with the black background chosen below; setting 1 gives black
        // text on white.
        boolean dark = (colorSetting == 0);

        for (Widget widget_ : widgetList) {
            // Reassigns the parameter, so from here on widget always means the row being drawn in
            // this iteration, not the caller's argument.
            widget = widget_;

            String packageName = context.getPackageName();
            int layout;

            // 위젯 종류에 따라 표시되는 화면이 달라진다.
            switch (widget.widgetSize) {
                // widgetSize 0 to 11 selects one layout each; the second switch below must keep
                // the same numbering, because each fill call writes view ids that exist only in
                // its matching layout.
                case 0:
                    layout = R.layout.widget_1x1_now;
                    break;

                case 1:
                    layout = R.layout.widget_2x1_dust;
                    break;

                case 2:
                    layout = R.layout.widget_2x1_now;
                    break;

                case 3:
                    layout = R.layout.widget_4x1_clock;
                    break;

                case 4:
                    layout = R.layout.widget_4x1_hour;
                    break;

                case 5:
                    layout = R.layout.widget_4x1_week;
                    break;

                case 6:
                    layout = R.layout.widget_4x2_clock_hour;
                    break;

                case 7:
                    layout = R.layout.widget_4x2_clock_week;
                    break;

                case 8:
                    layout = R.layout.widget_4x2_hour;
                    break;

                case 9:
                    layout = R.layout.widget_4x2_mix;
                    break;

                case 10:
                    layout = R.layout.widget_4x3_clock_mix;
                    break;

                case 11:
                    layout = R.layout.widget_4x3_mix;
                    break;

                // Thrown inside the loop, so widgets earlier in the list have already been pushed,
                // while this one and any later ones are left as they were.
                default:
                    // 해당 layout을 구현하지 않았다.
                    throw new IllegalStateException("Wrong size.");
            }

            // A fresh RemoteViews per widget; views that no step below touches keep the values
            // from the layout XML, because updateAppWidget replaces the whole previous view tree.
            RemoteViews remoteViews = new RemoteViews(packageName, layout);
            int favoriteId = widget.favoriteId;

            // 위젯이 표시할 날씨 정보를 화면에 적용한다.
            switch (widget.widgetSize) {
                case 0:
                    // The 1x1 layout gets the short name and no rainfall line.
                    now(context, remoteViews, favoriteId, false, false);
                    break;

                case 1:
                    // The 2x1 dust layout is filled inline rather than through now(), showing all
                    // six substances instead of only the worst one.
                    Dust dust = WeatherDatabase.getInstance(context).dustDao().get(favoriteId);
                    // 표시할 미세먼지 정보가 없다.
                    if (dust == null) {
                        // Leaving the switch keeps the dust views at their layout defaults, but
                        // the background, touch action and progress bar below are still applied
                        // and pushed.
                        break;
                    }

                    // 사용자가 설정한 기준으로 등급을 갱신한다.
                    dust.updateLevel(
                            PreferenceManager.getDefaultSharedPreferences(context).getInt("setting_dust_standard", 0),
                            false);

                    // UI 업데이트
                    remoteViews.setImageViewResource(
                            R.id.pm10_icon,
                            CommonUtilsKt.toAirPollutionIcon(dust.getPm10Level()));
                    // PM10 and PM2.5 go through String.valueOf, while the four gases use
                    // DUST_DECIMAL_FORMAT; two spaces separate each number from its label.
                    remoteViews.setTextViewText(
                            R.id.pm10_figure,
                            String.format(
                                    "%s  %s",
                                    String.valueOf(dust.getPm10()),
                                    context.getString(R.string.pm10)));

                    remoteViews.setImageViewResource(
                            R.id.pm25_icon,
                            CommonUtilsKt.toAirPollutionIcon(dust.getPm25Level()));
                    remoteViews.setTextViewText(
                            R.id.pm25_figure,
                            String.format(
                                    "%s  %s",
                                    String.valueOf(dust.getPm25()),
                                    context.getString(R.string.pm25)));

                    remoteViews.setImageViewResource(
                            R.id.o3_icon,
                            CommonUtilsKt.toAirPollutionIcon(dust.getO3Level()));
                    remoteViews.setTextViewText(
                            R.id.o3_figure,
                            String.format(
                                    "%s  %s",
                                    AppConstantsKt.DUST_DECIMAL_FORMAT.format(dust.getO3()),
                                    context.getString(R.string.o3)));

                    remoteViews.setImageViewResource(
                            R.id.no2_icon,
                            CommonUtilsKt.toAirPollutionIcon(dust.getNo2Level()));
                    remoteViews.setTextViewText(
                            R.id.no2_figure,
                            String.format(
                                    "%s  %s",
                                    AppConstantsKt.DUST_DECIMAL_FORMAT.format(dust.getNo2()),
                                    context.getString(R.string.no2)));

                    remoteViews.setImageViewResource(
                            R.id.co_icon,
                            CommonUtilsKt.toAirPollutionIcon(dust.getCoLevel()));
                    remoteViews.setTextViewText(
                            R.id.co_figure,
                            String.format(
                                    "%s  %s",
                                    AppConstantsKt.DUST_DECIMAL_FORMAT.format(dust.getCo()),
                                    context.getString(R.string.co)));

                    remoteViews.setImageViewResource(
                            R.id.so2_icon,
                            CommonUtilsKt.toAirPollutionIcon(dust.getSo2Level()));
                    remoteViews.setTextViewText(
                            R.id.so2_figure,
                            String.format(
                                    "%s  %s",
                                    AppConstantsKt.DUST_DECIMAL_FORMAT.format(dust.getSo2()),
                                    context.getString(R.string.so2)));

                    // Supplies the short location name shown after the announcement time.
                    FavoriteDatabase favoriteDB = FavoriteDatabase.getInstance(context);

                    // The line reads as the formatted announcement time, two spaces, then the
                    // favorite's short name.
                    remoteViews.setTextViewText(
                            R.id.announced_time_address,
                            String.format(
                                    "%s  %s",
                                    AppConstantsKt.ANNOUNCED_TIME_FORMAT.format(dust.getAnnouncedTime().getTime()),
                                    favoriteDB.favoriteDao().getName(favoriteId)));

                    {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                        String keyName = context.getString(R.string.color_key);
                        String valueString = pref.getString(keyName, Integer.toString(0));
                        // Reads the same color key as colorSetting above with the same "0"
                        // default, so the dust text follows the same dark rule as the other
                        // layouts.
                        int color = (valueString != null) ? Integer.parseInt(valueString) : 0;

                        textColor(remoteViews,
                                (color == 0),
                                R.id.pm10_figure,
                                R.id.pm25_figure,
                                R.id.o3_figure,
                                R.id.no2_figure,
                                R.id.co_figure,
                                R.id.so2_figure,
                                R.id.announced_time_address);
                    }

                    // Every dust text uses the small size, scaled by the user's text-size
                    // preference inside textSize.
                    textSize(context,
                            remoteViews,
                            R.dimen.text_small,
                            R.id.pm10_figure,
                            R.id.pm25_figure,
                            R.id.o3_figure,
                            R.id.no2_figure,
                            R.id.co_figure,
                            R.id.so2_figure,
                            R.id.announced_time_address);

                    break;

                case 2:
                    // The 2x1 current-weather layout additionally shows the rainfall or snowfall
                    // line.
                    now(context, remoteViews, favoriteId, false, true);
                    break;

                case 3:
                    // Clock layouts get their current-weather part from now(); the time and date
                    // views receive only color and size here, so their text comes from the layout
                    // itself.
                    now(context, remoteViews, favoriteId, false, false);

                    textColor(remoteViews, dark, R.id.time, R.id.date);
                    textSize(context, remoteViews, R.dimen.widget_time_text, R.id.time);
                    textSize(context, remoteViews, R.dimen.text_medium, R.id.date);

                    break;

                case 4:
                    // The 4x1 hour layout has six cells and no now() call, so the full address is
                    // written directly below.
                    hour(context, remoteViews, HOUR_IDS_1, favoriteId);

                    remoteViews.setTextViewText(
                            R.id.address,
                            FavoriteDatabase.getInstance(context).favoriteDao().getFullName(favoriteId));

                    textColor(remoteViews, dark, R.id.address);
                    textSize(context, remoteViews, R.dimen.text_small, R.id.address);

                    break;

                case 5:
                    // Like case 4, the address is set here because now() is not called for this
                    // layout.
                    week(context, remoteViews, favoriteId);

                    remoteViews.setTextViewText(
                            R.id.address,
                            FavoriteDatabase.getInstance(context).favoriteDao().getFullName(favoriteId));

                    textColor(remoteViews, dark, R.id.address);
                    textSize(context, remoteViews, R.dimen.text_small, R.id.address);

                    break;

                case 6:
                    // The clock plus hour layout combines now() without a rainfall line with six
                    // hourly cells.
                    now(context, remoteViews, favoriteId, false, false);
                    hour(context, remoteViews, HOUR_IDS_1, favoriteId);

                    textColor(remoteViews, dark, R.id.time, R.id.date);
                    textSize(context, remoteViews, R.dimen.widget_time_text, R.id.time);
                    textSize(context, remoteViews, R.dimen.text_medium, R.id.date);

                    break;

                case 7:
                    now(context, remoteViews, favoriteId, false, false);
                    week(context, remoteViews, favoriteId);

                    textColor(remoteViews, dark, R.id.time, R.id.date);
                    textSize(context, remoteViews, R.dimen.widget_time_text, R.id.time);
                    textSize(context, remoteViews, R.dimen.text_medium, R.id.date);

                    break;

                case 8:
                    // Layouts 8, 9 and 11 call now() with full name and rainfall enabled, so their
                    // address shows the full name and no separate address call is needed.
                    now(context, remoteViews, favoriteId, true, true);
                    // Layouts 8, 10 and 11 use the twelve-cell table, while 4, 6 and 9 use six
                    // cells.
                    hour(context, remoteViews, HOUR_IDS_2, favoriteId);
                    break;

                case 9:
                    now(context, remoteViews, favoriteId, true, true);
                    hour(context, remoteViews, HOUR_IDS_1, favoriteId);
                    week(context, remoteViews, favoriteId);
                    break;

                case 10:
                    // Week and hour rows are filled after now(), which does not touch their views,
                    // so the order among these calls does not change the result.
                    now(context, remoteViews, favoriteId, false, false);
                    hour(context, remoteViews, HOUR_IDS_2, favoriteId);
                    week(context, remoteViews, favoriteId);

                    textColor(remoteViews, dark, R.id.time, R.id.date);
                    textSize(context, remoteViews, R.dimen.widget_time_text, R.id.time);
                    textSize(context, remoteViews, R.dimen.text_medium, R.id.date);

                    break;

                case 11:
                    now(context, remoteViews, favoriteId, true, true);
                    hour(context, remoteViews, HOUR_IDS_2, favoriteId);
                    week(context, remoteViews, favoriteId);
                    break;

                default:
                    break;
            }

            int backgroundColor;
            // Only values 0 and 1 are valid; this maps the same colorSetting that chose the text
            // color, so background and text always agree.
            switch (colorSetting) {
                case 0:
                    backgroundColor = Color.BLACK;
                    break;

                case 1:
                    backgroundColor = Color.WHITE;
                    break;

                // Like the layout check, this throws before updateAppWidget, leaving this widget
                // and any later ones un-updated.
                default:
                    // 앱이 설정을 제대로 구현하지 않았다.
                    throw new IllegalStateException("Wrong color.");
            }

            // 위젯 투명도를 변경한다.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String keyName = context.getString(R.string.transparency_key);
            String defaultValReference = context.getString(R.string.transparency_default);
            // The default comes from a string resource and is parsed with Integer.parseInt, while
            // the stored value is read as an int.
            int defaultVal = Integer.parseInt(defaultValReference);
            int percent = pref.getInt(keyName, defaultVal);
            // Converts a transparency percentage to an opacity byte with integer math: 30 gives
            // 255 - 7650 / 100 = 255 - 76 = 179, 0 gives fully opaque 255, and 100 gives 0.
            int alpha = 255 - percent * 255 / 100;

            // The image is reset each time because the new RemoteViews would otherwise show only
            // the layout's default.
            remoteViews.setImageViewResource(R.id.background, R.drawable.widget_background);
            // setColorFilter tints the background drawable with the black or white chosen above;
            // setImageAlpha then applies the computed opacity.
            remoteViews.setInt(R.id.background, "setColorFilter", backgroundColor);
            remoteViews.setInt(R.id.background, "setImageAlpha", alpha);

            pref = PreferenceManager.getDefaultSharedPreferences(context);
            keyName = context.getString(R.string.touch_action_key);
            defaultVal = 4;
            String commandString = pref.getString(keyName, String.valueOf(defaultVal));
            // The touch action is a numeric string with default 4 (ask the user each time); a
            // non-numeric value throws NumberFormatException.
            int command = (commandString != null) ? Integer.parseInt(commandString) : defaultVal;

            // Used by the change-favorite and select-action intents, which encode both ids in
            // their data.
            int appWidgetId = widget.appWidgetId;

            // Values outside 0 to 5 match no case, leaving the widget with no click intent and no
            // cancellation.
            switch (command) {
                case 0: // 수동 업데이트.
                    // A broadcast to ForecastUpdateReceiver with no data and the shared request
                    // code, so every widget set to manual update shares this one PendingIntent.
                    PendingIntent intent = PendingIntent.getBroadcast(
                            context,
                            -2147483647,
                            new Intent(context, ForecastUpdateReceiver.class),
                            UtilsKt.pendingIntentFlags);
                    remoteViews.setOnClickPendingIntent(R.id.widget, intent);
                    break;

                case 1: // 업데이트 시간 설정
                    // The intent carries only the favorite id, so widgets showing the same
                    // favorite share it.
                    remoteViews.setOnClickPendingIntent(
                            R.id.widget,
                            getUpdateTimePendingIntent(favoriteId, context));
                    break;

                case 2: // 위젯 즐겨찾기 변경
                    remoteViews.setOnClickPendingIntent(
                            R.id.widget,
                            getChangeFavoritePendingIntent(context, appWidgetId, favoriteId));
                    break;

                case 3: // 앱 실행
                    remoteViews.setOnClickPendingIntent(
                            R.id.widget,
                            getLaunchAppPendingIntent(favoriteId, context));
                    break;

                case 4: // 터치 동작 선택(기본값)
                    remoteViews.setOnClickPendingIntent(
                            R.id.widget,
                            getSelectPersonallyPendingIntent(context, appWidgetId, favoriteId));
                    break;

                case 5: // 터치 동작 없음. 기존 대기 의도들을 취소한다.
                    // Looks up the same broadcast PendingIntent that case 0 installs, only to
                    // cancel it.
                    PendingIntent
                            pendingIntent = PendingIntent.getBroadcast(
                                context,
                                -2147483647,
                                new Intent(context, ForecastUpdateReceiver.class),
                                UtilsKt.pendingIntentFlags);

                    // Each builder returns the PendingIntent matching its target class, data and
                    // the shared request code, and cancel() invalidates it. Only intents built for
                    // this widget's ids are cancelled, and the new views set no click intent at
                    // all.
                    pendingIntent.cancel();
                    getUpdateTimePendingIntent(favoriteId, context).cancel();
                    getChangeFavoritePendingIntent(context, appWidgetId, favoriteId).cancel();
                    getLaunchAppPendingIntent(favoriteId, context).cancel();
                    getSelectPersonallyPendingIntent(context, appWidgetId, favoriteId).cancel();

                    break;
            }

            // The progress bar is shown only when the caller asked for it; otherwise it is forced
            // gone, so a bar left by an earlier call disappears on the next plain update.
            remoteViews.setViewVisibility(R.id.progress_bar, (showProgress) ? View.VISIBLE : View.GONE);
            // Pushes the complete view tree for this widget id; any view state not set above
            // reverts to the layout defaults.
            AppWidgetManager.getInstance(context).updateAppWidget(widget.appWidgetId, remoteViews);

            if (hideProgressHandler == null) {
                // Without a progress request, no hide message is needed.
                continue;
            }

            Message message = new Message();
            // The application context is held through a WeakReference, so the pending message does
            // not pin the caller's context for seven seconds.
            Context appContext = context.getApplicationContext();
            message.obj = new HideProgressData(new WeakReference<>(appContext), widget);

            // One message per widget, each carrying its own row, so the handler can hide the bar
            // widget by widget after 7000 ms.
            hideProgressHandler.sendMessageDelayed(message, 7000L); // 일정 시간이 지난 후에 진행막대를 사라지게 한다.
        } // for (위젯)

        // Returns true even when some widgets found no stored weather and were left with layout
        // defaults.
        return true;
    }



    /**
     * {@link #update(Context, boolean, Widget)}를 별도 스레드에서 처리한다.
     * @see #update(Context, boolean, Widget)
     *
     * @param context 문맥
     * @param widget 위젯
     */
    public static void updateAsync(Context context, @Nullable Widget widget) {
        // Starts a new thread for each call with showProgress false; update's boolean result is
        // dropped, and any exception it throws is not caught here.
        new Thread(() -> update(context, false, widget)).start();
    }

    /** The same for every widget. */
    public static void updateAsync(Context context) {
        // A null widget makes update redraw every stored widget.
        updateAsync(context, null);
    }

    /**
     * 시간별 예보를 위젯 XML 파일 객체에 대입한다.
     *
     * @param context 문맥
     * @param remoteViews customView 객체
     * @param hourIds 예보를 표시할 UI id 목록
     * @param favoriteId 즐겨찾기 id
     */
    public static void hour(Context context, RemoteViews remoteViews, HourId[] hourIds, int favoriteId) {
        // Stored hourly rows for the favorite; hour i of the list fills cell i, so the list order
        // decides the on-screen order.
        List<Hour> data = WeatherDatabase.getInstance(context).hourDao().get(favoriteId);

        if (data.isEmpty()) {
            // 표시할 데이터가 없다.
            log.e();
            // Returns before touching any cell, so the cells keep their layout defaults.
            return;
        }

        Map<Calendar, String> dayMap;
        {
            // Today's date in Korea time with the clock part removed; every key in dayMap is
            // derived from it.
            Calendar today = UtilsKt.copyUntilDate(UtilsKt.getKstCalendar());
            // Each key is a copy because Calendar.add mutates in place, and adding to today
            // directly would shift every later key.
            Calendar yesterday = UtilsKt.copy(today);
            yesterday.add(Calendar.DATE, -1);

            String str = context.getString(R.string.yesterday);
            Pair<Calendar, String> pair = new Pair<>(yesterday, str);

            str = context.getString(R.string.today);
            Pair<Calendar, String> pair2 = new Pair<>(today, str);

            // The keys step one day at a time from yesterday (minus 1) to plus 5, each paired with
            // its own label string.
            Calendar threeDays = UtilsKt.copy(today);
            threeDays.add(Calendar.DATE, 1);

            str = context.getString(R.string.tomorrow);
            Pair<Calendar, String> pair3 = new Pair<>(threeDays, str);

            Calendar fourDays = UtilsKt.copy(today);
            fourDays.add(Calendar.DATE, 2);

            str = context.getString(R.string.day_after_tomorrow);
            Pair<Calendar, String> pair4 = new Pair<>(fourDays, str);

            Calendar fiveDays = UtilsKt.copy(today);
            fiveDays.add(Calendar.DATE, 3);

            str = context.getString(R.string.three_days_from_today);
            Pair<Calendar, String> pair5 = new Pair<>(fiveDays, str);

            Calendar sixDays = UtilsKt.copy(today);
            sixDays.add(Calendar.DATE, 4);

            str = context.getString(R.string.four_days_hence);
            Pair<Calendar, String> pair6 = new Pair<>(sixDays, str);

            Calendar sevenDays = UtilsKt.copy(today);
            sevenDays.add(Calendar.DATE, 5);

            str = context.getString(R.string.five_days);
            Pair<Calendar, String> pair7 = new Pair<>(sevenDays, str);

            @SuppressWarnings("unchecked")
            Pair<Calendar, String>[] pairs = new Pair[] {pair, pair2, pair3, pair4, pair5, pair6, pair7};
            // Lookups in this map use Calendar.equals, which compares both the instant and the
            // calendar's settings, so a day only finds its label when it was truncated the same
            // way; otherwise the cell falls back to the bare hour.
            dayMap = MapsKt.mapOf(pairs);
        }

        String hourSuffix = context.getString(R.string.hour);
        String keyName = context.getString(R.string.color_key);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String valueString = pref.getString(keyName, Integer.toString(0));
        // Same color key and "0" default as update, so the hourly text matches the widget's
        // background.
        int color = (valueString != null) ? Integer.parseInt(valueString) : 0;
        boolean dark = (color == 0);

        WeatherIcon weatherIcon = WeatherIcon.getInstance(context);
        // Null until the first cell, so the first cell always receives a day label.
        Calendar previousDay = null;

        // The number of cells filled is hourIds.length, which is 6 or 12, or fewer when fewer
        // hours are stored; the cells beyond them keep the layout's defaults.
        for (int i = 0, hourIdsLength = Math.min(hourIds.length, data.size()); i < hourIdsLength; i++) {
            // hourIds[i] and data.get(i) stay in step, so cell i always shows the i-th stored
            // hour.
            HourId hourId = hourIds[i];
            Hour current = data.get(i);
            // The date part of the hour is used for the day-change test and the label lookup,
            // while the hour of day is shown as the number.
            Calendar day = UtilsKt.copyUntilDate(current.getTime());
            int hour = UtilsKt.getHourOfDay(current.getTime());

            // 날짜가 바뀌는 첫 칸에만 날짜 이름을 붙인다.
            if ((previousDay == null) || day.after(previousDay)) {
                // Advancing previousDay means only the first cell of each new date gets a label;
                // for example, hours 22, 23, 0, 1 show "22" with today's label, then "23", then
                // tomorrow's label with "0", then "01".
                previousDay = day;
                // Null for dates outside the window from yesterday to plus 5 days.
                String dayString = dayMap.get(day);

                if (dayString != null) {
                    // Uses "%d" rather than "%02d", so 7 o'clock reads as the label, a space, "7"
                    // and the hour suffix.
                    remoteViews.setTextViewText(
                            hourId.date,
                            String.format("%s %d%s", dayString, hour, hourSuffix));
                }
                else {
                    // A date with no label still marks the day change but shows only the two-digit
                    // hour, such as "07".
                    remoteViews.setTextViewText(
                            hourId.date,
                            String.format("%02d", hour));
                }
            }
            else {
                // Cells within the same date show only a zero-padded hour, such as "09".
                remoteViews.setTextViewText(
                        hourId.date,
                        String.format("%02d", hour));
            }

            // The weather condition comes from CommonUtilsKt.getShiftItem(i, data) rather than
            // from current, while the day or night choice uses current's own time.
            remoteViews.setImageViewBitmap(
                    hourId.icon,
                    weatherIcon.get(
                            CommonUtilsKt.getShiftItem(i, data).getWeatherConditions(),
                            CommonUtilsKt.isDaytime(current.getTime())));
            // Rounded to a whole degree with Locale.KOREA, so 23.6 shows as "24" followed by the
            // ring mark.
            remoteViews.setTextViewText(
                    hourId.temperature,
                    String.format(Locale.KOREA, "%.0f%s", current.getTemperature(), "\u02da"));

            // Styling is applied per cell; the icon gets no color or size.
            textColor(remoteViews, dark, hourId.date, hourId.temperature);
            textSize(context, remoteViews, R.dimen.text_small, hourId.date, hourId.temperature);
        }
    }

    /**
     * 현재 날씨 정보와 미세먼지 정보를 위젯 XML 파일 객체에 대입한다.
     *
     * @param context 문맥
     * @param remoteViews customView 객체
     * @param favoriteId 즐겨찾기 id
     * @param showFullName {@code true}면 전체 주소를 표시한다.
     * @param refresh {@code true}면 강수량 또는 적설량을 표시한다.
     */
    public static void now(
            Context context,
            RemoteViews remoteViews,
            int favoriteId,
            boolean showFullName,
            boolean refresh) {
        // 주소 표시
        FavoriteDatabase favoriteDB = FavoriteDatabase.getInstance(context);

        // showFullName picks the favorite's full name over its short name; both are read on the
        // calling thread.
        remoteViews.setTextViewText(
                R.id.address,
                (showFullName) ? favoriteDB.favoriteDao().getFullName(favoriteId) :
                                 favoriteDB.favoriteDao().getName(favoriteId));

        // 데이터베이스에서 정보를 가져온다.
        Now current = WeatherDatabase.getInstance(context).nowDao().get(favoriteId);
        // The address is set before this check, so the location still appears when no current
        // weather is stored, while the icon and temperature keep their layout defaults.
        if (current == null) {
            // 표시할 데이터가 없다.
            log.e();
            return;
        }

        // Day or night is judged from the reading's update time together with the favorite, not
        // from the current clock.
        boolean isDaytime = CommonUtilsKt.isDaytime(current.getUpdatedTime(), context, favoriteId);
        WeatherIcon weatherIcon = WeatherIcon.getInstance(context);

        // 날씨 아이콘 표시
        remoteViews.setImageViewBitmap(
                R.id.now_icon,
                weatherIcon.get(
                        current.getWeatherConditions(),
                        isDaytime));

        // 위젯 기온 표시(Float.MIN_VALUE는 값이 없음을 뜻한다)
        float temperature = current.getTemperature();
        // Float.MIN_VALUE marks a missing reading; passing null clears the text instead of
        // printing that tiny value.
        remoteViews.setTextViewText(
                R.id.now_temperature,
                temperature == Float.MIN_VALUE ?
                        null :
                        String.format(Locale.KOREA, "%.1f%s", temperature, "\u02da"));

        // 강우 또는 강설 정보 표시
        if (refresh) {
            float rainfall = current.getRainfall();
            float snowfall = current.getSnowfall();

            // A value of -1.0 marks "none" for both amounts, and snowfall is tested first, so it
            // wins whenever both are present.
            if (snowfall == -1.0f) {
                if (rainfall == -1.0f) { // 강우 및 강설 모두 없음
                    // Hidden only when both amounts are missing; when refresh is false this view
                    // is never touched.
                    remoteViews.setViewVisibility(R.id.now_rainfall, View.GONE);
                }
                else { // 강우만 있음
                    // Rain shows one decimal in millimetres, for example 2.0 becomes "2.0 mm"
                    // after the rainfall label.
                    remoteViews.setTextViewText(
                            R.id.now_rainfall,
                            String.format(
                                    Locale.KOREA,
                                    "%s %.1f %s",
                                    context.getString(R.string.rainfall), rainfall, "mm"));
                    remoteViews.setViewVisibility(R.id.now_rainfall, View.VISIBLE);
                }
            }
            else { // 강설이 있으면 강설을 표시한다.
                // Snow uses centimetres with one decimal, replacing any rain text in the same
                // view.
                remoteViews.setTextViewText(
                        R.id.now_rainfall,
                        String.format(
                                Locale.KOREA,
                                "%s %.1f %s",
                                context.getString(R.string.snowfall), snowfall, "cm"));
                remoteViews.setViewVisibility(R.id.now_rainfall, View.VISIBLE);
            }
        }

        // 미세 먼지 농도를 갱신한다.
        Dust dustDair = WeatherDatabase.getInstance(context).dustDao().get(favoriteId);

        if (dustDair != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The dust standard is stored as an int with default 0, unlike the string-valued color
            // and touch settings.
            int level = pref.getInt("setting_dust_standard", 0);

            // 데이터를 유저 기준 등급으로 1회 변환한다.
            dustDair.updateLevel(level, true);

            // 미세 먼지 아이콘 업데이트
            remoteViews.setImageViewResource(
                    R.id.dust_icon,
                    CommonUtilsKt.toAirPollutionIcon(dustDair.getWorstLevel()));

            // 가장 나쁜 물질의 수치를 표시한다.
            String figureText;

            // The index runs 0 to 5 for PM10, PM2.5, O3, NO2, CO and SO2; PM values go through
            // String.valueOf, the gases through DUST_DECIMAL_FORMAT.
            switch (dustDair.getWorstSubstance()) {
                case 0:
                    figureText = String.format(
                            "%s %s",
                            String.valueOf(dustDair.getPm10()),
                            context.getString(R.string.pm10));
                    break;

                case 1:
                    figureText = String.format(
                            "%s %s",
                            String.valueOf(dustDair.getPm25()),
                            context.getString(R.string.pm25));
                    break;

                case 2:
                    figureText = String.format(
                            "%s %s",
                            AppConstantsKt.DUST_DECIMAL_FORMAT.format(dustDair.getO3()),
                            context.getString(R.string.o3));
                    break;

                case 3:
                    figureText = String.format(
                            "%s %s",
                            AppConstantsKt.DUST_DECIMAL_FORMAT.format(dustDair.getNo2()),
                            context.getString(R.string.no2));
                    break;

                case 4:
                    figureText = String.format(
                            "%s %s",
                            AppConstantsKt.DUST_DECIMAL_FORMAT.format(dustDair.getCo()),
                            context.getString(R.string.co));
                    break;

                case 5:
                    figureText = String.format(
                            "%s %s",
                            AppConstantsKt.DUST_DECIMAL_FORMAT.format(dustDair.getSo2()),
                            context.getString(R.string.so2));
                    break;

                // An unknown substance index throws out of now(), and through update, before this
                // widget is pushed.
                default:
                    throw new IllegalStateException("Wrong substance.");
            }

            remoteViews.setTextViewText(R.id.dust_figure, figureText);

            // 미세먼지 농도에 대한 UI 구현
            remoteViews.setViewVisibility(R.id.dust, View.VISIBLE);
        }
        else {
            // Hidden when no dust row exists, so a layout never shows stale dust defaults.
            remoteViews.setViewVisibility(R.id.dust, View.GONE);
        }

        {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String keyName = context.getString(R.string.color_key);
            String valueString = pref.getString(keyName, Integer.toString(0));
            int color = (valueString != null) ? Integer.parseInt(valueString) : 0;
            // The third read of the same color key in one update pass, with the same "0" means
            // dark rule.
            boolean dark = (color == 0);

            // 글씨 색상 적용
            textColor(remoteViews, dark, R.id.address, R.id.dust_figure);

            // Only layouts drawn with refresh true have their rainfall line styled; the others
            // keep the layout's own color.
            if (refresh) {
                textColor(remoteViews, dark, R.id.now_rainfall);
            }

            textSize(context, remoteViews, R.dimen.text_small, R.id.address, R.id.dust_figure);
            // The temperature uses the large size, and like every size here it is scaled by the
            // text-size preference.
            textSize(context, remoteViews, R.dimen.text_large, R.id.now_temperature);
            if (refresh) {
                textSize(context, remoteViews, R.dimen.text_small, R.id.now_rainfall);
            }
        }
    }

    /**
     * 글씨 색상을 변경한다.
     *
     * @param remoteViews 뷰
     * @param dark 배경이 어두우면 {@code true}(흰 글씨)
     * @param ids 글씨색을 변경할 RemoteView id 배열들
     */
    public static void textColor(RemoteViews remoteViews, boolean dark, int... ids) {
        // Dark backgrounds get white text and light ones black text; no view id is checked, so an
        // id missing from the layout fails only when the views are applied.
        int color = (dark) ? Color.WHITE : Color.BLACK;

        for (int id : ids) {
            remoteViews.setTextColor(id, color);
        }
    }

    /**
     * 글씨 크기를 변경한다.
     * 사용자가 설정한 글씨 크기 비율을 기본 크기에 곱해 적용한다.
     *
     * @param context 문맥
     * @param remoteViews 뷰
     * @param dimensionReferenceReference 기본 글씨 크기 dimen id
     * @param textViewIdReferences 글씨 크기를 변경할 TextView id 배열들
     */
    public static void textSize(
            Context context,
            RemoteViews remoteViews,
            int dimensionReferenceReference,
            int... textViewIdReferences) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String keyName = context.getString(R.string.text_size_key);
        String defaultValReference = context.getString(R.string.text_size_default);
        int defaultVal = Integer.parseInt(defaultValReference);
        // The stored value is read as an int, with the default parsed from a string resource.
        int percent = preferences.getInt(keyName, defaultVal);
        // The value is multiplied by 0.1, so 10 means unchanged size, 12 gives a factor of 1.2,
        // and 8 gives 0.8.
        float multiplier = percent * 0.1f;
        // The base dimension in pixels is scaled and truncated toward zero: a 30 px base at factor
        // 1.2 gives 36, and 25 px at 1.2 gives 30.
        int size =
                (int)(context.getResources().getDimensionPixelSize(dimensionReferenceReference) *
                multiplier);

        for (int id : textViewIdReferences) {
            // Sizes are set in raw pixels because they were already converted from the dimension
            // resource above.
            remoteViews.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * 주간 예보를 위젯 XML 파일 객체에 대입한다.
     *
     * @param context 문맥
     * @param remoteViews customView 객체
     * @param favoriteId 즐겨찾기 id
     */
    public static void week(Context context, RemoteViews remoteViews, int favoriteId) {
        // 데이터베이스에서 날씨 정보를 가져온다.
        List<Week> dailyData = WeatherDatabase.getInstance(context).weekDao().get(favoriteId);

        // Fewer than 13 stored entries leaves every week cell at its layout defaults; the merging
        // loop below reads indices 0 through 11.
        if (dailyData.size() < 13) {
            // 표시할 데이터가 부족하다.
            log.e();
            return;
        }

        // Holds one merged entry per displayed day, in the same order as WEEK_IDS.
        ArrayList<Week> weekData = new ArrayList<>();
        // Used for days that stay in the same month, formatted in Korea time as day of month plus
        // weekday.
        SimpleDateFormat dayFormat = (SimpleDateFormat) UtilsKt.kstDateFormat("d E");
        DateFormat monthDayFormat = WeatherViewModel.DATE_DAY_FORMAT;
        // Null means no day has been formatted yet, which forces the fuller format for the first
        // cell.
        Integer previousMonth = null;

        // 하루에 두 항목씩 있으므로 두 항목을 하루로 합친다.
        for (int i = 0, weekIdsLength = WEEK_IDS.length; i < 2 * weekIdsLength; i += 2) {
            // Entries are taken in pairs (0 and 1, 2 and 3, up to 10 and 11), and each pair
            // becomes one displayed day.
            Week previousDaily = dailyData.get(i);
            Week currentDaily = dailyData.get(i + 1);
            Week currentForecast = new Week();
            DateFormat currentFormat;

            // 첫 항목이나 월이 바뀐 날에는 DATE_DAY_FORMAT을 쓴다.
            if ((previousMonth == null)
                    || (previousDaily.getTime().get(Calendar.MONTH) != previousMonth)) {
                // Only the first entry of each pair decides the month; for example, days 30 and 31
                // followed by day 1 of the next month switch that cell to DATE_DAY_FORMAT.
                previousMonth = previousDaily.getTime().get(Calendar.MONTH);
                currentFormat = monthDayFormat;
            }
            else {
                currentFormat = dayFormat;
            }

            // The date text comes from the first entry of the pair.
            currentForecast.setUiDate(currentFormat.format(previousDaily.getTime().getTime()));
            // The larger condition code of the two entries is kept, so the day shows whichever
            // half has the higher code.
            currentForecast.setWeatherConditions(Math.max(previousDaily.getWeatherConditions(), currentDaily.getWeatherConditions()));
            // Both temperatures come from the first entry only; the second entry contributes
            // nothing but its condition.
            currentForecast.setTemperatureMin(previousDaily.getTemperatureMin());
            currentForecast.setTemperatureMax(previousDaily.getTemperatureMax());

            weekData.add(currentForecast);
        }

        // 글씨색을 변경한다.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String keyName = context.getString(R.string.color_key);
        String valueString = pref.getString(keyName, Integer.toString(0));
        int color = (valueString != null) ? Integer.parseInt(valueString) : 0;
        boolean dark = (color == 0);

        WeatherIcon weatherIcon = WeatherIcon.getInstance(context);

        // weekData always holds six entries here, one per WEEK_IDS cell, because the merging loop
        // ran to completion.
        for (int i = 0, weekIdsLength = WEEK_IDS.length; i < weekIdsLength; i++) {
            WeekId weekId = WEEK_IDS[i];
            Week currentForecast = weekData.get(i);

            remoteViews.setTextViewText(weekId.date, currentForecast.getUiDate());
            // Week icons always use the daytime variant.
            remoteViews.setImageViewBitmap(
                    weekId.icon,
                    weatherIcon.get(
                            currentForecast.getWeatherConditions(),
                            true));
            // Temperatures are printed with "%d" and the default locale, followed by the ring
            // mark.
            remoteViews.setTextViewText(
                    weekId.temperatureMin,
                    String.format("%d%s", currentForecast.getTemperatureMin(), "\u02da"));
            remoteViews.setTextViewText(
                    weekId.temperatureMax,
                    String.format("%d%s", currentForecast.getTemperatureMax(), "\u02da"));

            // Date and both temperatures are styled per cell; icons get no color.
            textColor(
                    remoteViews,
                    dark,
                    weekId.date,
                    weekId.temperatureMin,
                    weekId.temperatureMax);
            textSize(
                    context,
                    remoteViews,
                    R.dimen.text_small,
                    weekId.date,
                    weekId.temperatureMin,
                    weekId.temperatureMax);
        }
    }

    /**
     * 위젯에 표시할 즐겨찾기를 변경하는 화면을 여는 대기 의도를 반환한다.
     *
     * @param context 문맥
     * @param nAppWidgetId 위젯 ID
     * @param nFavoriteId 즐겨찾기 ID
     *
     * @return 대기 의도
     */
    public static PendingIntent getChangeFavoritePendingIntent(
            Context context,
            int nAppWidgetId,
            int nFavoriteId) {
        // Opens the favorite-change screen as a new task, clearing any copy of that activity
        // already on top.
        Intent intent = new Intent(context, ChangeWidgetFavoriteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The data string "appWidgetId favoriteId", for example "12 3", carries both ids. Because
        // data is part of Intent.filterEquals, it also keeps each widget's PendingIntent apart
        // despite the shared request code.
        intent.setData(Uri.parse(nAppWidgetId + " " + nFavoriteId));

        // All builders here use the same request code, so PendingIntents differ only by target
        // class and data.
        return PendingIntent.getActivity(
                context,
                -2147483647,
                intent,
                UtilsKt.pendingIntentFlags);
    }

    /**
     * 앱을 실행하는 대기 의도를 반환한다.
     *
     * @param nFavoriteId 즐겨찾기 ID
     * @param context 문맥
     *
     * @return 대기 의도
     */
    public static PendingIntent getLaunchAppPendingIntent(int nFavoriteId, @NonNull Context context) {
        // Opens the main screen as a new task for one favorite.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The data is just the favorite id, for example "3", so every widget showing that favorite
        // reuses one PendingIntent.
        intent.setData(Uri.parse(String.valueOf(nFavoriteId)));

        return PendingIntent.getActivity(
                context,
                -2147483647,
                intent,
                UtilsKt.pendingIntentFlags);
    }

    /**
     * 터치 동작을 직접 선택하는 화면을 여는 대기 의도를 반환한다.
     *
     * @param context 문맥
     * @param nAppWidgetId 위젯 ID
     * @param nFavoriteId 즐겨찾기 ID
     *
     * @return 대기 의도
     */
    public static PendingIntent getSelectPersonallyPendingIntent(Context context,
                                                                 int nAppWidgetId,
                                                                 int nFavoriteId) {
        // Opens the screen where the user picks a touch action, for one specific widget.
        Intent intent = new Intent(context, WidgetTouchActionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Uses the same "appWidgetId favoriteId" data form as the favorite-change intent, but
        // targets a different class, so the two never match each other.
        intent.setData(Uri.parse(nAppWidgetId + " " + nFavoriteId));

        return PendingIntent.getActivity(
                context,
                -2147483647,
                intent,
                UtilsKt.pendingIntentFlags);
    }

    /**
     * 업데이트 시간을 설정하는 화면을 여는 대기 의도를 반환한다.
     *
     * @param nFavoriteId 즐겨찾기 ID
     * @param context 문맥
     *
     * @return 대기 의도
     */
    public static PendingIntent getUpdateTimePendingIntent(int nFavoriteId,
                                                           @NonNull Context context) {
        // Opens the update-time screen; the data carries only the favorite id, as with the launch
        // intent.
        Intent intent = new Intent(context, UpdateTimeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(Uri.parse(String.valueOf(nFavoriteId)));

        return PendingIntent.getActivity(
                context,
                -2147483647,
                intent,
                UtilsKt.pendingIntentFlags);
    }

    /**
     * 진행 막대를 숨길 때 필요한 정보.
     */
    public static final class HideProgressData {

        /**
         * A weak reference to the application context, which may already be cleared when the
         * message is handled.
         */
        @NonNull
        public final WeakReference<Context> context;

        /**
         * The widget row whose progress bar should be hidden.
         */
        @NonNull
        public final Widget widget;

        public HideProgressData(@NonNull WeakReference<Context> context, @NonNull Widget widget) {
            this.context = context;
            this.widget = widget;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof HideProgressData)) {
                return false;
            }
            HideProgressData data = (HideProgressData) o;
            // WeakReference does not override equals, so two instances are equal only when they
            // share the same reference object; update creates a new one per widget, so messages
            // from different widgets or calls never compare equal.
            return context.equals(data.context) && widget.equals(data.widget);
        }

        @Override
        public int hashCode() {
            // Combines the reference's identity hash with the widget's hash using the usual factor
            // 31.
            return context.hashCode() * 31 + widget.hashCode();
        }

        @Override
        public String toString() {
            return "HideProgressData(context=" + context + ", widget=" + widget + ")";
        }

    }

    /**
     * 시간별 예보 한 칸의 UI id 모음.
     */
    public static final class HourId {

        /**
         * Layout view ids for one hourly cell: date label, icon and temperature.
         */
        public final int date;
        public final int icon;
        public final int temperature;

        public HourId(int date, int icon, int temperature) {
            this.date = date;
            this.icon = icon;
            this.temperature = temperature;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof HourId)) {
                return false;
            }
            HourId id = (HourId) o;
            // Equal only when all three view ids match, which is what makes HOUR_IDS_2's first six
            // entries equal to HOUR_IDS_1's.
            return date == id.date && icon == id.icon && temperature == id.temperature;
        }

        @Override
        public int hashCode() {
            // Integer.hashCode returns the value itself, so ids 1, 2 and 3 give (1 * 31 + 2) * 31
            // + 3 = 1026.
            int result = Integer.hashCode(date) * 31;
            result = (Integer.hashCode(icon) + result) * 31;
            return Integer.hashCode(temperature) + result;
        }

        @Override
        public String toString() {
            return "HourId(date=" + date + ", icon=" + icon + ", temperature=" + temperature + ")";
        }

    }

    /**
     * 주간 예보 한 칸의 UI id 모음.
     */
    public static final class WeekId {

        /**
         * Layout view ids for one weekly cell: date, icon, and minimum and maximum temperature.
         */
        public final int date;
        public final int icon;
        public final int temperatureMin;
        public final int temperatureMax;

        public WeekId(int date, int icon, int temperatureMin, int temperatureMax) {
            this.date = date;
            this.icon = icon;
            this.temperatureMin = temperatureMin;
            this.temperatureMax = temperatureMax;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof WeekId)) {
                return false;
            }
            WeekId id = (WeekId) o;
            // Equal only when all four view ids match.
            return date == id.date && icon == id.icon && temperatureMin == id.temperatureMin
                    && temperatureMax == id.temperatureMax;
        }

        @Override
        public int hashCode() {
            // Same scheme as HourId extended to four fields: ids 1, 2, 3 and 4 give ((1 * 31 + 2)
            // * 31 + 3) * 31 + 4 = 31810.
            int result = Integer.hashCode(date) * 31;
            result = (Integer.hashCode(icon) + result) * 31;
            result = (Integer.hashCode(temperatureMin) + result) * 31;
            return Integer.hashCode(temperatureMax) + result;
        }

        @Override
        public String toString() {
            return "WeekId(date=" + date + ", icon=" + icon + ", temperatureMin=" + temperatureMin
                    + ", temperatureMax=" + temperatureMax + ")";
        }

    }

}
