/*
 * Static helpers shared across the weather app: device checks (ringer mode, screen width class,
 * RAM, navigation bar, external storage), bitmap composition for notification icons, downloading
 * HTML and handing it back as an XML pull parser, and parsing and formatting forecast announce
 * times kept as 12-digit year-month-day-hour-minute strings. The class holds no state of its own
 * apart from a test message kept in the default shared preferences. Every other method works only
 * from its arguments, the device, the clock and weather data loaded through WeatherUtils. Several
 * time methods build Calendars with their time fields cleared so they can be compared by date
 * alone, or by hour and minute alone. getNow supplies the cleared "today" that the alarm and
 * staleness checks compare against.
 */
package dradatra.weather.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.SimpleXmlSerializer;
import org.htmlcleaner.TagNode;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import uk.co.senab.photoview.PhotoViewAttacher;

import dradatra.library.util.BaseCommonUtils;
import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.activity.MainActivity;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.data.constant.FolderPath;
import dradatra.weather.data.constant.LaunchOption;
import dradatra.weather.data.constant.NotificationId;
import dradatra.weather.data.constant.ScreenSize;
import dradatra.weather.data.constant.WeatherString;
import dradatra.weather.update.data.WeatherData;
import dradatra.weather.util.preference.SettingUtils;
import dradatra.weather.util.preference.WeatherUtils;

/**
 * Extends the shared library base so its inherited helpers can be reached through this class;
 * every member here is static.
 */
public class CommonUtils extends BaseCommonUtils{
    /**
     * Log tag passed to each wLog call in this class.
     */
    private static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * Throwing keeps the class from being instantiated, even through reflection.
     */
    private CommonUtils() {
        throw new AssertionError();
    }

    static {
        // Runs once, when the class is first loaded, and sets the flag inherited from
        // BaseCommonUtils.
        sToastAlignCenter = true;
    }

    /** 연결 타임아웃 시간 */
    public static final int DOWNLOAD_TRY_TIME = 15000;

    /** UTF-8 인코딩 관련 상수 */
    public static final String CHARSET_UTF_8 = "UTF-8";

    /** EUC-KR 인코딩 관련 상수 */
    public static final String CHARSET_EUC_KR = "euc-kr";

    /**
     * 무음 모드 체크
     *
     * @param context 앱 환경 변수
     * @return 무음 모드 여부
     */
    public static boolean isSilentMode(Context context) {
        // Only RINGER_MODE_SILENT counts; vibrate mode returns false.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * URL에서 HTML 파싱하여 XmlPullParser 변환
     *
     * @param webUrl   URL 주소
     * @param charSet  인코딩
     * @return XmlPullParser
     * @throws IOException                    입출력 및 인코딩 지정에 사용됨
     * @throws XmlPullParserException         XML 트리 파싱에 사용됨
     */
    public static XmlPullParser getXmlParserFromHtmlCleaner(String webUrl, String charSet)
            throws IOException, XmlPullParserException {
        // A malformed URL or a failed connection propagates to the caller as an IOException.
        URL url = new URL(webUrl);
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        // The same 15-second limit applies to connecting and to each read; a timeout surfaces as
        // an IOException.
        con.setConnectTimeout(DOWNLOAD_TRY_TIME);
        con.setReadTimeout(DOWNLOAD_TRY_TIME);
        // Holds the cleaned document. It stays empty when the server answers with anything but
        // 200, so the returned parser then gets empty input instead of the method throwing.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            if(HttpURLConnection.HTTP_OK == con.getResponseCode()) {
                // The page is decoded with the caller's charset, for example CHARSET_EUC_KR, but
                // it is re-serialized as UTF-8 below, so the parser always reads UTF-8.
                InputStreamReader isr = new InputStreamReader(con.getInputStream(), charSet);
                HtmlCleaner htmlCleaner = new HtmlCleaner();
                CleanerProperties cleanerProperties = htmlCleaner.getProperties();
                TagNode tagNode;
                try {
                    // HtmlCleaner turns loosely formed HTML into a well-formed tree that a strict
                    // XML pull parser can walk.
                    tagNode = htmlCleaner.clean(isr);
                } finally {
                    // Closing in finally releases the response stream even when cleaning throws.
                    isr.close();
                }
                new SimpleXmlSerializer(cleanerProperties).writeToStream(tagNode, baos, CHARSET_UTF_8);
            }
        } finally {
            // Disconnect runs whether the response was 200 or not, and even when cleaning failed.
            con.disconnect();
        }

