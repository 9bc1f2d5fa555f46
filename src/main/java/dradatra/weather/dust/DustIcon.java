/*
 * Maps a dust figure string to one of four levels and, from that level, to the icon, color and
 * label shown in the app and in notifications. Each public method goes through getLevel, so the
 * thresholds live in one place, and an unreadable figure falls to each method's default branch.
 */
package dradatra.weather.dust;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.res.ResourcesCompat;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.data.constant.DustLevel;

public class DustIcon {
    private static final String TAG = DustIcon.class.getSimpleName();
    
    private DustIcon() {
        throw new AssertionError();
    }

    /**
     * Levels use inclusive upper bounds: up to 30 is 0, 31 to 80 is 1, 81 to 150 is 2, and 151 or
     * more is 3; so 80 gives 1 and 81 gives 2. A null or non-integer string returns -1, because
     * Integer.valueOf throws NumberFormatException for null as well. Since -1 is also the
     * sentinel, a figure of exactly -1 returns -1, while other negatives count as level 0.
     */
    @DustLevel
    public static int getLevel(String figure) {
        int dustLevel = -1;
        int figureInt = -1;
        try {
            figureInt = Integer.valueOf(figure);
        } catch (NumberFormatException e) {
            wLog.e(TAG, "Wrong dustFigure value - " + e.toString());
        }

        if (figureInt != -1) {
            if (figureInt <= 30) {
                dustLevel = 0;
            } else if (figureInt <= 80) {
                dustLevel = 1;
            } else if (figureInt <= 150) {
                dustLevel = 2;
            } else if (figureInt >= 151) {
                dustLevel = 3;
            }
        }
        return dustLevel;
    }

    /**
     * Level -1 selects the no-data icon.
     */
    @DrawableRes
    public static int getIconResId(String figure) {
        int resId;
        // 미세먼지 아이콘
        switch (getLevel(figure)) {
            case 0:
                resId = R.drawable.dust_icon_good;
                break;
            case 1:
                resId = R.drawable.dust_icon_normal;
                break;
            case 2:
                resId = R.drawable.dust_icon_bad;
                break;
            case 3:
                resId = R.drawable.dust_icon_very_bad;
                break;
            default:
                resId = R.drawable.dust_icon_no_data;
                break;
        }
        return resId;
    }

    /**
     * Unlike getIconResId, a missing level falls back to the good icon, so a notification always
     * shows a level icon.
     */
    @DrawableRes
    public static int getNotificationIconResId(String figure) {
        int resId;
        // 알림용 미세먼지 아이콘
        switch (getLevel(figure)) {
            case 0:
                resId = R.drawable.dust_notification_icon_good;
                break;
            case 1:
                resId = R.drawable.dust_notification_icon_normal;
                break;
            case 2:
                resId = R.drawable.dust_notification_icon_bad;
                break;
            case 3:
                resId = R.drawable.dust_notification_icon_very_bad;
                break;
            default:
                resId = R.drawable.dust_notification_icon_good;
                break;
        }
        return resId;
    }

    @ColorRes
    public static int getColorResId(String figure) {
        int resId;
        // 미세먼지 색
        switch (getLevel(figure)) {
            case 0:
                resId = R.color.dust_icon_good;
                break;
            case 1:
                resId = R.color.dust_icon_normal;
                break;
            case 2:
                resId = R.color.dust_icon_bad;
                break;
            case 3:
                resId = R.color.dust_icon_very_bad;
                break;
            default:
                resId = R.color.dust_icon_no_data;
                break;
        }
        return resId;
    }

    /**
     * Resolves the color through ResourcesCompat without a theme; the four levels use the dark
     * color set, while the no-data case uses the regular no-data color.
     */
    @ColorInt
    public static int getNotificationColor(Context context, String figure) {
        int resId;
        // 알림용 미세먼지 색
        switch (getLevel(figure)) {
            case 0 :
                resId = R.color.dust_dark_icon_good;
                break;
            case 1 :
                resId = R.color.dust_dark_icon_normal;
                break;
            case 2 :
                resId = R.color.dust_dark_icon_bad;
                break;
            case 3 :
                resId = R.color.dust_dark_icon_very_bad;
                break;
            default:
                resId = R.color.dust_icon_no_data;
                break;
        }
        return ResourcesCompat.getColor(context.getResources(), resId, null);
    }

    /**
     * Returns the label localized through the context; level -1 gives the no-data string.
     */
    public static String getLevelName(Context context, String figure) {
        int resId;
        // 미세먼지 - 좋음, 보통, 나쁨, 매우 나쁨, 자료 없음
        switch (getLevel(figure)) {
            case 0:
                resId = R.string.good;
                break;
            case 1:
                resId = R.string.normal;
                break;
            case 2:
                resId = R.string.bad;
                break;
            case 3:
                resId = R.string.very_bad;
                break;
            default:
                resId = R.string.no_data;
                break;
        }
        return context.getString(resId);
    }
}
