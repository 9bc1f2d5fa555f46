package dradatra.weather.update;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import dradatra.library.util.wLog;
import dradatra.weather.data.constant.FolderPath;
import dradatra.weather.data.constant.Satellite;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.PermissionUtils;
import dradatra.weather.util.preference.SettingUtils;
import dradatra.weather.util.preference.WeatherUtils;

/**
 * 위성 이미지 업데이트
 *
 * Satellite image update
 */
public class SatelliteImageUpdate {

  private static final String TAG = SatelliteImageUpdate.class.getSimpleName();

  private SatelliteImageUpdate() { throw new AssertionError(); }

  /**
   * 유형별 이미지를 반환한다.
   *
   * Returns an image by type.
   * @param type The type. (유형)
   * @return 이미지의 bitmap Returns the bitmap of the image. (이미지의 Bitmap 반환)
   */
  public static Bitmap getImage(@Satellite.Type int type) {
    wLog.d(TAG, "getImage() - type: " + type);
    String filePath = null;

    // Any type other than 1 or 2 leaves the path null, so null is returned.
    switch (type) {
      case 1: { // 위성 (Satellite)
        filePath = FolderPath.EXTERNAL_DATA_FULL + FileName.SATELLITE;
        break;
      }
      case 2: { // 레이더 (Radar)
        filePath = FolderPath.EXTERNAL_DATA_FULL + FileName.RADAR;
        break;
      }
    }

    return ImageDownloader.getDownloadedImage(filePath);
  }

  /**
   * 업데이트한다.
   *
   * Update.
   * @param context The context. (컨텍스트)
   * @param isAsync The asynchronous status. (비동기 여부)
   */
  public static void update(final Context context, boolean isAsync) {
    // The caller gets no return value either way; results arrive only as broadcasts.
    if(isAsync) { // 비동기로 실행 할 경우 (If you want to run asynchronously)
      new Thread() {
        @Override
        public void run() {
          update(context);
        }
      }.start();
    } else {
      update(context);
    }
  }

  /**
   * 업데이트한다.
   *
   * Update.
   * @param context The context. (컨텍스트)
   */
  private static void update(Context context) {
    wLog.d(TAG, "update()");

    // 권한 획득이 되지 않았으면 중지 (Stop if not authorized)
    if(!PermissionUtils.isGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
      wLog.w(TAG, "update() - Stop because does not granted permission.");
      return;
    }

    // 업데이트 시작의 브로드케스트 보내기 (Send update broadcast start)
    context.sendBroadcast(new Intent("dradatra.weather.RESULT_SATELLITE_UPDATE_START"));

    // The folder and .nomedia file must exist before download() writes into the folder.
    CommonUtils.makeDataDirectory();
    CommonUtils.makeNomediaFile(); // Nomedia 파일 생성 (Create a nomedia file)

    // 위성 이미지 다운로드 (Download Satellite Image)
    boolean isSatelliteSuccess = false;
    // Each image has its own try, so a satellite failure does not skip the radar download.
    try {
      @Satellite.Scope int satelliteScope = SettingUtils.getSatelliteScope(context);
      // Only scopes 65536, 131072 and 262144 choose a page. Any other scope leaves the page null,
      // so download() returns false.
      String imageUrl = getImageUrl(1, satelliteScope);
      if (ImageDownloader.download(imageUrl, FileName.SATELLITE)) {
        // The announce time is saved only after a successful download. The scope is OR-ed with
        // type 1, so 65536 becomes 65537; radar passes 2 alone.
        WeatherUtils.saveSatteliteAnnounceTime(context, CommonUtils.getEditedSatelliteAnnounceTime(imageUrl, satelliteScope | 1)); // 위성 이미지의 업데이트 시각 추출 및 저장 (Extract and save satellite imagery update time)
        isSatelliteSuccess = true;
      }
    } catch (NumberFormatException | XmlPullParserException | IOException e) {
      wLog.e(TAG, e.toString());
    }

    // 레이더 이미지 다운로드 (Download Radar Image)
    boolean isRadarSuccess = false;
    try {
      String imageUrl = getImageUrl(2, 0);
      if (ImageDownloader.download(imageUrl, FileName.RADAR)) {
        WeatherUtils.saveRadarAnnounceTime(context, CommonUtils.getEditedSatelliteAnnounceTime(imageUrl, 2)); // 레이더 이미지의 업데이트 시각 추출 및 저장 (Extract and store the radar image update time)
        isRadarSuccess = true;
      }
    } catch (NumberFormatException | XmlPullParserException | IOException e) {
      wLog.e(TAG, e.toString());
    }

    // 업데이트 결과의 결과값 및 Toast 메시지 결정 (Determine result value and Toast message of update result)
    String action = null;
    String toastMessageAction = null;

    if (isSatelliteSuccess && isRadarSuccess) { // 업데이트 모두 성공 (Update all successes)
      action = "dradatra.weather.RESULT_SATELLITE_UPDATE_SUCCESS";
    } else if (isSatelliteSuccess && !isRadarSuccess) { // 위성 이미지만 업데이트 성공 (Updated only satellite images)
      action = "dradatra.weather.RESULT_SATELLITE_UPDATE_ONLY_SATELLITE_SUCCESS";
      toastMessageAction = "dradatra.weather.SHOW_TOAST_SATELLITE_UPDATE_ONLY_SATELLITE_SUCCESS";
    } else if (!isSatelliteSuccess && isRadarSuccess) { // 레이더 이미지만 업데이트 성공 (Updated only radar images)
      action = "dradatra.weather.RESULT_SATELLITE_UPDATE_ONLY_RADAR_SUCCESS";
      toastMessageAction = "dradatra.weather.SHOW_TOAST_SATELLITE_UPDATE_ONLY_RADAR_SUCCESS";
    } else { // 업데이트 모두 실패 (All update failures)
      action = "dradatra.weather.RESULT_SATELLITE_UPDATE_FAIL";
      toastMessageAction = "dradatra.weather.SHOW_TOAST_SATELLITE_UPDATE_FAIL";
    }

    // 업데이트 결과의 브로드 케스트 보내기 (Send broadcast of updating result)
    context.sendBroadcast(new Intent(action));

    // 업데이트 결과의 Toast 메시지 보내기 (Send updated toast message)
    if (toastMessageAction != null) {
      // The toast is shown through WeatherUpdateService, which receives the toast action.
      Intent toastIntent = new Intent(context, WeatherUpdateService.class);
      toastIntent.setAction(toastMessageAction);
      context.startService(toastIntent);
    }
  }

