/*
 * Builds and posts an ongoing Android notification with the current weather for one saved favorite
 * location, or cancels it. The chosen favorite id is stored through SettingUtils.
 * register(context, id) saves a new choice and applies it, while register(context) applies the
 * stored one again. Show and hide both use HIDE (-1) as the notification id, so each new
 * notification replaces the last one and hiding removes it. showNotification reads cached weather
 * and dust values, builds the title and text, and picks icons and colors by platform version.
 */
package dradatra.weather.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.dust.DustIcon;
import dradatra.weather.update.data.WeatherData;
import dradatra.weather.update.data.WeatherFavoriteData;
import dradatra.weather.update.data.WeatherNowData;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.preference.DustUtils;
import dradatra.weather.util.preference.SettingUtils;
import dradatra.weather.util.preference.WeatherUtils;

/**
 * 현재 날씨를 알림으로 띄우는 클래스.
 */
public class NotificationNowWeather {

  /**
   * Serves two roles: the favorite id that means "show nothing", and the fixed notification id
   * passed to both notify and cancel.
   */
  public static final int HIDE = -1;
  /** LOG TAG */
  private static final String TAG = NotificationNowWeather.class.getSimpleName();

  /**
   * Throwing here stops the class from being instantiated, even by reflection, since only its
   * static methods are meant to be used.
   */
  private NotificationNowWeather() {
    throw new AssertionError();
  }

  /**
   * The id is saved before it is applied, so a later register(context) repeats this same choice.
   */
  public static void register(Context context, @FavoriteId int favoriteId) {
    wLog.d(TAG, "register() - favoriteId: " + favoriteId);
    SettingUtils.saveNotificationNowWeatherFavoriteId(context, favoriteId);
    if (favoriteId == HIDE) {
      hideNotification(context);
    } else {
      showNotification(context, favoriteId);
    }
  }

  /**
   * Applies the stored choice again without changing it. With nothing new to choose, it only
   * redraws or removes the notification.
   */
  public static void register(Context context) {
    wLog.d(TAG, "register()");
    int favoriteId = SettingUtils.getNotificationNowWeatherFavoriteId(context);

    if (favoriteId == HIDE) {
      hideNotification(context);
    } else {
      showNotification(context, favoriteId);
    }
  }

  private static void hideNotification(Context context) {
    wLog.d(TAG, "hideNotification()");
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Uses the same id as notify in showNotification, so this removes exactly the notification
    // that method posted.
    nm.cancel(HIDE);
  }

  private static void showNotification(Context context, @FavoriteId int favoriteId) {
    wLog.d(TAG, "showNotification() - favoriteId: " + favoriteId);
    boolean useHtml = SettingUtils.isUseHtmlNowPage(context);

    WeatherData weatherData = WeatherUtils.load(context);
    // If there is no cached data for this favorite, nothing is posted and any notification already
    // shown stays unchanged.
    WeatherFavoriteData weatherFavoriteData = weatherData.get(favoriteId);
    if (weatherFavoriteData != null) {
      final WeatherNowData weatherNowData = weatherFavoriteData.now;
      StringBuilder contentTitle = new StringBuilder();
      StringBuilder contentText = new StringBuilder();

      // "-" means the state is missing. In that case the title is just the temperature, e.g. "23"
      // followed by the celsius string.
      if (!"-".equals(weatherNowData.state)) {
        contentTitle.append(weatherNowData.state);
        contentTitle.append(" ");
      }
      contentTitle.append(weatherNowData.temperature);
      contentTitle.append(context.getString(R.string.celsius));

      // In the HTML branch, "-" also counts as missing snowfall or rainfall, and a humidity and
      // wind line is built. The other branch only skips null, so a "-" value would still be
      // appended. In both branches snowfall wins over rainfall.
      if (useHtml) {
        if (weatherNowData.snowfall != null && !"-".equals(weatherNowData.snowfall)) {
          contentTitle.append(getSnowfall(context, weatherNowData.snowfall));
        } else if (weatherNowData.rainfall != null && !"-".equals(weatherNowData.rainfall)) {
          contentTitle.append(getRainfall(context, weatherNowData.rainfall));
        }
        contentText.append(context.getString(R.string.humidity)).append(" ").append(weatherNowData.humidity).append(context.getString(R.string.percent));
        contentText.append(" ").append(weatherNowData.windDirection).append(" ").append(weatherNowData.windSpeed).append(context.getString(R.string.meter_per_sec));
      } else {
        if (weatherNowData.snowfall != null) {
          contentTitle.append(getSnowfall(context, weatherNowData.snowfall));
        } else if (weatherNowData.rainfall != null) {
          contentTitle.append(getRainfall(context, weatherNowData.rainfall));
        }
      }

      // The dust text is built even when applyDust is false, because fineDust is also used for the
      // icon color and level below.
      String fineDust = DustUtils.load(context, favoriteId);
      StringBuilder dustText = new StringBuilder();
      dustText.append(context.getString(R.string.fine_dust)).append(" ");
      dustText.append(fineDust).append(context.getString(R.string.dust_unit)).append(" ");
      dustText.append(DustIcon.getLevelName(context, fineDust));

      boolean applyDust = SettingUtils.isShowDustOnWidgetNotification(context);

      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
      notificationBuilder.setContentTitle(contentTitle.toString());
      if (applyDust) { // 미세먼지를 보여주면, 미세먼지를 상세 텍스트로
        notificationBuilder.setContentText(dustText.toString());
      } else { // 미세먼지를 숨기면, 기존 상세 텍스트에 지역 이름 표시
        notificationBuilder.setContentText(FavoriteUtils.getName(context, favoriteId, true));
      }
      // On N and later, the area name goes in the subtext only when dust fills the content text;
      // otherwise the content text already shows the area. Before N, the subtext holds the
      // humidity and wind line whenever that line was built.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        if (applyDust) {
          notificationBuilder.setSubText(FavoriteUtils.getName(context, favoriteId, false));
        }
      } else {
        if (useHtml) {
          notificationBuilder.setSubText(contentText.toString());
        }
      }
      // The notification is ongoing and not auto-cancelled, so tapping it opens the main activity
      // without dismissing it.
      notificationBuilder.setOngoing(true);
      notificationBuilder.setAutoCancel(false);
      notificationBuilder.setWhen(0);
      PendingIntent pendingIntent = CommonUtils.getMainActivityPendingIntent(context, -1, favoriteId, 0);
      notificationBuilder.setContentIntent(pendingIntent);

