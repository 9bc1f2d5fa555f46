/*
 * Fetches the latest satellite and radar images and reports the combined result. update downloads
 * the satellite image for the scope read from settings, then the radar image. Each download has
 * its own try block, so one failing does not stop the other, and a successful download also saves
 * its announce time. It then broadcasts one of four result actions and, unless both succeeded,
 * asks WeatherUpdateService to show a toast. getPhoto loads a stored image by type.
 */
package dradatra.weather.update;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.IOException;
import java.net.MalformedURLException;

import org.xmlpull.v1.XmlPullParserException;

import dradatra.library.util.wLog;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.data.constant.FolderPath;
import dradatra.weather.util.preference.SettingUtils;
import dradatra.weather.util.preference.WeatherUtils;

public class SatellitePhotoUpdate {

	private static final String TAG = SatellitePhotoUpdate.class
			.getSimpleName();

	public static final int SATELLITE = 1;
	public static final int RADAR = 2;

	/**
	 * Scope flags sit in bits above SATELLITE and RADAR, so scope | SATELLITE packs both into one
	 * int, e.g. 0x00020000 | 1 = 0x00020001 for the Asia scope.
	 */
	public static final int SCOPE_KOREAN_PENINSULA = 0x00010000;
	public static final int SCOPE_ASIA = 0x00020000;
	public static final int SCOPE_EARTH = 0x00040000;

	private static final String FILE_NAME_SATELLITE = "satellite.png";
	private static final String FILE_NAME_RADAR = "radar.png";
	
	private static final String SEARCH_KEYWORD_SATELLITE = "/repositary/image/sat/coms/";
	private static final String SEARCH_KEYWORD_RADAR = "cgi-bin/rdr/nph-rdr_cmp_cappi_img";

	private SatellitePhotoUpdate() {
		throw new AssertionError();
	}

	/**
	 * Any type other than SATELLITE or RADAR leaves strPath null, and that null is passed to
	 * getDownloadedImage.
	 */
	public static Bitmap getPhoto(int type) {
		wLog.d(TAG, "getPhoto() - type: " + type);
		
		String strPath = null;

		switch (type) {
		case SATELLITE:
			strPath = FolderPath.EXTERNAL_DATA_FULL + FILE_NAME_SATELLITE;
			break;

		case RADAR:
			strPath = FolderPath.EXTERNAL_DATA_FULL + FILE_NAME_RADAR;
			break;
		}

		return ImageDownloader.getDownloadedImage(strPath);
	}

