/*
 * Drives the dust panel on the main screen. A toggle button shows or hides the panel root and
 * reports each change to the listener. When the panel opens, the unit checks the newest stored
 * announce time across existing favorites and requests a dust update if that time is over two
 * hours old. selectFavorite fills the figure, icon and update time from stored per-favorite data,
 * or shows the guide view when nothing was fetched. setAnimationView hands these same view
 * instances to an animation controller. Every view is looked up by id in the constructor, so it
 * needs the activity's layout already set.
 */
package dradatra.weather.activity.main.unit;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.activity.main.animation.DustAnimationController;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.dust.DustIcon;
import dradatra.weather.dust.DustUpdate;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.preference.DustUtils;

public class DustUnit {
    private static final String TAG = DustUnit.class.getSimpleName();

    public interface OnDustUnitListener {
        void onChangedVisibility(final boolean isVisible);
        void onClickDustAlarm();
    }

    /**
     * Threshold in hours. updateIfNecessary requests an update only when the newest announce time
     * is strictly older than this.
     */
    private static final double UPDATE_NECESSARY_INTERVAL_HOUR = 2.0;

    private final Activity mActivity;
    private final View mViewRoot, mButtonDust, mViewDustIcon, mViewDustGuide, mViewDustDataLayout;
    private final TextView mTextDustUpdateTime, mTextDustFigure;

