package dradatra.weather.update;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import dradatra.library.util.wLog;
import dradatra.weather.data.constant.FolderPath;
import dradatra.weather.util.CommonUtils;

/**
 * 이미지 다운로드 유틸
 *
 * Image downloader
 */
public class ImageDownloader {

    private static final String TAG = ImageDownloader.class.getSimpleName();

    private ImageDownloader() { throw new AssertionError(); }

    /**
     * 이미지 다운로드
     *
     * Image downloader
     * @param urlString URL 문자열
     * @param fileName 저장 파일명
     * @return 결과
     * @throws IOException In case of HTTP connection error
     */
    public static boolean download(String urlString, String fileName) throws IOException {
        boolean isSuccess = true;

        // getImageUrl() returns null when nothing matched, and that case ends here as false
        // without any connection.
        if(urlString == null || fileName == null) {
            return false;
        }

        wLog.d(TAG, "download() - " + urlString);

        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(urlString).openConnection();
        httpURLConnection.setDefaultUseCaches(false);
        httpURLConnection.setDoInput(true);
        // Both limits are 15,000 ms. A timeout throws an IOException to the caller instead of
        // returning false.
        httpURLConnection.setConnectTimeout(15000); // 15초 (15 seconds)
        httpURLConnection.setReadTimeout(15000); // 15초 (15 seconds)
        httpURLConnection.connect();

        InputStream inputStream = httpURLConnection.getInputStream();
        // decodeStream returns null when the body is not an image, which gives a false result
        // rather than an exception.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();

        if(bitmap != null) { // 정상적으로 컨텐츠를 다운로드 한 경우 (If the content is downloaded properly)
            // The folder must already exist; SatelliteImageUpdate creates it before downloading.
            File file = new File(FolderPath.EXTERNAL_DATA_FULL + fileName);
            file.createNewFile();

            OutputStream outputStream = new FileOutputStream(file);
            // The image is always stored as PNG whatever the source format. PNG is lossless, so
            // the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } else { // 정상적으로 컨텐츠를 다운로드 하지 못한 경우 (If you could not download the contents correctly)
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * 이미지 URL을 반환한다.
     *
     * Returns image URL.
     * @param sourcePageUrl The source page URL. (출처 페이지 URL)
     * @param searchKeywrod The search keywrod. (검색 Keyword)
     * @param addDefaultUrl If true add the default URL. (기본 URL 추가 여부)
     * @return 해당 keyword가 포함된 마지막 이미지 URL (The last image URL containing the keyword)
     * @throws IOException In case of HTTP connection error (HTTP 연결 에러 시 발생)
     * @throws XmlPullParserException In case of parsing error (파싱 에러 시 발생)
     */
    public static String getImageUrl(String sourcePageUrl, String searchKeywrod, boolean addDefaultUrl)
      throws IOException, XmlPullParserException {
      if(sourcePageUrl == null || searchKeywrod == null) {
        return null;
      }

      /**
       * HTML Cleaner 적용
       *
       * Apply HTML Cleaner
       */
      final XmlPullParser xmlPullParser = CommonUtils.getXmlParserFromHtmlCleaner(sourcePageUrl, "euc-kr");

      // There is no break in the loop, so each later match overwrites this and the last matching
      // img wins. It stays null when nothing matches.
      String imageUrl = null;

      /**
       * 검색 Keyword가 포함된 img 태그의 src를 찾아낸다.
       *
       * Find the src of img tags containing the search keyword.
       */
      while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
        String tag = xmlPullParser.getName();
        if(tag != null && "img".equals(tag)) {
          String url = xmlPullParser.getAttributeValue("", "src");
          // Matching is a plain substring test on src.
          if(url != null && url.contains(searchKeywrod)) {
            if(addDefaultUrl) {
              // The host is prefixed, so src must be a root-relative path for the result to be
              // usable.
              imageUrl = "http://www.kma.go.kr" + url;
            } else {
              imageUrl = url;
            }
          }
        }
      }

      wLog.d(TAG, "getImageUrl() - imageUrl: " + imageUrl + ", sourcePageUrl: " + sourcePageUrl);
      return imageUrl;
    }

    /**
     * 다운받은 이미지를 반환한다.
     *
     * Returns the downloaded image.
     * @param filePath The file path. (파일 경로)
     * @return 다운받은 이미지의 bitmap (Bitmap of downloaded image)
     */
    public static Bitmap getDownloadedImage(String filePath) {
        wLog.d(TAG, "getDownloadedImage() - " + filePath);

        // Returns null when the file is missing or cannot be decoded.
        Bitmap bitmap = null;
        // 파일 경로가 없거나 저장소를 사용할 수 없으면 null 반환 (Returns null if there is no file path or the storage is unavailable)
        if(filePath == null || !CommonUtils.isAvailableStorage()) {
            return bitmap;
        }

        // 파일 경로가 있으면 (If there is a file path)
        if(filePath != null) {
            File file = new File(filePath);
            if(file.exists()) {
                bitmap = BitmapFactory.decodeFile(filePath);
            }
        }
        return bitmap;
    }
}