  /**
   * 유효한 이미지 URL을 반환한다.
   *
   * Returns a valid image URL.
   * @return 이미지 URL Image URL
   * @throws IOException In case of HTTP connection error. (HTTP 연결 에러 시 발생)
   * @throws XmlPullParserException In case of parsing error. (파싱 에러 시 발생)
   */
  private static String getImageUrl(@Satellite.Type int type, @Satellite.Scope int scope) throws IOException, XmlPullParserException {
    String sourcePageUrl = null;
    String searchKeywrod = null;
    // Satellite src values get the host prefixed; the radar src is used as found.
    boolean addDefaultUrl = true;

    switch (type) {
      case 1: { // 위성 (Satellite)
        switch (scope) {
          case 65536: {
            sourcePageUrl = "http://www.kma.go.kr/weather/images/satellite_basic03.jsp";
            break;
          }
          case 131072: {
            sourcePageUrl = "http://www.kma.go.kr/weather/images/satellite_basic03.jsp?prevSat=le1b&area=a";
            break;
          }
          case 262144: {
            sourcePageUrl = "http://www.kma.go.kr/weather/images/satellite_basic03.jsp?prevSat=le1b&area=cf";
            break;
          }
        }
        searchKeywrod = SearchKeyword.SATELLITE;
        break;
      }
      case 2: { // 레이더 (Radar)
        sourcePageUrl = "http://www.kma.go.kr/weather/images/rader_integrate.jsp";
        searchKeywrod = SearchKeyword.RADAR;
        addDefaultUrl = false;
        break;
      }
    }

    return ImageDownloader.getImageUrl(sourcePageUrl, searchKeywrod, addDefaultUrl);
  }

  /**
   * Substrings matched against img src on the source pages.
   */
  private @interface SearchKeyword {
    String SATELLITE = "/repositary/image/sat/coms/";
    String RADAR = "cgi-bin/rdr/nph-rdr_cmp_cappi_img2";
  }

  /**
   * Both are saved in the external data folder, and getImage() reads the same names.
   */
  private @interface FileName {
    String SATELLITE = "satellite.png";
    String RADAR = "radar.png";
  }
}