    public DustUnit(Activity activity, final OnDustUnitListener listener) {
        wLog.d(TAG, "DustUnit()");

        mActivity = activity;

        mViewRoot = activity.findViewById(R.id.main_dust_layout);
        mButtonDust = activity.findViewById(R.id.main_dust_toggle);
        mButtonDust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state tracks whether the panel is shown, and it is read
                // before being flipped at the end. So true here means the panel was open and is
                // now being closed.
                final boolean selected = mButtonDust.isSelected();
                if (selected) {
                    mViewRoot.setVisibility(View.GONE);
                    listener.onChangedVisibility(false);
                } else {
                    mViewRoot.setVisibility(View.VISIBLE);
                    // The root is raised first and the toggle button after it, so the button stays
                    // above the panel it opens.
                    mViewRoot.bringToFront();
                    mButtonDust.bringToFront();
                    listener.onChangedVisibility(true);
                    // The staleness check runs only on opening, not on closing.
                    updateIfNecessary();
                }
                mButtonDust.setSelected(!selected);
            }
        });

        activity.findViewById(R.id.main_dust_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DustUpdate.update(activity, true);
            }
        });

        activity.findViewById(R.id.main_dust_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickDustAlarm();
            }
        });

        mTextDustUpdateTime = (TextView) activity.findViewById(R.id.main_dust_update_time);
        mViewDustIcon = activity.findViewById(R.id.main_dust_icon);
        mTextDustFigure = (TextView) activity.findViewById(R.id.main_dust_figure);
        // The current pixel size is scaled by 0.5, so it must be set back in pixels to halve it
        // rather than reinterpret it as sp.
        if (CommonUtils.getScreenSize(activity) == 0) {
            mTextDustFigure.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextDustFigure.getTextSize() * 0.5f);
        }
        mViewDustGuide = activity.findViewById(R.id.main_dust_guide);
        mViewDustDataLayout = activity.findViewById(R.id.main_dust_data_layout);

        // These four arrays are parallel and in the same order (good, normal, bad, very bad). The
        // loop runs over STANDARD_IDS.length, so every array needs at least that many entries.
        final int[] STANDARD_IDS = { R.id.main_dust_standard_good_layout,
                R.id.main_dust_standard_normal_layout,
                R.id.main_dust_standard_bad_layout,
                R.id.main_dust_standard_very_bad_layout };

        final int[] STANDARD_COLOR = { R.color.dust_icon_good,
                R.color.dust_icon_normal,
                R.color.dust_icon_bad,
                R.color.dust_icon_very_bad };

        final int[] STANDARD_NAME = { R.string.good,
                R.string.normal,
                R.string.bad,
                R.string.very_bad };

        final int[] STANDARD_VALUE = { R.string.dust_standard_value_good,
                R.string.dust_standard_value_normal,
                R.string.dust_standard_value_bad,
                R.string.dust_standard_value_very_bad };

        final int STANDARD_ARRAY_SIZE = STANDARD_IDS.length;
        for (int i = 0; i < STANDARD_ARRAY_SIZE; i++) {
            final View VIEW = activity.findViewById(STANDARD_IDS[i]);
            View bar = VIEW.findViewById(R.id.main_dust_standard_bar);
            bar.setBackgroundResource(STANDARD_COLOR[i]);
            TextView text = (TextView) VIEW.findViewById(R.id.main_dust_standard_text);
            // Each legend label is two lines: the level name, then its value range string.
            text.setText(activity.getString(STANDARD_NAME[i]) + "\n"
                    + activity.getString(STANDARD_VALUE[i]));
        }
    }

    /**
     * Returns the root's visibility: VISIBLE or GONE once the toggle or unselected has run, and
     * otherwise whatever the layout set.
     */
    public int getVisibility() {
        return mViewRoot.getVisibility();
    }

    public void performClick() {
        wLog.d(TAG, "performClick()");
        // This goes through the same click listener, so it toggles the panel, notifies the
        // listener and may request an update.
        mButtonDust.performClick();
    }

    /**
     * Hides the panel without notifying the listener. It does nothing if the button is not
     * selected.
     */
    public void unselected() {
        wLog.d(TAG, "unselected()");
        if (mButtonDust.isSelected()) {
            mButtonDust.setSelected(false);
            mViewRoot.setVisibility(View.GONE);
        }
    }

    public String getCurrentDisplayedFigure() {
        // Returns exactly the shown text, which is "-" when the stored figure was empty.
        return mTextDustFigure.getText().toString();
    }

    public void setAnimationView(DustAnimationController controller) {
        wLog.d(TAG, "setAnimationView()");
        controller.setViewRoot(mViewRoot);
        controller.setViewGuide(mViewDustGuide);
        controller.setViewDataLayout(mViewDustDataLayout);
        controller.setViewFigure(mTextDustFigure);
        controller.setViewIcon(mViewDustIcon);
        controller.setViewUpdateTime(mTextDustUpdateTime);
    }

    /**
     * The dust data layout is shown in every case except when both sentinel values match exactly.
     */
    public void selectFavorite(@FavoriteId int favoriteId) {
        wLog.d(TAG, "selectFavorite() - favoriteId: " + favoriteId);
        String figure = DustUtils.load(mActivity, favoriteId);
        String announceTime = DustUtils.getAnnounceTime(mActivity, favoriteId);

        if ("-".equals(figure) && "0000.00.00 00:00".equals(announceTime)) { // Fail to get dust data
            mViewDustGuide.setVisibility(View.VISIBLE);
            mViewDustDataLayout.setVisibility(View.GONE);
        } else { // Getting dust data is succeed
            mViewDustGuide.setVisibility(View.GONE);
            mViewDustDataLayout.setVisibility(View.VISIBLE);

            // An empty figure is shown as "-" and also passed as "-" to DustIcon for the icon
            // choice.
            if (figure.equals("")) {
                figure = "-";
            }

            mTextDustFigure.setText(figure);
            mViewDustIcon.setBackgroundResource(DustIcon.getIconResId(figure));
            // The pattern is a regex, so the dot is escaped, and "\\/" yields a plain slash. The
            // format "yyyy.MM.dd HH:mm" becomes "yyyy/MM/dd HH:mm".
            announceTime = announceTime.replaceAll("\\.", "\\/");

            String pm10Name = mActivity.getString(R.string.fine_dust_pm10);
            mTextDustUpdateTime.setText(announceTime + "\n" + pm10Name);
        }
    }

    // checks dust data update time and if the data is old then it requests a dust update
    private void updateIfNecessary() {
        // Getting latest announceTime
        long latestAnnounceTime = 0;
        // Only favorites that exist count. The result is the maximum announce time in
        // milliseconds, and it stays 0 if none parse.
        for (int favoriteId : dradatra.weather.data.constant.Number.FAVORITE_IDS) {
            if (FavoriteUtils.exists(mActivity, favoriteId)) {
                String announceTime = DustUtils.getAnnounceTime(mActivity, favoriteId);
                // The all-zero announce time is the stored value for missing data, so it is
                // skipped rather than parsed.
                if(!"0000.00.00 00:00".equals(announceTime)) {
                    try {
                        // Fixed offsets into "yyyy.MM.dd HH:mm": year 0–3, month 5–6, day 8–9,
                        // hour 11–12, minute 14–15.
                        final int YEAR = Integer.parseInt(announceTime.substring(0, 4));
                        final int MONTH = Integer.parseInt(announceTime.substring(5, 7));
                        final int DATE = Integer.parseInt(announceTime.substring(8, 10));
                        final int HOUR_OF_DAY = Integer.parseInt(announceTime.substring(11, 13));
                        final int MINUTE = Integer.parseInt(announceTime.substring(14, 16));
                        final Calendar CALENDAR = Calendar.getInstance();
                        // clear() drops the current seconds and milliseconds from getInstance(),
                        // so the value is the exact announce minute. Calendar months are 0-based,
                        // hence MONTH - 1.
                        CALENDAR.clear();
                        CALENDAR.set(YEAR, MONTH - 1, DATE, HOUR_OF_DAY, MINUTE);
                        final long millisecond = CALENDAR.getTimeInMillis();
                        if (latestAnnounceTime < millisecond) {
                            latestAnnounceTime = millisecond;
                        }
                    } catch (NumberFormatException e) {
                        wLog.e(TAG, e.toString());
                    }
                }
            }
        }

        // Calculating difference in hours
        final long NOW = Calendar.getInstance().getTimeInMillis();
        // There are 3.6E06 ms in an hour. For an announce 150 minutes ago, 9,000,000 / 3,600,000 =
        // 2.5, which is over 2.0, so an update is requested.
        double difference = ((double)(NOW - latestAnnounceTime)) / 3.6E06;

        wLog.d(TAG, "updateIfNecessary() - difference: " + difference + ", now: "+ NOW + ", latestAnnounceTime: "+ latestAnnounceTime);

        // A latestAnnounceTime of 0 means no usable time was found, and then no update is
        // requested.
        if (latestAnnounceTime != 0 && difference > UPDATE_NECESSARY_INTERVAL_HOUR) {
            DustUpdate.update(mActivity, true);
        }

    }
}
