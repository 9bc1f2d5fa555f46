/*
 * Downloads a dust forecast image to local storage and reads it back. update broadcasts a start
 * action, prepares the data directory, finds the image URL on a source page by keyword and saves
 * it under a fixed file name. It then broadcasts success or failure. getPhoto loads the file that
 * update writes.
 */
package dradatra.weather.dust.forecast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.IOException;
import java.net.MalformedURLException;

import org.xmlpull.v1.XmlPullParserException;

import dradatra.library.util.wLog;
import dradatra.weather.update.ImageDownloader;
import dradatra.weather.update.WeatherUpdateService;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.data.constant.FolderPath;

public class DustForecastUpdate {

	private static final String TAG = DustForecastUpdate.class.getSimpleName();

	private static final String FILE_NAME = "dust_forecast.png";
	private static final String SEARCH_KEYWORD = "repositary/fct/nier_png";

	/**
	 * Uses the same folder and FILE_NAME that update writes to, so it loads the most recently
	 * downloaded image.
	 */
	public static Bitmap getPhoto() {
		wLog.d(TAG, "getPhoto()");
		
		return ImageDownloader
				.getDownloadedImage(FolderPath.EXTERNAL_DATA_FULL + FILE_NAME);
	}

	public static void update(Context context) {
		wLog.d(TAG, "update()");
		
		context.sendBroadcast(new Intent("dradatra.weather.RESULT_DUST_FORECAST_UPDATE_START"));

		CommonUtils.makeDataDirectory();
		CommonUtils.makeNomediaFile();

		// Stays false if any step throws, so each caught exception ends up reported as a failure.
		boolean success = false;

		try {
			String url = ImageDownloader.getImageUrl(
					"http://www.kma.go.kr/weather/forecast/nier_forecast.jsp",
					SEARCH_KEYWORD, true);

			success = ImageDownloader.download(url, FILE_NAME);
		} catch (MalformedURLException e) {
			wLog.e(TAG, e.toString());
		} catch (IOException e) {
			wLog.e(TAG, e.toString());
		} catch (XmlPullParserException e) {
			wLog.e(TAG, e.toString());
		}

		String action = "dradatra.weather.RESULT_DUST_FORECAST_UPDATE_SUCCESS";

		// On failure a toast request goes to WeatherUpdateService before the result broadcast is
		// sent.
		if (!success) {
			action = "dradatra.weather.RESULT_DUST_FORECAST_UPDATE_FAIL";
			
			Intent intent = new Intent(context, WeatherUpdateService.class);
			intent.setAction("dradatra.weather.SHOW_TOAST_DUST_FORECAST_UPDATE_FAIL");
			context.startService(intent);
		}

		context.sendBroadcast(new Intent(action));
	}
}
