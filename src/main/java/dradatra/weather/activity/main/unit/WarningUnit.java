/*
 * Shows weather warnings on the whole-country weather screen. The constructor finds the scroll
 * container, the guide placeholder, and the main and preliminary image and text views, and
 * forwards alarm-button taps to the listener. display() loads one WarningData through
 * WeatherUtils. If all four of its parts are null it shows the guide; otherwise it fills the
 * scroll area with the images and the HTML-rendered text. getWarningAlarmButton exposes the alarm
 * button to the activity.
 */
package dradatra.weather.activity.main.unit;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.util.PermissionUtils;
import dradatra.weather.util.preference.WeatherUtils;
import dradatra.weather.warning.WarningData;

public class WarningUnit {
    private static final String TAG = WarningUnit.class.getSimpleName();

    private final Activity mActivity;
    private final View mScrollWarning;
    private final View mViewWarningGuide;
    private final ImageView mImageWarningMain;
    private final ImageView mImageWarningPreliminary;
    private final TextView mTextWarningMain;
    private final TextView mTextWarningPreliminary;
    private final View mViewWarningAlarm;

    public interface OnWarningUnitListener {
        void onClickWarningAlarm();
    }

    /**
     * Call only after the activity's layout is set; the alarm button is used here directly to
     * attach its listener.
     */
    public WarningUnit(Activity activity, OnWarningUnitListener listener) {
        wLog.d(TAG, "WarningUnit()");

        mActivity = activity;
        mScrollWarning = activity.findViewById(R.id.whole_coutnry_weather_warning_scroll_view);
        mViewWarningGuide = activity.findViewById(R.id.whole_coutnry_weather_warning_guide);
        mImageWarningMain = (ImageView) activity.findViewById(R.id.whole_coutnry_weather_warning_image_main);
        mImageWarningPreliminary = (ImageView) activity.findViewById(R.id.whole_coutnry_weather_warning_image_preliminary);
        mTextWarningMain = (TextView) activity.findViewById(R.id.whole_coutnry_weather_warning_content_main);
        mTextWarningPreliminary = (TextView) activity.findViewById(R.id.whole_coutnry_weather_warning_content_preliminary);
        mViewWarningAlarm = activity.findViewById(R.id.whole_country_weather_warning_alarm);
        mViewWarningAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickWarningAlarm();
            }
        });
    }

    public View getWarningAlarmButton() {
        return mViewWarningAlarm;
    }

    public void display() {
        wLog.d(TAG, "display()");

        // Without write-storage permission nothing is loaded or changed, leaving the views as the
        // last display() set them.
        if (!PermissionUtils.isGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            wLog.w(TAG, "display() - Stop because does not granted permission.");
            return;
        }

        WarningData warning = WeatherUtils.loadWarning(mActivity, true);
        // The guide appears only when all four parts are null; any single non-null part, such as
        // just a preliminary image, selects the scroll view instead.
        if (warning.contentMain == null && warning.contentPreliminary == null &&
                warning.imageMain == null && warning.imagePreliminary == null) {
            mScrollWarning.setVisibility(View.GONE);
            mViewWarningGuide.setVisibility(View.VISIBLE);

        } else {
            mScrollWarning.setVisibility(View.VISIBLE);
            mViewWarningGuide.setVisibility(View.GONE);

            // Both images are set even when null, which clears an image left from an earlier
            // display(). Text views are cleared when their content is null.
            mImageWarningMain.setImageBitmap(warning.imageMain);
            mImageWarningPreliminary.setImageBitmap(warning.imagePreliminary);

            if (warning.contentMain != null) {
                // On API 24 and newer the two-argument fromHtml is used with flags 0, the legacy
                // rendering mode; older versions have only the one-argument form, so both branches
                // yield the same kind of styled text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mTextWarningMain.setText(Html.fromHtml(warning.contentMain, 0));
                } else {
                    mTextWarningMain.setText(Html.fromHtml(warning.contentMain));
                }
            } else {
                // Clearing the text keeps an earlier warning's text from staying visible beside
                // the new content.
                mTextWarningMain.setText(null);
            }

            if (warning.contentPreliminary != null) {
                // Same version split as for the main text, applied to the preliminary warning.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mTextWarningPreliminary.setText(Html.fromHtml(warning.contentPreliminary, 0));
                } else {
                    mTextWarningPreliminary.setText(Html.fromHtml(warning.contentPreliminary));
                }
            } else {
                mTextWarningPreliminary.setText(null);
            }
        }
    }
}