        // Copies the serialized bytes into a fresh in-memory stream, so the connection is already
        // closed before the caller starts pulling events.
        InputStream is = new ByteArrayInputStream(baos.toString().getBytes(CHARSET_UTF_8));
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(is, CHARSET_UTF_8);
        // Closing byte-array streams has no effect on their contents, so the parser can still read
        // them after this method returns.
        baos.close();
        is.close();
        return parser;
    }

    /**
     * 통보 탭 시 메인 액티비티 기동을 위한 보류 인텐트 제공
     *
     * @param context        앱 환경 변수
     * @param notificationId 적용할 통보 메시지 ID
     * @param favoriteId     적용할 즐겨찾기 지역 ID
     * @param launchOption   실행 액티비티 안에서 실행할 옵션
     * @return               보류 인텐트
     */
    public static PendingIntent getMainActivityPendingIntent(Context context,
                                                             @NotificationId int notificationId, @FavoriteId int favoriteId, @LaunchOption int launchOption) {
        Intent i = new Intent(context, MainActivity.class);
        // The favorite id is always added, so MainActivity can tell which region was tapped.
        i.putExtra("FAVORITE_ID", favoriteId);

        // Options 1, 2 and 3 each add one boolean extra naming a section to open. Any other value
        // adds nothing and opens the default screen.
        switch (launchOption) {
            case 1:
                i.putExtra("LAUNCH_WITH_DUST", true);
                break;
            case 2:
                i.putExtra("LAUNCH_WITH_WEEK_WEATHER", true);
                break;
            case 3:
                i.putExtra("LAUNCH_WITH_WARNING", true);
                break;
            default:
                break;
        }

        // CLEAR_TOP reuses an existing MainActivity and drops the activities above it, instead of
        // stacking a new copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the notification id as the request code gives each notification its own
        // PendingIntent. Extras do not make two PendingIntents distinct, so FLAG_UPDATE_CURRENT is
        // what replaces the extras of an earlier one with the same id.
        return PendingIntent.getActivity(context, notificationId, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Whether the device runs Android 4.0 (Ice Cream Sandwich) or higher, which has the action bar. */
    public static boolean isIcsOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * 기기의 화면 크기를 반환한다.
     * 너비가 320dp 이하이거나 높이가 1280픽셀 미만이면 small로 판단한다.
     *
     * @param activity 현재 실행 중인 액티비티
     * @return 화면 크기 정보
     */
    @ScreenSize
    public static int getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        // 네비게이션바가 표시될 경우를 감안하여, 네비게이션바를 포함하는 화면 크기 정보를 사용한다
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            display.getRealMetrics(displayMetrics);
        else
            display.getMetrics(displayMetrics);

        int screenSize;
        // Width in dp for the current orientation, computed as pixels divided by density. For
        // example, 1080 px at density 3.0 gives 360 dp; with a height of 1920 px the screen is not
        // small, and 360 is below 411, so the result is 1. A width of 1440 px at density 3.5 gives
        // about 411.4 dp and the result 2.
        float smallestWidthDp = displayMetrics.widthPixels / displayMetrics.density;

        // Either test alone gives 0, the small class. The height test uses raw pixels rather than
        // dp, so a screen 720 px tall returns 0 whatever its density.
        if (smallestWidthDp <= 320 || displayMetrics.heightPixels < 1280)
            screenSize = 0;
        else if (smallestWidthDp < 411)
            screenSize = 1;
        else
            screenSize = 2;

        wLog.d(TAG, "getScreenSize() - screenSize: " + screenSize);
        return screenSize;
    }

    /**
     * 기기의 램 크기가 작은지 판단한다.
     * 1.5기가 미만이면 작은 것으로 판단한다.
     *
     * @param context 앱 환경 변수
     * @return 기기의 램 크기가 작은지 여부
     */
    public static boolean isSmallRam(Context context) {
        // Stays 0 if /proc/meminfo cannot be read, which makes the device count as small.
        double ramSize = 0;

        // totalMem exists only from API 16; older devices read the kernel file instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            // totalMem is in bytes.
            ramSize = memInfo.totalMem;
        } else {
            String memInfo = "/proc/meminfo";

            try {
                FileReader fr = new FileReader(memInfo);
                BufferedReader br = new BufferedReader(fr, 8192);
                // The first line of /proc/meminfo holds a label, a number and a unit. The second
                // whitespace-separated token is that number in kB, so multiplying by 1024 gives
                // bytes, the same unit as the branch above.
                ramSize = Integer.valueOf(br.readLine().split("\\s+")[1]) * 1024L;
                br.close();
            } catch(IOException e) {
                wLog.e(TAG, e.toString());
            }
        }

        // Dividing bytes three times by 1024 gives GiB, which is compared with 1.5. For example,
        // 2147483648 bytes is 2.0 and returns false, while 1073741824 bytes is 1.0 and returns
        // true.
        boolean small = ramSize / 1024 / 1024 / 1024 < 1.5;
        wLog.d(TAG, "isSmallRam() - " + small);
        return small;
    }

    /**
     * 네비게이션바가 있는지 판단한다.
     *
     * @param activity 현재 실행 중인 액티비티
     * @return 소프트 네비게이션바가 있는지에 대한 여부
     */
    public static boolean hasSoftNavigationBar(Activity activity) {
        // Below API 17 the real display size cannot be read, so the result is always false there.
        boolean has = false;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = activity.getWindowManager().getDefaultDisplay();

            DisplayMetrics metrics = new DisplayMetrics();
            // getMetrics excludes system decoration such as the navigation bar, while
            // getRealMetrics below covers the whole panel.
            display.getMetrics(metrics);

            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);

            // Any gap in height counts: a real height of 1920 against a usable height of 1794
            // returns true. Only heights are compared, so a difference in width alone returns
            // false.
            has = realMetrics.heightPixels - metrics.heightPixels != 0;
            wLog.d(TAG, "hasSoftNavigationBar() - has: " + has + ", realHeight: " + realMetrics.heightPixels + ", height: " + metrics.heightPixels);
        }

        return has;
    }

    /**
     * 이미지의 PhotoViewAttacher 객체 반환
     *
     * @param imageView ImageView 객체
     * @return PhotoViewAttacher
     */
    public static PhotoViewAttacher getPhotoViewAttacher(ImageView imageView) {
        PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        // Allows zooming up to 5.5 times; FIT_CENTER shows the whole image at first. The caller
        // keeps the returned attacher.
        attacher.setMaximumScale(5.5f);
        attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return attacher;
    }

    /**
     * 특정 아이콘 스킨일 때만 원형 배경색을 적용한다.
     *
     * @param context 앱 환경 변수
     * @param source  원천 이미지
     * @return 배경색을 적용한 이미지
     */
    public static Bitmap getCircleBackgroundedImage(Context context, Bitmap source) {
        // Only icon types 1 and 3 get the background. Any other type returns the same source
        // bitmap object, untouched.
        int weatherIconType = SettingUtils.getWeatherIconType(context);

        if(weatherIconType == 1 ||
                weatherIconType == 3) {
            int width = source.getWidth();
            int height = source.getHeight();

            // The icon is shrunk to 80 percent so it fits inside the circle. A 100x100 source
            // becomes 80x80 and is drawn at offset 10,10, over a circle of radius 50 centred at
            // 50,50.
            int scaledWidth = (int) (width * 0.8);
            int scaledHeight = (int) (height * 0.8);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The fill color is read from a color resource; the null theme resolves it without
            // theme attributes.
            paint.setColor(ResourcesCompat.getColor(context.getResources(), R.color.notification_icon_background, null));

            Bitmap bitmapOutput = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapOutput);

            // The radius is half the width, so for a source that is not square the circle spans
            // the width only.
            canvas.drawCircle(width / 2f, height / 2f, width / 2f, paint);

            float x = (width - scaledWidth) / 2f;
            float y = (height - scaledHeight) / 2f;

            // The scaled copy is drawn after the circle, so the icon ends up on top of it.
            canvas.drawBitmap(Bitmap.createScaledBitmap(
                    source, scaledWidth, scaledHeight, true), x, y, null);

            return bitmapOutput;
        } else {
            return source;
        }
    }

    /**
     * 등급에 따라 미세먼지 정보를 담은 아이콘 제작
     *
     * @param context        앱 환경 변수
     * @param source         원천 이미지
     * @param dustLevelColor 미세먼지 등급에 따른 색상 적용
     * @return 그림자 효과까지 추가된 비트맵
     */
    public static Bitmap getDustIconDrawnImage(Context context, Bitmap source, @ColorRes int dustLevelColor) {
        // The dust circle takes the color resource passed in by the caller.
        Paint paintDust = new Paint();
        paintDust.setAntiAlias(true);
        paintDust.setColor(ResourcesCompat.getColor(context.getResources(), dustLevelColor, null));

        Paint paintShadow = new Paint();
        paintShadow.setAntiAlias(true);
        // The shadow uses a fixed panel color, so only the front circle changes with the dust
        // level.
        paintShadow.setColor(ResourcesCompat.getColor(context.getResources(), R.color.panel_background_light, null));

        int width = source.getWidth();
        int height = source.getHeight();

        // The circle radius is width divided by 7, and the shadow shift is 1.5 pixels.
        final float circleSize = 7f;
        final float shadowOffset = 1.5f;

        Bitmap bitmapOutput = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapOutput);

        // Scaling to the source's own size draws an unchanged copy as the base layer.
        canvas.drawBitmap(Bitmap.createScaledBitmap(
                source, width, height, true), 0, 0, null);

        // The shadow circle is drawn first, centred one radius in from the bottom-right corner so
        // it touches both edges. For a 70x70 source the radius is 10 and the centre is 60,60.
        canvas.drawCircle(width - (width / circleSize), height -
                (height / circleSize), width / circleSize, paintShadow);

        // The colored circle goes over the shadow, shifted 1.5 px up and left (58.5,58.5 in the
        // 70x70 example), which leaves a thin shadow rim on its lower right. Swapping the two
        // draws would hide the color.
        canvas.drawCircle(width - (width / circleSize) - shadowOffset, height -
                (height / circleSize) - shadowOffset, width / circleSize, paintDust);

        return bitmapOutput;
    }

    /**
     * 통보에 사용할 ShapeDrawable의 비트맵 생성
     *
     * @param context           앱 환경 변수
     * @param drawableResId     드로어블 리소스 ID
     * @return                  생성된 비트맵
     */
    public static Bitmap getBitmapFromShapeDrawable(Context context, @DrawableRes int drawableResId) {
        // The pixel size comes from a dimension resource and gives a square bitmap.
        int size = context.getResources().getDimensionPixelOffset(
                R.dimen.weather_icon_size_custom);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        // The canvas draws straight into the new bitmap, so the result needs no copy.
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), drawableResId, null);
        // A drawable paints only inside its bounds, which start empty, so nothing would appear
        // without this step. The shape is stretched to fill the square.
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * 사용 가능한 저장소 상태인지 판단
     *
     * @return 사용 가능한 저장소 상태 여부
     */
    public static boolean isAvailableStorage() {
        // Only MEDIA_MOUNTED counts; a read-only mount or a removed card returns false.
        boolean result = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        wLog.d(TAG, "isAvailableStorage() - " + result);
        return result;
    }

    /**
     * 저장소에 데이터 폴더 생성
     */
    public static void makeDataDirectory() {
        // The folder is created only when it is absent, and mkdirs also creates any missing parent
        // folders.
        File dir = new File(Environment.getExternalStorageDirectory(), "/data/com.example.weather/");

        if (!dir.exists())
            dir.mkdirs();
    }

    /**
     * 저장소에 .nomedia 파일 생성
     */
    public static void makeNomediaFile() {
        // A .nomedia file makes the Android media scanner skip the folder, which keeps its images
        // out of gallery apps.
        File nomediaFile = new File(FolderPath.EXTERNAL_DATA_FULL + ".nomedia");

        if (!nomediaFile.exists()) {
            try {
                // An IOException, for example when the parent folder does not exist, is only
                // logged, and the method returns normally.
                nomediaFile.createNewFile();
            } catch (IOException e) {
                wLog.e(TAG, e.toString());
            }
        }
    }

    /**
     * 지역 별 기상 상황 중에서 대표 기상 상황을 판단
     *
     * @param stateList  지역 별 기상 상황이 담긴 리스트
     * @return           대표 기상 상황
     */
    public static String getRepresentedWeatherState(List<String> stateList) {
        // The joined list of normalized states, used only in the debug log.
        StringBuilder compareLocations = new StringBuilder();
        // Stays null for an empty list, and null is then what the method returns.
        String result = null;

        int arraySize = stateList.size();

        // For ["맑음", "구름 많음", "비"]: 맑음 seeds the result, 구름많음 replaces it by the 많 rule, and 비
        // replaces that by the rain rule, so 비 is returned.
        for (int i = 0; i < arraySize; i++) {
            String compared = stateList.get(i);
            // Removing the space makes the spaced and unspaced forms compare and log the same way.
            compared = compared.replaceAll("구름 많음", "구름많음"); // 띄어쓰기 제거
            compared = compared.replaceAll("구름 조금", "구름조금"); // 띄어쓰기 제거

            // The first entry seeds the result; later entries replace it only when the chain below
            // ranks them higher.
            if (result == null) {
                result = compared;
            } else {
                // Checked in order: an entry with both 눈 and 비 always wins; 눈 replaces any result
                // without 눈; 비 replaces any result without 눈, including an earlier 비 result. After
                // that come 흐, then 많, then 구름 over a result with 맑, each applying only while the
                // result has neither 눈 nor 비.
                if (compared.contains("눈") && compared.contains("비")) {
                    result = compared;
                } else if (!result.contains("눈") && compared.contains("눈")) {
                    result = compared;
                } else if (!result.contains("눈") && compared.contains("비")) {
                    result = compared;
                } else if (!result.contains("눈") && !result.contains("비") && !result.contains("흐") && compared.contains("흐")) {
                    result = compared;
                } else if (!result.contains("눈") && !result.contains("비") && !result.contains("많") && compared.contains("많")) {
                    result = compared;
                } else if (!result.contains("눈") && !result.contains("비") && result.contains("맑") && compared.contains("구름")) {
                    result = compared;
                }
            }

            compareLocations.append(compared);

            if (i != arraySize - 1) {
                compareLocations.append(", ");
            }
        }

        wLog.d(TAG, "getRepresentedWeatherState() - result: " + result + " (" + compareLocations.toString() + ")");
        return result;
    }

    /**
     * 알람이 울릴 시간을 long 타입으로 설정. 만약 지금 시간이 알람 시간을 경과했다면 다음 날 알람이 울리도록 설정
     *
     * @param alarmTime  알람이 울릴 시간을 담은 Calendar 객체
     * @return           다음 알람이 울릴 시간
     */
    public static long getAlarmStartMillis(Calendar alarmTime) {
        // Starts from today's date at midnight with seconds and milliseconds at zero, then takes
        // only the hour and minute from the argument.
        Calendar inputTime = getNow();
        inputTime.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
        inputTime.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));

        long nowTime = System.currentTimeMillis();
        long setTime = inputTime.getTimeInMillis();
        long startTime;

        // A time equal to now or earlier moves to tomorrow. For example, an alarm at 07:30 checked
        // at 08:00 returns tomorrow 07:30, while checked at 07:00 it returns today 07:30.
        if(setTime > nowTime) {
            startTime = setTime;
        } else {
            // Adding to DAY_OF_MONTH rolls over the end of a month and of a year.
            inputTime.add(Calendar.DAY_OF_MONTH, 1);
            startTime = inputTime.getTimeInMillis();
        }

        return startTime;
    }


    /**
     * input String 리스트 중 최대값을 return
     *
     * @param  input   입력 리스트
     * @return         최대값
     */
    public static String getMaxValue(List<String> input) {
        String s;

        // A null or empty list yields "0.0" rather than an exception.
        if (input == null || input.size() == 0) {
            s = "0.0";
        } else {
            List<Double> value = new ArrayList<>();

            for(String v : input) {
                // Any entry that is not a number throws NumberFormatException.
                value.add(Double.parseDouble(v));
            }

            // The result is formatted from a Double, so ["1.5", "3", "2"] returns "3.0".
            s = String.valueOf(Collections.max(value));
        }

        return s;
    }

    /**
     * input String 리스트 중 최소값을 return
     *
     * @param  input   입력 리스트
     * @return         최소값
     */
    public static String getMinValue(List<String> input) {
        String s;

        // Same empty and null handling as getMaxValue.
        if (input == null || input.size() == 0) {
            s = "0.0";
        } else {
            List<Double> value = new ArrayList<>();

            for(String v : input) {
                value.add(Double.parseDouble(v));
            }

            // Formatted from a Double as well, so ["1.5", "3", "2"] returns "1.5".
            s = String.valueOf(Collections.min(value));
        }

        return s;
    }

    /**
     * 강수, 적설 정보 처리. 적설이 있으면 적설을, 없으면 강수를 반환한다.
     *
     * @param  rainfall   강수량 문자열
     * @param  snowfall   적설량 문자열
     * @return            변형 결과
     */
    public static String getConvertedRainSnowfall(String rainfall, String snowfall) {
        // Both values are first cut to one decimal, so "1.25" becomes "1.2", and then compared as
        // text.
        String rf = getRoundOffValue(rainfall);
        String sf = getRoundOffValue(snowfall);

        String result = "0.0";

        // Snowfall wins whenever it is present. Only the exact text "0.0" means none, so a value
        // such as "0" counts as present. For example, rainfall "1.25" with snowfall "0.0" gives
        // "1.2", and both "0.0" gives "0.0".
        if (!"0.0".equals(sf)) {
            result = sf;
        } else if (!"0.0".equals(rf)) {
            result = rf;
        }

        return result;
    }

    /**
     * 시간 단위 강수, 적설 정보 처리
     *
     * @param  input   입력 문자열
     * @return         변형 결과
     */
    public static String getRoundOffValue(String input) {
        // Every hyphen is removed, so a bare "-" becomes an empty string.
        String s = input.replaceAll("-", "");
        // Strings longer than three characters are cut after the first decimal digit, which
        // truncates rather than rounds: "12.34" gives "12.3" and "1.25" gives "1.2". Values of up
        // to three characters, such as "0.0", pass unchanged.
        return s.length() > 3 ? s.substring(0, s.indexOf('.') + 2) : s;
    }

    /**
     * 2가 입력될 경우 02를 반환하도록
     *
     * @param   value  변형할 숫자
     * @return  변형 결과
     */
    @SuppressLint("DefaultLocale")
    public static String getTwoDigits(int value) {
        // Pads with zeros to at least two digits: 2 gives "02", 12 stays "12" and 123 stays "123".
        // It uses the default locale, which lint flags and the annotation silences.
        return String.format("%02d", value);
    }

    /**
     * 현재 시간 문자열
     *
     * @return         시간이 담긴 문자열
     */
    public static String getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        // Fields are read in the Asia/Seoul zone whatever the device zone is, producing
        // "yyyy.MM.dd HH:mm".
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Seoul");
        cal.setTimeZone(timeZone);

        // MONTH is zero-based, hence the +1.
        return cal.get(Calendar.YEAR) + "." + getTwoDigits(cal.get(Calendar.MONTH) + 1) + "." + getTwoDigits(cal.get(Calendar.DAY_OF_MONTH)) +
                " " + getTwoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":" + getTwoDigits(cal.get(Calendar.MINUTE));
    }

    /**
     * yyyyMMddHHmm 형식의 문자열을 yyyy.MM.dd HH:mm 형식으로 변경
     *
     * @param  announceTime  yyyyMMddHHmm 형식의 문자열
     * @return              필요한 결과
     */
    private static String getEditedForecastAnnounceTime(String announceTime) {
        // Needs at least 12 characters; shorter input throws StringIndexOutOfBoundsException. It
        // only inserts separators and does not check that the values form a real date.
        return announceTime.substring(0, 4) + "." + announceTime.substring(4, 6) + "." + announceTime.substring(6, 8) +
                " " + announceTime.substring(8, 10) + ":" + announceTime.substring(10, 12);
    }

    /**
     * 기상청의 데이터 주소를 이용해서 발표시간을 파싱한다.
     *
     * @param url   기상청 주소
     * @param  type  데이터 종류
     * @return  파싱한 정보
     */
    public static String getEditedSatelliteAnnounceTime(String url, int type) throws NumberFormatException {
        // Bit 1 selects satellite and bit 2 selects radar. Satellite is checked first, so when
        // both bits are set the satellite offsets are used.
        boolean satellite = (type & 1) == 1;
        boolean radar = (type & 2) == 2;

        int start = 0;
        int end = 0;

        if(satellite) {
            // For satellite, bit 0x40000 moves the slice one character later in the URL. Every
            // range spans 12 characters, the yyyyMMddHHmm stamp.
            if((type & 0x40000) == 0x40000) {
                start = 67;
                end = 79;
            } else {
                start = 66;
                end = 78;
            }
        } else if(radar) {
            start = 98;
            end = 110;
        }

        // With neither bit set both offsets stay 0, so the slice is empty and the first parse
        // below throws.
        String announceTime = url.substring(start, end);

        Calendar cal = Calendar.getInstance();
        // Clearing drops the current seconds and milliseconds, so only the parsed fields count.
        cal.clear();

        cal.set(Calendar.YEAR, Integer.parseInt(announceTime.substring(0, 4)));
        cal.set(Calendar.MONTH, Integer.parseInt(announceTime.substring(4, 6)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(announceTime.substring(6, 8)));

        // 위성영상 시간은 9시간을 더해 보정한다
        if(satellite)
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(announceTime.substring(8, 10)) + 9);
        else if(radar)
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(announceTime.substring(8, 10)));

        cal.set(Calendar.MINUTE, Integer.parseInt(announceTime.substring(10, 12)));

        // Calendar is lenient, so a satellite hour pushed past 23 by the added 9 rolls into the
        // next day when the time is computed here: a stamp hour of 15 becomes 00 of the following
        // day.
        Date date = new Date();
        date.setTime(cal.getTimeInMillis());

        // Output is formatted in Asia/Seoul, while the fields above were set in the device's
        // default zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));

        return dateFormat.format(date);
    }

    /**
     * 기본 값이 일요일이 주의 시작이고 토요일이 주의 마지막임
     *
     * @return now
     */
    private static Calendar getNow() {
        // Keeps the locale's default first day of week. isOldHourWeatherData compares the result
        // with equals against Calendars built the same default way.
        return getNow(false);
    }

    /**
     * 시간 정보를 비운 오늘 날짜를 반환한다.
     *
     * @param setFirstDayOfWeekToMonday 주의 시작을 월요일로 설정할지 여부
     * @return now
     */
    public static Calendar getNow(boolean setFirstDayOfWeekToMonday) {
        // ref holds the current instant. now is cleared, so its hour, minute, second and
        // millisecond are zero, leaving midnight of today in the default zone.
        Calendar ref = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        now.clear();
        // The first day of week changes only week-based fields such as WEEK_OF_YEAR, never the
        // date that is set below.
        if(setFirstDayOfWeekToMonday)
            now.setFirstDayOfWeek(Calendar.MONDAY);
        now.set(Calendar.YEAR, ref.get(Calendar.YEAR));
        now.set(Calendar.MONTH, ref.get(Calendar.MONTH));
        now.set(Calendar.DAY_OF_MONTH, ref.get(Calendar.DAY_OF_MONTH));
        return now;
    }

    /**
     * 발표 시간에 일 수를 더한 날짜의 요일 문자열을 반환한다.
     *
     * @param announceTime  발표 시간
     * @param addedDay  추가할 일 수
     * @return  요일 문자열
     */
    public static String getDayOfWeek(String announceTime, int addedDay) {
        // set(y, m, d) keeps the current time of day from getInstance; only the date is used here.
        Calendar cal = Calendar.getInstance();
        cal.set(Integer.parseInt(announceTime.substring(0, 4)), Integer.parseInt(announceTime.substring(4, 6)) - 1,
                Integer.parseInt(announceTime.substring(6, 8)));
        // The lenient add crosses month ends: day 30 of a 30-day month plus 2 gives day 2 of the
        // next month.
        cal.add(Calendar.DAY_OF_MONTH, addedDay);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the array is indexed by those
        // values.
        return WeatherString.DAY_OF_WEEK[cal.get(Calendar.DAY_OF_WEEK)];
    }

    /**
     * 월/일 출력을 위한 처리
     *
     * @param announceTime  발표 시간
     * @param addedDay  추가할 일 수
     * @return  출력 문자열
     */
    public static String getDateOfMonth(String announceTime, int addedDay) {
        Calendar cal = Calendar.getInstance();
        cal.set(Integer.parseInt(announceTime.substring(0, 4)), Integer.parseInt(announceTime.substring(4, 6)) - 1,
                Integer.parseInt(announceTime.substring(6, 8)));
        cal.add(Calendar.DAY_OF_MONTH, addedDay);

        // Month and day are not zero-padded, so month 3, day 5 gives "3/5".
        return (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 자정이 넘었는지의 여부를 확인한다.
     *
     * @param announceTime 기상청 공시 시간
     * @return 자정 넘었음의 여부
     */
    public static boolean isAfterMidnight(String announceTime) {
        Calendar tomorrow = Calendar.getInstance();
        // The day plus one is normalized by the lenient Calendar, so the last day of a month rolls
        // over to day 1 of the next month.
        tomorrow.set(Integer.parseInt(announceTime.substring(0, 4)), Integer.parseInt(announceTime.substring(4, 6)) - 1,
                Integer.parseInt(announceTime.substring(6, 8)) + 1);

        Calendar now = Calendar.getInstance();

        // True only when today's date is exactly the day after the announce date. The same day, or
        // two days later, gives false, and the time of day is ignored.
        boolean result = now.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) &&
                now.get(Calendar.MONTH) == tomorrow.get(Calendar.MONTH) &&
                now.get(Calendar.DATE) == tomorrow.get(Calendar.DATE);

        wLog.d(TAG, "isAfterMidnight() - " + result);
        return result;
    }

    /**
     * 기상 데이터가 기상청의 공시 시간을 잘못 받아왔을 경우를 체크한다.
     *
     * @param announceTime 기상청 공시 시간
     * @return 잘못 획득했음의 여부
     */
    public static boolean isOldHourWeatherData(String announceTime) {
        int year = Integer.parseInt(announceTime.substring(0, 4));
        int month = Integer.parseInt(announceTime.substring(4, 6));
        int date = Integer.parseInt(announceTime.substring(6, 8));
        Calendar today = Calendar.getInstance();
        today.clear();
        // today and tomorrow are cleared before setting, so, like getNow, they hold midnight with
        // no leftover fields and can be compared with equals.
        today.set(year, month - 1, date);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.clear();
        tomorrow.set(year, month - 1, date + 1);

        Calendar now = getNow();
        boolean result;
        // The current hour is read separately because now has its time cleared.
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // An announcement at hour 23 is fresh on its own date during hour 23, and on the next date
        // at any other hour. For example, announced at 23 and checked at 01:00 the next day, now
        // equals tomorrow and the result is false.
        if("23".equals(announceTime.substring(8, 10))) {
            if(hourOfDay == 23 && !now.equals(today)) {
                result = true;
            } else if(hourOfDay != 23 && !now.equals(tomorrow)) {
                result = true;
            } else {
                result = false;
            }
        } else if(!now.equals(today)) {
            // For any other announcement hour, the data counts as old as soon as today differs
            // from the announce date.
            result = true;
        } else {
            result = false;
        }

        wLog.d(TAG, "isOldHourWeatherData() - " + result);
        return result;
    }

    /**
     * 헤더 갱신 시간을 반환한다.
     *
     * @param  context 앱 환경
     * @return 헤더 갱신 시간 메시지
     */
    public static String getUpdateTimeTitle(Context context) {
        // Loads the saved WeatherData on every call.
        return context.getString(R.string.recent_update_success_time) + "\n" +
                WeatherUtils.load(context).updateTime;
    }

    /**
     * 데이터별 발표 시간 메시지
     *
     * @param context 앱 환경
     * @return 메시지
     */
    public static String getUpdateTimeMessage(Context context) {
        // Every line uses the first favorite only, so an empty favorite list throws
        // IndexOutOfBoundsException.
        WeatherData w = WeatherUtils.load(context);

        // Hour and week announce times are stored as 12-digit stamps and reformatted here;
        // satellite, radar and warning times are shown as stored.
        return  context.getString(R.string.forecast_announce_time) + "\n" +
                getEditedForecastAnnounceTime(w.favorite.get(0).hour.announceTime) + " " +
                context.getString(R.string.forecast_hour) + "\n" +
                getEditedForecastAnnounceTime(w.favorite.get(0).week.announceTime) + " " +
                context.getString(R.string.forecast_week) + "\n" +
                w.satelliteAnnounceTime + " " +
                context.getString(R.string.satellite) + "\n" +
                w.radarAnnounceTime + " " +
                context.getString(R.string.radar) + "\n" +
                w.warningAnnounceTime + " " +
                context.getString(R.string.warning);
    }

    /**
     * 오류가 발생했는지 감지하기 위한 메서드
     *
     * @param data 기상 데이터
     * @return 오류 발생 여부
     */
    public static boolean detectError(WeatherData data) {
        // Counts every failed check across all favorites; the result depends only on whether the
        // total is nonzero.
        int errorCount = 0;
        boolean result = false;

        try {
            // A null data or a null favorite list throws NullPointerException out of the method,
            // because only IndexOutOfBoundsException is caught.
            int favoriteSize = data.favorite.size();

            // Having no favorites at all counts as an error.
            if(favoriteSize == 0) {
                result = true;
            } else {
                for (int i = 0; i < favoriteSize; i++) {
                    // Each hourly list needs at least 15 entries and each weekly list at least 17.
                    // A favorite whose hourly lists each hold 14 entries adds 10 to the count.
                    if (data.favorite.get(i).hour.day.size() < 15) {
                        errorCount++;
                    }
                    if (data.favorite.get(i).hour.time.size() < 15) {
                        errorCount++;
                    }
                    if (data.favorite.get(i).hour.temperature.size() < 15) {
                        errorCount++;
                    }
                    if (data.favorite.get(i).hour.state.size() < 15) {
                        errorCount++;
                    }
                    if (data.favorite.get(i).hour.rainfall.size() < 15) {
                        errorCount++;
                    }
                    if (data.favorite.get(i).hour.snowfall.size() < 15) {
                        errorCount++;
                    }
                    if (data.favorite.get(i).hour.probability.size() < 15) {
                        errorCount++;
                    }
                    if (data.favorite.get(i).hour.windSpeed.size() < 15) {
                        errorCount++;
                    }
                    if (data.favorite.get(i).hour.windDirection.size() < 15) {
                        errorCount++;
                    }
                    if (data.favorite.get(i).hour.humidity.size() < 15) {
                        errorCount++;
                    }
                    // Only null fails this check; an empty string passes.
                    if (data.favorite.get(i).hour.announceTime == null) {
                        errorCount++;
                    }

                    if (data.favorite.get(i).week.state.size() < 17) {
                        errorCount++;
                    }
                    if (data.favorite.get(i).week.temperatureMax.size() < 17) {
                        errorCount++;
                    }
                    if (data.favorite.get(i).week.temperatureMin.size() < 17) {
                        errorCount++;
                    }
                    if (data.favorite.get(i).week.explain == null) {
                        errorCount++;
                    }
                    if (data.favorite.get(i).week.announceTime == null) {
                        errorCount++;
                    }
                }
            }
        } catch(IndexOutOfBoundsException e) {
            wLog.e(TAG, e.toString());
            errorCount++;
        }

        if(errorCount != 0) {
            result = true;
        }

        wLog.w(TAG, "detectError() - result: " + result + ", error: " + errorCount);
        return result;
    }

    /**
     * 공지 시간 오류일 경우 대체 시간을 제공한다.
     *
     * @param announceTime 파서에서 획득한 공지 시간
     * @return 대체 처리된 시간
     */
    public static String checkValidAnnounceTime(String announceTime) {
        // The current local time, split into fields that serve as fallbacks.
        Calendar now = Calendar.getInstance();
        String year = String.valueOf(now.get(Calendar.YEAR));
        String month = getTwoDigits(now.get(Calendar.MONTH) + 1);
        String day = getTwoDigits(now.get(Calendar.DAY_OF_MONTH));
        String hour = getTwoDigits(now.get(Calendar.HOUR_OF_DAY));
        String minute = getTwoDigits(now.get(Calendar.MINUTE));
        // Uses the same 12-digit yyyyMMddHHmm layout as a valid announce time.
        String nowString = year + month + day + hour + minute;
        String result;
        boolean error = false;

        // Missing input or input of the wrong length is replaced entirely by the current time.
        if(announceTime == null || announceTime.length() != 12) {
            error = true;
            result = nowString;
        } else {
            String parsedYear = announceTime.substring(0, 4);
            String parsedMonth = announceTime.substring(4, 6);
            String parsedDay = announceTime.substring(6, 8);
            String parsedHour = announceTime.substring(8, 10);
            String parsedMinute = announceTime.substring(10, 12);

            // Each field is checked on its own, and only a failing field is replaced with the
            // current value. A month slice of "ab" keeps the parsed year, day, hour and minute and
            // takes the current month. The parse checks only that the slice is an integer, not its
            // range, so a month of "13" passes.
            try {
                Integer.parseInt(parsedYear);
            } catch(NumberFormatException e) {
                error = true;
                parsedYear = year;
                wLog.e(TAG, e.toString());
            }

            try {
                Integer.parseInt(parsedMonth);
            } catch(NumberFormatException e) {
                error = true;
                parsedMonth = month;
                wLog.e(TAG, e.toString());
            }

            try {
                Integer.parseInt(parsedDay);
            } catch(NumberFormatException e) {
                error = true;
                parsedDay = day;
                wLog.e(TAG, e.toString());
            }

            try {
                Integer.parseInt(parsedHour);
            } catch(NumberFormatException e) {
                error = true;
                parsedHour = hour;
                wLog.e(TAG, e.toString());
            }

            try {
                Integer.parseInt(parsedMinute);
            } catch(NumberFormatException e) {
                error = true;
                parsedMinute = minute;
                wLog.e(TAG, e.toString());
            }

            if(error) {
                result = parsedYear + parsedMonth + parsedDay + parsedHour + parsedMinute;
            } else {
                // Valid input is returned as the same string.
                result = announceTime;
            }
        }

        wLog.w(TAG, "checkValidAnnounceTime() - error: " + error + ", announceTime: " + announceTime + ", result: " + result);
        return result;
    }

    /**
     * 시간별 예보 시간을 통해서 오전/오후를 판단한다.
     *
     * @param time 시간별 예보 시간
     * @return 오전/오후
     */
    public static boolean isAm(String time) {
        // Only "15", "18", "21" and "24" count as afternoon; any other value, including "12" and
        // null, returns true.
        boolean am = true;

        if("15".equals(time) || "18".equals(time) || "21".equals(time) || "24".equals(time))
            am = false;

        return am;
    }

    /**
     * 월별 일출/일몰 시각을 이용해서 현재 시각의 낮/밤을 판단한다.
     *
     * @param currentTime 현재 시각
     * @return 낮 여부
     */
    public static boolean isDaytimeByNowWeather(String currentTime) {
        // Sunrise times for each month, indexed from 0 for January.
        Calendar[] calendarSunRise = new Calendar[12];

        // Clearing leaves each entry on the same epoch date, so only hour and minute differ. The
        // time being checked is cleared the same way below before comparing.
        for(int i = 0; i < 12; i++) {
            calendarSunRise[i] = Calendar.getInstance();
            calendarSunRise[i].clear();
        }

        // 월별 일출 시각 (인덱스 0: 1월)
        calendarSunRise[0].set(Calendar.HOUR_OF_DAY, 7);
        calendarSunRise[0].set(Calendar.MINUTE, 35);
        calendarSunRise[1].set(Calendar.HOUR_OF_DAY, 7);
        calendarSunRise[1].set(Calendar.MINUTE, 15);
        calendarSunRise[2].set(Calendar.HOUR_OF_DAY, 6);
        calendarSunRise[2].set(Calendar.MINUTE, 35);
        calendarSunRise[3].set(Calendar.HOUR_OF_DAY, 5);
        calendarSunRise[3].set(Calendar.MINUTE, 50);
        calendarSunRise[4].set(Calendar.HOUR_OF_DAY, 5);
        calendarSunRise[4].set(Calendar.MINUTE, 17);
        calendarSunRise[5].set(Calendar.HOUR_OF_DAY, 5);
        calendarSunRise[5].set(Calendar.MINUTE, 5);
        calendarSunRise[6].set(Calendar.HOUR_OF_DAY, 5);
        calendarSunRise[6].set(Calendar.MINUTE, 16);
        calendarSunRise[7].set(Calendar.HOUR_OF_DAY, 5);
        calendarSunRise[7].set(Calendar.MINUTE, 40);
        calendarSunRise[8].set(Calendar.HOUR_OF_DAY, 6);
        calendarSunRise[8].set(Calendar.MINUTE, 6);
        calendarSunRise[9].set(Calendar.HOUR_OF_DAY, 6);
        calendarSunRise[9].set(Calendar.MINUTE, 34);
        calendarSunRise[10].set(Calendar.HOUR_OF_DAY, 7);
        calendarSunRise[10].set(Calendar.MINUTE, 5);
        calendarSunRise[11].set(Calendar.HOUR_OF_DAY, 7);
        calendarSunRise[11].set(Calendar.MINUTE, 30);

        Calendar[] calendarSunSet = new Calendar[12];

        for(int i = 0; i < 12; i++) {
            calendarSunSet[i] = Calendar.getInstance();
            calendarSunSet[i].clear();
        }

        // 월별 일몰 시각 (인덱스 0: 1월)
        calendarSunSet[0].set(Calendar.HOUR_OF_DAY, 17);
        calendarSunSet[0].set(Calendar.MINUTE, 31);
        calendarSunSet[1].set(Calendar.HOUR_OF_DAY, 18);
        calendarSunSet[1].set(Calendar.MINUTE, 3);
        calendarSunSet[2].set(Calendar.HOUR_OF_DAY, 18);
        calendarSunSet[2].set(Calendar.MINUTE, 32);
        calendarSunSet[3].set(Calendar.HOUR_OF_DAY, 19);
        calendarSunSet[3].set(Calendar.MINUTE, 0);
        calendarSunSet[4].set(Calendar.HOUR_OF_DAY, 19);
        calendarSunSet[4].set(Calendar.MINUTE, 26);
        calendarSunSet[5].set(Calendar.HOUR_OF_DAY, 19);
        calendarSunSet[5].set(Calendar.MINUTE, 45);
        calendarSunSet[6].set(Calendar.HOUR_OF_DAY, 19);
        calendarSunSet[6].set(Calendar.MINUTE, 42);
        calendarSunSet[7].set(Calendar.HOUR_OF_DAY, 19);
        calendarSunSet[7].set(Calendar.MINUTE, 15);
        calendarSunSet[8].set(Calendar.HOUR_OF_DAY, 18);
        calendarSunSet[8].set(Calendar.MINUTE, 32);
        calendarSunSet[9].set(Calendar.HOUR_OF_DAY, 17);
        calendarSunSet[9].set(Calendar.MINUTE, 48);
        calendarSunSet[10].set(Calendar.HOUR_OF_DAY, 17);
        calendarSunSet[10].set(Calendar.MINUTE, 17);
        calendarSunSet[11].set(Calendar.HOUR_OF_DAY, 17);
        calendarSunSet[11].set(Calendar.MINUTE, 10);

        // The month comes from the device clock and is zero-based, matching the table index.
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH);

        cal.clear();
        // Takes the two characters before the first colon as the hour and the two after it as the
        // minute, so a text ending in "14:05" gives 14 and 5. Input without a colon, or with fewer
        // than two characters before it, throws.
        int hourOfDay = Integer.parseInt(currentTime.substring(currentTime.indexOf(":") - 2, currentTime.indexOf(":")));
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        int minute = Integer.parseInt(currentTime.substring(currentTime.indexOf(":") + 1, currentTime.indexOf(":") + 3));
        cal.set(Calendar.MINUTE, minute);

        // Both bounds are strict, so the exact sunrise or sunset minute counts as night. In
        // January, for example, 07:36 through 17:30 is day.
        return cal.after(calendarSunRise[month]) && cal.before(calendarSunSet[month]);
    }

    /**
     * 시간별 예보 정보에서 낮/밤을 판단한다.
     *
     * @param time 시간별 예보 시간
     * @return 낮 여부
     */
    public static boolean isDaytimeByHourWeather(@Nullable String time) {
        boolean daytime = false;
        int clock;

        try {
            // Null or non-numeric input is caught and treated as daytime.
            clock = Integer.parseInt(time);
        } catch(NumberFormatException e) {
            wLog.e(TAG, e.toString());
            return true;
        }

        // Uses the device's current month, not the month of the forecast.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

        switch (month) {
            case 1:
            case 2:
            case 11:
            case 12:
                // Both bounds are exclusive: in these months hours 9 through 17 are day, so "18"
                // is night.
                if (clock > 8 && clock < 18) {
                    daytime = true;
                }
                break;
            case 3:
                if (clock > 7 && clock < 19) {
                    daytime = true;
                }
                break;
            case 4:
            case 9:
                if (clock > 6 && clock < 19) {
                    daytime = true;
                }
                break;
            case 5:
            case 7:
            case 8:
                // In May, July and August, hours 7 through 19 are day.
                if (clock > 6 && clock < 20) {
                    daytime = true;
                }
                break;
            case 6:
                if (clock > 5 && clock < 20) {
                    daytime = true;
                }
                break;
            case 10:
                if (clock > 7 && clock < 18) {
                    daytime = true;
                }
                break;
        }

        return daytime;
    }

    /**
     * Preference key shared by the three test-message methods.
     */
    private static final String TEST_MESSAGE = "TEST_MESSAGE";

    /**
     * 테스트 메시지를 저장한다.
     *
     * @param context 앱 환경
     * @param  message 메시지
     */
    public static void setTestMessage(Context context, String message) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putString(TEST_MESSAGE, message);
        // commit writes synchronously, so a getTestMessage call right after it sees the new value.
        e.commit();
    }

    /**
     * 테스트 메시지를 불러온다.
     *
     * @param context 앱 환경
     * @return 테스트 메시지
     */
    public static String getTestMessage(Context context) {
        // Returns null when nothing has been saved, or after removeTestMessage.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(TEST_MESSAGE, null);
    }

    /**
     * 테스트 메시지를 삭제한다.
     *
     * @param context 앱 환경
     */
    public static void removeTestMessage(Context context) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.remove(TEST_MESSAGE);
        // Once the key is removed and committed, getTestMessage returns null again.
        e.commit();
    }
}