      WeatherIcon weatherIcon = WeatherIcon.getInstance(context);
      // There are three icon paths. N and later get an accent color, a state small icon and a
      // circle-backed large icon. Lollipop to M use the dust color as the accent color. Older
      // versions use the dust level icon as the small icon and the weather image as the large
      // icon.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // small = 날씨 상태, large = 원형 배경 위의 날씨 아이콘
        notificationBuilder.setColor(ResourcesCompat.getColor(context.getResources(), R.color.app_icon_represented, null));
        notificationBuilder.setSmallIcon(weatherIcon.getNowNotificationResId(weatherNowData.state, weatherData.updateTime));
        Bitmap icon = CommonUtils.getCircleBackgroundedImage(context, weatherIcon.getNow(weatherNowData.state, weatherData.updateTime));
        // The dust color is drawn onto the circle-backed large icon.
        if (applyDust) { // 미세먼지 수치를 보여주는 설정일 경우, 색상을 그려넣는다.
          icon = CommonUtils.getDustIconDrawnImage(context, icon, DustIcon.getColorResId(fineDust));
        }
        notificationBuilder.setLargeIcon(icon);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        if (applyDust) {
          notificationBuilder.setColor(DustIcon.getNotificationColor(context, fineDust));
        }
        notificationBuilder.setSmallIcon(weatherIcon.getNowNotificationResId(weatherNowData.state, weatherData.updateTime));
      } else {
        if (applyDust) {
          notificationBuilder.setSmallIcon(DustIcon.getIconResId(fineDust));
        }
        notificationBuilder.setLargeIcon(weatherIcon.getNow(weatherNowData.state, weatherData.updateTime));
      }
      final String areaName = FavoriteUtils.getName(context, favoriteId, true);
      final String title = context.getString(R.string.now_weather);
      // The ticker text is set on the built Notification, e.g. "<" + area name + "> " + the
      // now-weather string.
      Notification notification = notificationBuilder.build();
      notification.tickerText = "<" + areaName + "> " + title;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        notification.priority = Notification.PRIORITY_MAX;
      }
      // Before Lollipop, this field is written after build, so it replaces whatever small icon the
      // builder set, including the dust icon.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        notification.icon = weatherIcon.getNowResId(weatherNowData.state, weatherData.updateTime);
      }

      NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      nm.notify(HIDE, notification);
    }
  }

  /**
   * Starts with a space because the result goes right after the temperature: rainfall "5" gives "
   * " + rainfall label + " 5" + mm unit.
   */
  private static String getRainfall(Context context, String rainfall) {
    return " " + context.getString(R.string.rainfall) + " " + rainfall + context.getString(R.string.mm);
  }

  private static String getSnowfall(Context context, String snowfall) {
    return " " + context.getString(R.string.snowfall) + " " + snowfall + context.getString(R.string.cm);
  }
}