	public static void update(Context context) {
		wLog.d(TAG, "update()");
		
		context.sendBroadcast(new Intent(
				"dradatra.weather.RESULT_SATELLITE_UPDATE_START"));

		CommonUtils.makeDataDirectory();
		CommonUtils.makeNomediaFile();

		// Separate flags for the two downloads; together they select the result action below.
		boolean isSuccess1 = false;
		boolean isSuccess2 = false;

		int scope;
		
		try {
			scope = SettingUtils.getSatelliteScope(context);
			String strSatelliteUrl = getImageUrl(context, SATELLITE, scope);

			// The announce time is saved only after a successful download. If building that time
			// throws NumberFormatException, isSuccess1 stays false even though the image was
			// already written.
			if (ImageDownloader.download(strSatelliteUrl, FILE_NAME_SATELLITE)) {
				// 해당 URL로부터 시간 정보 가져와 저장
				WeatherUtils.saveSatteliteAnnounceTime(context, CommonUtils
						.getEditedSatelliteAnnounceTime(strSatelliteUrl, scope
								| SATELLITE));

				isSuccess1 = true;
			}

		} catch (MalformedURLException e) {
			wLog.e(TAG, e.toString());
		} catch (IOException e) {
			wLog.e(TAG, e.toString());
		} catch (XmlPullParserException e) {
			wLog.e(TAG, e.toString());
		} catch (NumberFormatException e) {
			wLog.e(TAG, e.toString());
		}
		
		try {
			// Radar does not depend on scope, so 0 is passed; getImageUrl reads scope only for
			// SATELLITE.
			String strRadarSatelliteUrl = getImageUrl(context, RADAR, 0);
			
			if (ImageDownloader.download(strRadarSatelliteUrl, FILE_NAME_RADAR)) {
				// 해당 URL로부터 시간 정보 가져와 저장
				WeatherUtils.saveRadarAnnounceTime(context, CommonUtils
						.getEditedSatelliteAnnounceTime(
								strRadarSatelliteUrl, RADAR));

				isSuccess2 = true;
			}
		} catch (MalformedURLException e) {
			wLog.e(TAG, e.toString());
		} catch (IOException e) {
			wLog.e(TAG, e.toString());
		} catch (XmlPullParserException e) {
			wLog.e(TAG, e.toString());
		} catch (NumberFormatException e) {
			wLog.e(TAG, e.toString());
		}

		String action = null;
		String toastAction = null;

		// When both succeed the success action is sent with no toast. Each partial or full failure
		// has its own result action and a matching toast action.
		if (isSuccess1 && isSuccess2) {
			action = "dradatra.weather.RESULT_SATELLITE_UPDATE_SUCCESS";
		} else if (isSuccess1 && !isSuccess2) {
			action = "dradatra.weather.RESULT_SATELLITE_UPDATE_ONLY_SATELLITE_SUCCESS";
			toastAction = "dradatra.weather.SHOW_TOAST_SATELLITE_UPDATE_ONLY_SATELLITE_SUCCESS";
		} else if (!isSuccess1 && isSuccess2) {
			action = "dradatra.weather.RESULT_SATELLITE_UPDATE_ONLY_RADAR_SUCCESS";
			toastAction = "dradatra.weather.SHOW_TOAST_SATELLITE_UPDATE_ONLY_RADAR_SUCCESS";
		} else {
			action = "dradatra.weather.RESULT_SATELLITE_UPDATE_FAIL";
			toastAction = "dradatra.weather.SHOW_TOAST_SATELLITE_UPDATE_FAIL";
		}

		context.sendBroadcast(new Intent(action));

		if (toastAction != null) {
			Intent serviceIntent = new Intent(context,
					WeatherUpdateService.class);

			serviceIntent.setAction(toastAction);

			context.startService(serviceIntent);
		}
	}

	/**
	 * Chooses the source page and search keyword for the type and lets ImageDownloader.getImageUrl
	 * find the image link. defaultUrl is true for satellite and false for radar.
	 */
	private static String getImageUrl(Context context, int type, int scope)
			throws MalformedURLException, IOException, XmlPullParserException {
		String strSourcePageUrl = null;
		String strSearchKeyword = null;
		boolean defaultUrl = true;
		
		switch (type) {
		case SATELLITE:
			// A scope outside the three constants leaves strSourcePageUrl null, and that null is
			// passed to ImageDownloader.getImageUrl.
			switch (scope) {
			case SCOPE_KOREAN_PENINSULA:
				strSourcePageUrl = "http://www.kma.go.kr/weather/images/satellite_basic03.jsp";
				break;

			case SCOPE_ASIA:
				strSourcePageUrl = "http://www.kma.go.kr/weather/images/satellite_basic03.jsp?prevSat=le1b&area=a";
				break;

			case SCOPE_EARTH:
				strSourcePageUrl = "http://www.kma.go.kr/weather/images/satellite_basic03.jsp?prevSat=le1b&area=cf";
				break;
			}
			
			strSearchKeyword = SEARCH_KEYWORD_SATELLITE;
			break;
			
		case RADAR:
			strSourcePageUrl = "http://www.kma.go.kr/weather/images/rader_analysis.jsp";
			strSearchKeyword = SEARCH_KEYWORD_RADAR;
			defaultUrl = false;
			break;
		}
		
		return ImageDownloader.getImageUrl(strSourcePageUrl, strSearchKeyword, defaultUrl);
	}
}
