/*
 * Picks and caches the weather-screen background bitmap from a weather state string and an update
 * time. A lazily created singleton holds the app Resources and a SparseArray keyed by drawable
 * resource id, so each drawable is decoded once and then shared by every caller. get works out day
 * or night from the update time, maps the state through WeatherNowState.getType to a drawable id,
 * and decodes that drawable on first use.
 */
package dradatra.weather.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.util.CommonUtils;

/**
 * 날씨 배경.
 */
public class WeatherBackground {
  /** LOG TAG */
  private static final String TAG = WeatherBackground.class.getSimpleName();

  /**
   * Created on the first getInstance call and reused after that.
   */
  private static WeatherBackground sInstance; // 싱글톤

  /**
   * Taken from the context given on the first getInstance call. Contexts passed to later calls are
   * ignored.
   */
  private final Resources mResources; // 리소스
  /**
   * Cache from drawable id to decoded bitmap. Entries are only added, never removed.
   */
  private final SparseArray<Bitmap> mBackground = new SparseArray<>();

  private WeatherBackground(Context context) {
    wLog.d(TAG, "WeatherBackground()");

    mResources = context.getResources();
  }

  public static WeatherBackground getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new WeatherBackground(context);
    }

    return sInstance;
  }

  /**
   * Maps favorite ids 1–5 to fixed state strings for testing; any other id keeps "-". Since
   * daytime is fixed to false, cases 4 and 5 take the night branch, and the time passed is 22:00.
   */
  public Bitmap getTest(@FavoriteId int favoriteId) {
    boolean daytime = false;
    String state = "-";
    switch (favoriteId) {
      case 1:
        state = "맑음";
        break;
      case 2:
        state = "구름조금";
        break;
      case 3:
        state = "흐림";
        break;
      case 4:
        state = daytime ? "비" : "천둥번개";
        break;
      case 5:
        state = daytime ? "눈" : "안개";
        break;
    }

    return get(state, daytime ? "2015.01.11 10:00" : "2015.01.11 22:00");
  }

  public Bitmap get(String state, String updateTime) {
    // Several states below ignore daytime, yet it is still worked out here because their result is
    // chosen inside getBackgroundResId.
    boolean daytime = CommonUtils.isDaytimeByNowWeather(updateTime);
    int backgroundResId = getBackgroundResId(state, daytime);
    Bitmap background = mBackground.get(backgroundResId);
    wLog.d(TAG, "get() - state: " + state + ", daytime: " + daytime + ", existed background: " + (background != null));
    // On a cache miss the drawable is decoded and stored, so later calls for the same drawable get
    // the same Bitmap instance.
    if (background == null) {
      background = BitmapFactory.decodeResource(mResources, backgroundResId);
      mBackground.put(backgroundResId, background);
    }

    return background;
  }

  @BackgroundDrawable
  private int getBackgroundResId(String nowState, boolean daytime) {
    // Type values not listed in the switch fall back to the little-cloud background, the same as
    // case 1.
    int resId = daytime ? BackgroundDrawable.CLOUD_LITTE_DAYTIME : BackgroundDrawable.CLOUD_LITTE_NIGHT;

    // Types 4–10 map to one drawable each whatever the time of day. Only types 0–3, 11 and 12 pick
    // a day or night image.
    switch (WeatherNowState.getType(nowState)) {
      case 0:
        resId = daytime ? BackgroundDrawable.SERENITY_DAYTIME : BackgroundDrawable.SERENITY_NIGHT;
        break;
      case 1:
      case 11:
      case 12:
        resId = daytime ? BackgroundDrawable.CLOUD_LITTE_DAYTIME : BackgroundDrawable.CLOUD_LITTE_NIGHT;
        break;
      case 2:
      case 3:
        resId = daytime ? BackgroundDrawable.CLOUD_MANY_DAYTIME : BackgroundDrawable.CLOUD_MANY_NIGHT;
        break;
      case 4:
      case 6:
        resId = BackgroundDrawable.RAIN;
        break;
      case 5:
      case 7:
        resId = BackgroundDrawable.SNOW;
        break;
      case 8:
        resId = BackgroundDrawable.THUNDER;
        break;
      case 9:
        resId = BackgroundDrawable.FOG;
        break;
      case 10:
        resId = BackgroundDrawable.YELLOW_DUST;
        break;
    }

    return resId;
  }

  /**
   * An annotation type used as a holder for drawable ids, and as the marker on
   * getBackgroundResId's return value.
   */
  private @interface BackgroundDrawable {
    int SERENITY_DAYTIME = R.drawable.weather_background_1_sunny_daytime;
    int SERENITY_NIGHT = R.drawable.weather_background_1_sunny_night;
    int CLOUD_LITTE_DAYTIME = R.drawable.weather_background_2_cloud_little_daytime;
    int CLOUD_LITTE_NIGHT = R.drawable.weather_background_2_cloud_little_night;
    int CLOUD_MANY_DAYTIME = R.drawable.weather_background_3_cloud_many_daytime;
    int CLOUD_MANY_NIGHT = R.drawable.weather_background_3_cloud_many_night;
    int RAIN = R.drawable.weather_background_4_rain;
    int SNOW = R.drawable.weather_background_5_snow;
    int THUNDER = R.drawable.weather_background_6_thunder;
    int FOG = R.drawable.weather_background_7_fog;
    int YELLOW_DUST = R.drawable.weather_background_8_yellow_dust;
  }
}
