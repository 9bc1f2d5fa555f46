/*
 * Turns a finished warning update into a status-bar notification for the user's favorite
 * locations. The service registers a receiver in onCreate for the update success and fail
 * broadcasts. When asked, onStartCommand starts a background WarningUpdate run, and the result
 * broadcast returns control to the receiver, which builds the notification on success and stops
 * the service in either case. Building it matches each line of the saved main warning text against
 * every favorite's address words and collects unique warning titles. It then orders the titles and
 * skips the notification when the setting or the last saved title and effect time say so.
 */
package dradatra.weather.warning;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.base.BaseService;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.preference.SettingUtils;
import dradatra.weather.util.preference.WeatherUtils;

/**
 * 기상특보 발표 알림 서비스입니다.<br>
 * WarningUpdate.update()를 호출하면 이 서비스로 기상특보 발표를 알립니다.
 * 자세한 사항은 {@link dradatra.weather.warning.WarningUpdate}을 확인하시기 바랍니다.
 */
public class WarningService extends BaseService {

    private static final String TAG = WarningService.class.getSimpleName();

    /**
     * Separator between lines of the stored main warning text, matching the line breaks
     * WarningUpdate writes when it converts list items.
     */
    private static final String NEW_LINE_TAG = "<br />";
    /**
     * Suffix of the stronger level; titles containing it are placed first and let the notification
     * pass when the alarm setting is 0.
     */
    private static final String WARNING = "경보";
    /**
     * Suffix of the lesser level; stripping either suffix reduces a title to its base type so a
     * pair at both levels can be detected.
     */
    private static final String WATCH = "주의보";

