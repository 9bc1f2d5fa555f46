/*
 * Downloads the weather warning status page, extracts the current and preliminary warning text,
 * effect time, announcement time and images, and stores them through WeatherUtils and
 * ImageDownloader. The public update runs the work inline or on a new thread. The private update
 * checks storage permission, optionally starts WarningService and broadcasts a start action. It
 * then runs parsePage and broadcasts success or failure, which WarningService's receiver consumes.
 * getImage reads back the images saved under the FileName constants.
 */
package dradatra.weather.warning;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import dradatra.library.util.wLog;
import dradatra.weather.data.constant.FolderPath;
import dradatra.weather.data.constant.Warning;
import dradatra.weather.update.ImageDownloader;
import dradatra.weather.update.WeatherUpdateService;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.PermissionUtils;
import dradatra.weather.util.preference.WeatherUtils;

/**
 * 기상특보 페이지를 파싱하여 특보 내용과 이미지를 저장하고,
 * 업데이트의 시작과 결과를 broadcast로 알리는 클래스입니다.
 */
public class WarningUpdate {

    private static final String TAG = WarningUpdate.class.getSimpleName();

    private WarningUpdate() {
        throw new AssertionError();
    }

    /**
     * 저장된 기상특보 이미지를 가져옵니다.
     *
     * @param type 가져올 특보의 타입
     */
    public static Bitmap getImage(@Warning.Type int type) {
        wLog.d(TAG, "getImage() - type: " + type);

        // Type 0 maps to the current-warning image and 1 to the preliminary one; any other value
        // leaves the path null for getDownloadedImage.
        String path = null;
        switch (type) {
            case 0:
                path = FolderPath.EXTERNAL_DATA_FULL + FileName.MAIN;
                break;
            case 1:
                path = FolderPath.EXTERNAL_DATA_FULL + FileName.PRELIMINARY;
                break;
            default:
                break;
        }

        return ImageDownloader.getDownloadedImage(path);
    }

    /**
     * 기상특보의 발표여부를 체크하고 발표된 경우 상태를 저장하여
     * BroadcastReceiver를 이용해 WarningService를 통해 알림을 처리합니다.<br>
     *
     * @param context  업데이트에 사용할 context
     * @param async 업데이트를 별도의 쓰레드에서 처리할지 여부
     * @param startNotifyService 알림 등록을 위한 서비스 시작 여부
     */
    public static void update(final Context context, boolean async, final boolean startNotifyService) {
        if (async) {
            // With async true the call returns at once, and the result is only observable through
            // the broadcasts sent from the thread.
            new Thread() {
                @Override
                public void run() {
                    update(context, startNotifyService);
                }
            }.start();
        } else {
            update(context, startNotifyService);
        }
    }

    private static void update(final Context context, boolean startNotifyService) {
        wLog.d(TAG, "update() - startNotifyService: " + startNotifyService);

        // Check external storage permission.
        if (!PermissionUtils.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            wLog.w(TAG, "update() - Stop because does not granted permission.");
            return;
        }

        boolean success = false;

        if (startNotifyService) { // 서비스 시작
            // Started before the work so the service can register its receiver and be listening
            // when the result broadcast is sent.
            context.startService(new Intent(context, WarningService.class));
        }

        // 특보 업데이트 시작을 알림
        context.sendBroadcast(new Intent("dradatra.weather.RESULT_WARNING_UPDATE_START"));

        // Prepares the data directory before parsePage saves images into it.
        CommonUtils.makeDataDirectory();
        CommonUtils.makeNomediaFile();

        try {
            parsePage(context);
            // Only IOException counts as failure; success is set only when parsePage returns
            // normally.
            success = true;
        } catch (IOException e) {
            wLog.e(TAG, e.toString());
        }

        String action = "dradatra.weather.RESULT_WARNING_UPDATE_SUCCESS";
        if (!success) {
            action = "dradatra.weather.RESULT_WARNING_UPDATE_FAIL";

            // On failure WeatherUpdateService is also asked, through its own action, to show a
            // toast.
            final Intent intent = new Intent(context, WeatherUpdateService.class);
            intent.setAction("dradatra.weather.SHOW_TOAST_WARNING_UPDATE_FAIL");
            context.startService(intent);
        }

        context.sendBroadcast(new Intent(action));
    }

    private static void parsePage(Context context) throws IOException {
        final URL pageUrl = new URL("https://www.kma.go.kr/weather/warning/status.jsp");

        HttpURLConnection con = (HttpURLConnection) pageUrl.openConnection();
        if (con != null) {
            try {
                con.setUseCaches(false);
                con.setConnectTimeout(15 * 1000);
                con.setReadTimeout(15 * 1000);

                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The page is decoded as EUC-KR; the Korean markers searched below only match
                    // when it is decoded this way.
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "euc-kr"));
                    try {

                        String line;

                        boolean cMain = false, cPre = false, takeTime = false;
                        final StringBuilder builderMain = new StringBuilder();
                        final StringBuilder builderPre = new StringBuilder();
                        String takeEffectTime = null;
                        String announceTime = null;

                        // One pass over the lines with three flags. cMain collects lines after the
                        // current-warning image until "</dd>", and cPre collects lines after the
                        // preliminary image until "</ul>", skipping any "<ul>" line. takeTime
                        // reads the lines after the status header. Each flag is tested before the
                        // line that sets it, so the marker line itself is never collected.
                        while ((line = br.readLine()) != null) {
                            if (cMain) {
                                if (line.contains("</dd>")) {
                                    cMain = false;
                                } else {
                                    builderMain.append(line);
                                }
                            }

                            if (line.contains("alt=\"기상특보 현황\"")) {
                                // Cuts from after `img src="` (nine characters) through ".png",
                                // giving a site-relative path that is prefixed with the site's
                                // host and saved as the main image.
                                final String url = line.substring(line.indexOf("img src=") + 9,
                                        line.indexOf(".png") + 4);
                                ImageDownloader.download("https://www.kma.go.kr" + url, FileName.MAIN);
                                cMain = true;
                            }

                            if (cPre && !line.contains("<ul>")) {
                                if (line.contains("</ul>")) {
                                    cPre = false;
                                } else {
                                    builderPre.append(line);
                                }
                            }

                            if (line.contains("alt=\"예비 기상특보 현황\"")) {
                                final String url = line.substring(line.indexOf("img src=") + 9,
                                        line.indexOf(".png") + 4);
                                ImageDownloader.download("https://www.kma.go.kr" + url, FileName.PRELIMINARY);
                                cPre = true;
                            }

                            if (takeTime) {
                                // The line containing "이후" is kept as the effect time; the
                                // following line containing "발표" ends this section.
                                if (line.contains("이후")) {
                                    takeEffectTime = line.trim();
                                } else if (line.contains("발표")) {
                                    // Compacts the announcement line: parentheses are dropped, "년
                                    // " and "월 " become dots, "일" is removed, "시 " becomes a colon
                                    // and "분 발표" is cut, leaving dotted date numbers and
                                    // hour:minute.
                                    announceTime = line.trim()
                                            .replace("(", "")
                                            .replace(")", "")
                                            .replace("년 ", ".")
                                            .replace("월 ", ".")
                                            .replace("일", "")
                                            .replace("시 ", ":")
                                            .replace("분 발표", "");
                                    takeTime = false;
                                }
                            }

                            // The preliminary section also has a status header, so lines
                            // mentioning "예비" are excluded.
                            if (line.contains("기상특보 현황 : ") && !line.contains("예비")) {
                                takeTime = true;
                            }
                        }

                        final WarningData data = new WarningData();
                        data.contentMain = trim(builderMain.toString());
                        data.contentPreliminary = trim(builderPre.toString());
                        data.takeEffectTime = takeEffectTime;

                        // takeEffectTime and announceTime stay null if their lines were not found.
                        WeatherUtils.saveWarning(context, data, announceTime);

                    } finally {
                        br.close();
                    }
                } else {
                    // A non-200 response becomes an IOException, so update reports failure.
                    throw new IOException("HTTP " + con.getResponseCode());
                }
            } finally {
                // The connection is released even when parsing throws.
                con.disconnect();
            }
        }
    }

    /**
     * Reformats scraped HTML: every "o" becomes "-", tabs go, and a blank line is inserted before
     * lines starting with "(" or "-", except a "- 없음" line. List items become <br />-separated.
     * The "o" replacement runs before the doubling so bullet lines are caught, and </li> is
     * converted after it so list breaks are not doubled.
     */
    private static String trim(String string) {
        return string.trim()
                .replace("o", "-")
                .replace("\t", "")
                .replace("<br />(", "<br /><br />(")
                .replace("<br />-", "<br /><br />-")
                .replace("<br /><br />- 없음", "<br />- 없음")
                .replace("</li>", "<br />")
                .replace("<li>", "");
    }

    /**
     * Annotation type used only as a holder for the two image file names shared by parsePage and
     * getImage.
     */
    private @interface FileName {
        String MAIN = "warning_main.png";
        String PRELIMINARY = "warning_preliminary.png";
    }

}