    /**
     * 업데이트의 결과를 받고 알림을 등록하는 BroadcastReceiver입니다.
     */
    private final BroadcastReceiver mNotificationUpdateReceiver = new BroadcastReceiver() {
        // Only the success action triggers a notification; the fail action, or any other, still
        // reaches stopSelf, so the service ends after whichever result arrives.
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = null;
            if (intent != null) {
                action = intent.getAction();
            }
            wLog.d(TAG, "onReceive() - " + action);

            if ("dradatra.weather.RESULT_WARNING_UPDATE_SUCCESS".equals(action)) {
                registerNotification();
            }
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        wLog.d(TAG, "onCreate()");
        super.onCreate();

        final IntentFilter filter = new IntentFilter();
        filter.addAction("dradatra.weather.RESULT_WARNING_UPDATE_SUCCESS");
        filter.addAction("dradatra.weather.RESULT_WARNING_UPDATE_FAIL");
        // Registered in onCreate, which runs before onStartCommand, so it is listening before the
        // update thread can send its result; it is released in onDestroy.
        registerReceiver(mNotificationUpdateReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        wLog.d(TAG, "onStartCommand()");

        if (intent != null) {
            if (intent.getBooleanExtra("START_UPDATE_THREAD", false)) { // 업데이트 스레드
                // Runs on a new thread with startNotifyService false, since this service is
                // already running and waits for the result through its receiver.
                WarningUpdate.update(this, true, false);
            }
        }

        // If the process is killed, the system restarts the service and redelivers this intent, so
        // the update is requested again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        wLog.d(TAG, "onDestroy()");
        unregisterReceiver(mNotificationUpdateReceiver);
        super.onDestroy();
    }

    /**
     * 즐겨찾기 목록과 기상특보 상태 데이터를 통해서 해당 알림이 필요한지 체크하고 필요한 경우 즉시 알림을 등록합니다.
     */
    private void registerNotification() {
        wLog.d(TAG, "registerNotification()");

        final WarningData warningData = WeatherUtils.loadWarning(this, false);
        // No parsed main section means there is nothing to match favorites against.
        if (warningData.contentMain == null) {
            return;
        }

        final FavoriteUtils.ExistFavoriteList favoriteList = FavoriteUtils.getExistFavoriteList(this);
        // The name array supplies the address words, so without names no title can match.
        if (favoriteList.id == null || favoriteList.id.length == 0
                || favoriteList.name == null || favoriteList.name.length == 0) {
            return;
        }

        final List<String> warningList = new ArrayList<>(); // 리스트 추가(Sort를 위함.)

        /******** Sorry, but this code has many depths :( ********/

        final int favoriteLength = favoriteList.id.length;

        for (int i = 0; i < favoriteLength; i++) {
            // Each favorite name is split on spaces into first, second and last words, e.g. "전라남도
            // 신안군 흑산면" gives 전라남도, 신안군 and 흑산면.
            final String[] loc = favoriteList.name[i].split(" ");
            final String loc1, loc2, loc3;

            loc1 = loc[0];
            loc2 = loc[1];
            loc3 = loc[loc.length - 1];

            if (loc1 == null || loc2 == null) {
                break;
            }

            // The main text is split into one entry per warning line, anew for each favorite.
            final String[] warnings = warningData.contentMain.split(NEW_LINE_TAG);
            for (final String warning : warnings) {
                try {
                    if (warning.contains(":") || warning.contains(WARNING) || warning.contains(WATCH)) {
                        // For a line such as "- 풍랑주의보 : 동해중부먼바다", skipping two leading characters
                        // and stopping one before the colon yields "풍랑주의보". A line without a colon
                        // gives an end index of -2, which throws and is logged by the catch below,
                        // so that line is skipped.
                        final String warningName = warning.substring(2, warning.indexOf(":") - 1);

                        if (warning.contains("제외")) { // "~~ 전라남도(신안군 제외)" 특보의 경우, 텍스트에 해당 지명이 들어가 있어도 넘길 것
                            final List<String> excludedList = getExcludedLocList(warning);
                            // For "- 호우주의보 : 전라남도(신안군 제외)" the excluded list is ["전라남도(신안군 "],
                            // which contains loc1 전라남도. A favorite in 목포시 then matches because
                            // 전라남도 appears and 목포시 does not, while one in 신안군 does not match
                            // because its county appears in the exclusion.
                            if (containsExcludedLoc(excludedList, loc1)) { // 제외 지역인 경우
                                if (warning.contains(loc1) && !warning.contains(loc2)) {
                                    addWarningList(warningList, warningName);
                                }
                            } else {
                                // The exclusion concerns another province, so ordinary location
                                // matching applies to this favorite.
                                if (containsLoc(warning, loc1, loc2, loc3)) {
                                    addWarningList(warningList, warningName);
                                }
                            }
                        } else {
                            if (containsLoc(warning, loc1, loc2, loc3)) {
                                addWarningList(warningList, warningName);
                            }
                        }
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    wLog.e(TAG, e.toString());
                }
            }

        }

        final int warningSize = warningList.size();
        if (warningSize == 0) { // 해당하는 특보 없음.
            return;
        }

        // Titles are reduced to their base type by removing the level suffix; titles with neither
        // suffix are left out of this check.
        final List<String> filterName = new ArrayList<>();
        for (String text : warningList) {
            if (text.contains(WARNING)) {
                filterName.add(text.replace(WARNING, ""));
            } else if (text.contains(WATCH)) {
                filterName.add(text.replace(WATCH, ""));
            }
        }

        boolean contains = false;
        final int filterSize = filterName.size();
        // Because warningList holds no duplicates, two equal base names can only come from the
        // same type at both levels, e.g. 풍랑경보 and 풍랑주의보 both reduce to 풍랑.
        for (int i = 0; i < filterSize; i++) {
            for (int j = 0; j < filterSize; j++) {
                if (i == j) {
                    continue;
                }

                if (filterName.get(i).equals(filterName.get(j))) {
                    contains = true;
                    break;
                }
            }

            if (contains) {
                break;
            }
        }

        if (contains) { // 폭풍해일/풍랑 경보/주의보가 같이 우는 경우, "경보"가 앞서오도록 정렬
            // The whole list is sorted by character value, which replaces the warnings-first
            // insertion order; within a pair, 경 (U+ACBD) sorts before 주 (U+C8FC), so 풍랑경보 precedes
            // 풍랑주의보.
            Collections.sort(warningList, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareToIgnoreCase(rhs);
                }
            });
        }

        boolean isWarning = false;
        final StringBuilder warningTitles = new StringBuilder();
        // Joins titles with ", " in list order, e.g. "풍랑경보, 풍랑주의보", and records whether any of
        // them is at the warning level.
        for (int i = 0; i < warningSize; i++) {
            final String text = warningList.get(i);
            warningTitles.append(text);
            if (i != warningSize - 1) {
                warningTitles.append(", ");
            }

            if (text.contains(WARNING)) { // 하나라도 경보가 있는지 확인
                isWarning = true;
            }
        }

        // 설정이 0이면서 "경보"가 없는 경우, 그리고 이전과 같은 특보의 알림은 보내지 않음.
        if (SettingUtils.getWarningAlarm(this) == 0 && !isWarning
                || warningTitles.toString().equals(WeatherUtils.loadLastWarningTitle(this))
                && warningData.takeEffectTime.equals(WeatherUtils.loadLastWarningTakeEffectTime(this))) {
            // Since && binds before ||, this returns when the setting is 0 and no title is a
            // warning, or when both the joined titles and the effect time equal those saved after
            // the last notification.
            return;
        }

        /********** Create a notification. **********/
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.warning));
        builder.setContentText(warningTitles.toString());
        // Tapping opens the main activity through a PendingIntent built with request code 1100,
        // the same number used as the notification id below.
        builder.setContentIntent(CommonUtils.getMainActivityPendingIntent(
                this, 1100, 1, 3
        ));

        // Nougat and later also get the app's accent color; before Lollipop the app icon is used
        // instead of the warning icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // if version is 7.0 (Nougat) or higher.
            builder.setColor(ResourcesCompat.getColor(
                    getResources(), R.color.app_icon_represented, null
            ));
            builder.setSmallIcon(R.drawable.notification_icon_warning);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // if version is 5.0 (Lollipop) or higher.
            builder.setSmallIcon(R.drawable.notification_icon_warning);
        } else { // if version is lower than 5.0 (Lollipop).
            builder.setSmallIcon(R.drawable.ic_app);
        }

        final Notification notification = builder.build();

        // Ticker text and flags are set on the built Notification directly; auto-cancel removes it
        // when tapped, and vibration is added only outside silent mode.
        notification.tickerText = warningTitles;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (!CommonUtils.isSilentMode(this)) { // 무음모드가 아닌 경우 진동
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        final NotificationManager manager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1100 replaces any earlier warning notification instead of stacking a new
        // one.
        manager.notify(1100, notification);

        // Saved only after notifying, so on the next run the comparison above suppresses a repeat
        // of the same titles and effect time.
        WeatherUtils.saveLastWarningData(this, warningTitles.toString(), warningData.takeEffectTime);
    }

    /**
     * Decides whether one warning line covers one favorite's address. Some island and province
     * names are first rewritten to fixed names, e.g. loc3 흑산면 makes loc1 and loc2 흑산도.홍도, and
     * later rules override earlier ones. Metropolitan cities match on loc1 alone; elsewhere both
     * loc1 and loc2 must appear, unless loc1 appears without a "(" right after its first
     * occurrence.
     */
    private boolean containsLoc(String warning, String loc1, String loc2, String loc3) {
        if ("제주특별자치도".equals(loc1)) {
            loc1 = loc2 = "제주도";
        }
        if ("울릉군".equals(loc2)) {
            loc1 = loc2 = "울릉도.독도";
        }
        if ("흑산면".equals(loc3)) {
            loc1 = loc2 = "흑산도.홍도";
        }

        boolean result;
        if (
                "서울특별시".equals(loc1) || "인천광역시".equals(loc1) || "대전광역시".equals(loc1)
                        || "광주광역시".equals(loc1) || "대구광역시".equals(loc1) || "울산광역시".equals(loc1)
                        || "부산광역시".equals(loc1) || "세종특별자치시".equals(loc1)
        ) {
            // 이 곳에 해당하는 도시는 해당(loc1, 즉 광역시 이름)이 포함되어 있으면 포함하는 것으로 처리한다.
            result = warning.contains(loc1);
        } else {
            result = warning.contains(loc1) && warning.contains(loc2);

            int startIndex = warning.indexOf(loc1);
            if (!result && startIndex != -1) { // loc2가 없더라도 loc1 바로 뒤에 "("가 없으면 포함된 것으로 처리
                startIndex += loc1.length();
                final int len = warning.length();
                // Takes the single character after loc1, or an empty string when loc1 ends the
                // line. For "- 한파주의보 : 경기도, 강원도" and loc1 경기도, the next character is "," so the
                // whole province matches; for "경기도(가평)" it is "(" and the result stays false
                // unless loc2 is present.
                String wContent = warning.substring(startIndex, (startIndex == len) ? len : startIndex + 1);
                if (!wContent.contains("(") && warning.contains(loc1)) { // ()가 없으면서 Loc1이 포함만 되어있으면 진행한다.
                    result = true;
                    wLog.d(TAG, "containsLoc() - Exceptionally matched loc1(in case of not the loc1Only) without loc2.");
                }
            }
        }

        wLog.d(TAG, "containsLoc() - " + loc1 + " " + loc2 + " " + loc3 + ", "
                + result + ", " + warning);
        return result;
    }

    /**
     * True when any excluded name contains target as a substring; an empty list gives false.
     */
    private boolean containsExcludedLoc(List<String> excludedList, String target) {
        boolean result = false;
        for (String name : excludedList) {
            if (name.contains(target)) {
                result = true;
                break;
            }
        }

        wLog.d(TAG, "containsExcludedLoc() - " + target + ", " + result);
        return result;
    }

    /**
     * "~~ 전라남도(신안군 제외)" 같은 특보 텍스트 중
     * "제외" 앞에 있는 지역명 부분을 리스트로 리턴합니다.<br>
     * - "(" 앞의 단어 시작부터 "제외" 바로 앞까지 포함
     *
     * @param warning  확인할(파싱할) 특보 텍스트
     * @return 제외 지역명 리스트("제외"가 없으면 빈 리스트 반환)
     */
    private List<String> getExcludedLocList(final String warning) throws StringIndexOutOfBoundsException {
        final List<String> exclList = new ArrayList<>();
        String tWaring = warning;
        int index;
        // Each pass handles one "제외". It walks back to the nearest "(" and from there to the
        // nearest space, then takes the text from after that space up to "제외". It then drops
        // everything through "제외" so the next occurrence is found; for "전라남도(신안군 제외)" the entry is
        // "전라남도(신안군 " with the parenthesis kept.
        while (tWaring.contains("제외")) {
            index = tWaring.indexOf("제외");

            // "(" 찾기
            int i = index;
            // When no "(" precedes "제외", nameEndLoc stays 0 and the name starts at the beginning
            // of the remaining text.
            int nameEndLoc = 0;
            while (i >= 0) {
                if ("(".equals(String.valueOf(tWaring.charAt(i)))) {
                    nameEndLoc = i;
                    break;
                }
                i--;
            }

            // " " 찾기
            i = nameEndLoc;
            int nameStartLoc = 0;
            while (i >= 0) {
                if (" ".equals(String.valueOf(tWaring.charAt(i)))) {
                    nameStartLoc = i+1;
                    break;
                }
                i--;
            }

            final String name = tWaring.substring(nameStartLoc, index);
            exclList.add(name);
            tWaring = tWaring.substring(index + "제외".length());
        }

        return exclList;
    }

    /**
     * 리스트에 같은 명칭의 특보가 포함되어 있지 않은 경우만 해당 명칭을 추가합니다.<br>
     *
     * @param subTitleList 기존 특보명이 들어있는 리스트(대상)
     * @param subTitle     추가할 특보명
     */
    private void addWarningList(List<String> subTitleList, String subTitle) {
        boolean b = subTitleList.contains(subTitle);
        wLog.d(TAG, "addWarningList() - contains: " + b);

        if (!b) {
            // Warning-level titles go to the head of the list so they come first in the
            // notification unless the later sort reorders them.
            if (subTitle.contains(WARNING)) { // "경보" 명칭 포함시 1순위
                subTitleList.add(0, subTitle);
            } else {
                subTitleList.add(subTitle);
            }
        }
    }

}
