/*
 * Drives the nationwide map page. initView places fourteen city items over a map, labels them and
 * gives each a tap animation with a toast. It also wires the left, right and four page-point
 * controls to the listener supplied by the owner. Every per-city array here, the name list and
 * both margin tables share one city order, and display assumes the stored state and temperature
 * lists follow it too. display loads the stored WeatherData and fills each city's icon and
 * temperature. It can only run after initView, which fills the icon and temperature arrays that
 * display writes to.
 */
package dradatra.weather.activity.main.unit;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.data.WeatherIcon;
import dradatra.weather.data.constant.WholeCountryPage;
import dradatra.weather.update.data.WeatherData;
import dradatra.weather.update.data.WeatherWholeCountryData;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.preference.SettingUtils;
import dradatra.weather.util.preference.WeatherUtils;

/**
 * Holds views for one activity; every lookup goes through mActivity, so the activity's content
 * view must already contain the whole-country layout.
 */
public class WholeCountryUnit {
    private static final String TAG = WholeCountryUnit.class.getSimpleName();

    /**
     * Receives navigation taps; the owner decides what left, right and page selection do.
     */
    public interface OnWholeCountryUnitListener {
        void onClickToLeft();

        void onClickToRight();

        /**
         * Called with 0 to 3 from the four page-point layouts.
         */
        void onClickSetPage(@WholeCountryPage int index);
    }

    private final Activity mActivity;
    private final View mViewRoot;
    private final OnWholeCountryUnitListener mOnWholeCountryUnitListener;

    /**
     * Filled by initView in city order and written by display; the getters return these array
     * objects themselves.
     */
    private final ImageView[] mImageWholeCountryIcon = new ImageView[14];
    private final TextView[] mTextWholeCountryTemperature = new TextView[14];

    public WholeCountryUnit(final Activity activity, final OnWholeCountryUnitListener listener) {
        wLog.d(TAG, "WholeCountryUnit()");

        mActivity = activity;
        mViewRoot = activity.findViewById(R.id.main_whole_country_weather_layout);
        mOnWholeCountryUnitListener = listener;
        initView();
    }

    /**
     * Public, and also called by the constructor. It reads the current layout params of each item
     * and of the map, so when getScreenSize returns 2 a second call multiplies the already scaled
     * sizes by 1.2 again.
     */
    public void initView() {
        final View[] mViewWeathers = {
                mActivity.findViewById(R.id.whole_country_weather_munsan),
                mActivity.findViewById(R.id.whole_country_weather_incheon),
                mActivity.findViewById(R.id.whole_country_weather_seoul),
                mActivity.findViewById(R.id.whole_country_weather_chuncheon),
                mActivity.findViewById(R.id.whole_country_weather_suwon),
                mActivity.findViewById(R.id.whole_country_weather_gangneung),
                mActivity.findViewById(R.id.whole_country_weather_ulleung),
                mActivity.findViewById(R.id.whole_country_weather_daejeon),
                mActivity.findViewById(R.id.whole_country_weather_chongju),
                mActivity.findViewById(R.id.whole_country_weather_daegu),
                mActivity.findViewById(R.id.whole_country_weather_gwangju),
                mActivity.findViewById(R.id.whole_country_weather_jeonju),
                mActivity.findViewById(R.id.whole_country_weather_busan),
                mActivity.findViewById(R.id.whole_country_weather_jeju)
        };

        // When the HTML now-page setting is on, the first city item is hidden, yet it is still
        // laid out, bound and filled by display like the rest.
        if (SettingUtils.isUseHtmlNowPage(mActivity)) {
            mViewWeathers[0].setVisibility(View.GONE);
        } else {
            mViewWeathers[0].setVisibility(View.VISIBLE);
        }

        // Labels in the same city order as mViewWeathers.
        final String[] wholeCountryLocationName = {
                "문산",
                "인천",
                "서울",
                "춘천",
                "수원",
                "강릉",
                "울릉도",
                "대전",
                "청주",
                "대구",
                "광주",
                "전주",
                "부산",
                "제주도",
        };

        // One listener serves all fourteen items and picks the toast text by the tapped view's id;
        // an id outside the switch leaves strId at 0, and the tap does nothing.
        final View.OnClickListener onEsterEggClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                int strId = 0;
                switch (view.getId()) {
                    case R.id.whole_country_weather_munsan:
                        strId = R.string.esteregg_munsan;
                        break;
                    case R.id.whole_country_weather_incheon:
                        strId = R.string.esteregg_incheon;
                        break;
                    case R.id.whole_country_weather_seoul:
                        strId = R.string.esteregg_seoul;
                        break;
                    case R.id.whole_country_weather_chuncheon:
                        strId = R.string.esteregg_chuncheon;
                        break;
                    case R.id.whole_country_weather_suwon:
                        strId = R.string.esteregg_suwon;
                        break;
                    case R.id.whole_country_weather_gangneung:
                        strId = R.string.esteregg_gangneung;
                        break;
                    case R.id.whole_country_weather_ulleung:
                        strId = R.string.esteregg_ulleung;
                        break;
                    case R.id.whole_country_weather_daejeon:
                        strId = R.string.esteregg_daejeon;
                        break;
                    case R.id.whole_country_weather_chongju:
                        strId = R.string.esteregg_chongju;
                        break;
                    case R.id.whole_country_weather_daegu:
                        strId = R.string.esteregg_daegu;
                        break;
                    case R.id.whole_country_weather_gwangju:
                        strId = R.string.esteregg_gwangju;
                        break;
                    case R.id.whole_country_weather_jeonju:
                        strId = R.string.esteregg_jeonju;
                        break;
                    case R.id.whole_country_weather_busan:
                        strId = R.string.esteregg_busan;
                        break;
                    case R.id.whole_country_weather_jeju:
                        strId = R.string.esteregg_jeju;
                        break;
                }

                if (strId != 0) {
                    // The toast is shown right away while the start animation runs; when that
                    // animation ends, the end animation is started on the same view, chaining the
                    // two.
                    Animation animationStart = AnimationUtils.loadAnimation(mActivity, R.anim.easter_egg_start);
                    animationStart.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            Animation animationEnd = AnimationUtils.loadAnimation(mActivity, R.anim.easter_egg_end);
                            view.startAnimation(animationEnd);
                        }

                        @Override
                        public void onAnimationRepeat(final Animation animation) {

                        }
                    });

                    view.startAnimation(animationStart);
                    CommonUtils.toast(mActivity, strId, false);
                }
            }
        };

        Resources resources = mActivity.getResources();
        // Left margins in pixels per city, in mViewWeathers order.
        final int[] mImageWholeCountryMarginLeft = {
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_munsan_margin_left),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_incheon_margin_left),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_seoul_margin_left),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_chuncheon_margin_left),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_suwon_margin_left),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_gangneung_margin_left),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_ulleung_margin_left),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_daejeon_margin_left),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_chongju_margin_left),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_daegu_margin_left),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_gwangju_margin_left),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_jeonju_margin_left),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_busan_margin_left),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_jeju_margin_left)
        };

        // Top margins in the same order; the first city sits at top margin 0 and has no dimension
        // of its own.
        final int[] mImageWholeCountryMarginTop = {
                0,
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_incheon_margin_top),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_seoul_margin_top),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_chuncheon_margin_top),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_suwon_margin_top),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_gangneung_margin_top),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_ulleung_margin_top),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_daejeon_margin_top),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_chongju_margin_top),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_daegu_margin_top),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_gwangju_margin_top),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_jeonju_margin_top),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_busan_margin_top),
                resources.getDimensionPixelSize(R.dimen.whole_country_weather_jeju_margin_top)
        };

        // Scale factor applied to the map and every city item when getScreenSize returns 2.
        final float weathers_margin_calculation = 1.2f;
        int screenSize = CommonUtils.getScreenSize(mActivity);
        // on this screen size the map and its items are scaled up
        if (screenSize == 2) {
            // Only the map's width and height are enlarged; its margins stay as they are.
            View map = mActivity.findViewById(R.id.whole_country_weather_map);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) map.getLayoutParams();
            // Compound assignment casts back to int by truncation: 250 becomes 300 and 101 becomes
            // 121. MATCH_PARENT (-1) and WRAP_CONTENT (-2) survive unchanged, since -1.2 and -2.4
            // truncate toward zero.
            layoutParams.width *= weathers_margin_calculation;
            layoutParams.height *= weathers_margin_calculation;
            map.setLayoutParams(layoutParams);
        }

        FrameLayout.LayoutParams layoutParams;
        for (int i = 0; i < 14; i++) {
            // getLayoutParams is typed as ViewGroup.LayoutParams, so this copy takes only width
            // and height. Gravity and the left and top margins are then set here, and any gravity
            // or margins from the layout file are dropped.
            layoutParams = new FrameLayout.LayoutParams(mViewWeathers[i].getLayoutParams());
            layoutParams.gravity = Gravity.TOP;
            layoutParams.leftMargin = mImageWholeCountryMarginLeft[i];
            layoutParams.topMargin = mImageWholeCountryMarginTop[i];

            // Scaling comes after the margins are assigned, so each item's position grows by the
            // same 1.2 as the map and its size.
            if (screenSize == 2) {
                layoutParams.width *= weathers_margin_calculation;
                layoutParams.height *= weathers_margin_calculation;
                layoutParams.leftMargin *= weathers_margin_calculation;
                layoutParams.topMargin *= weathers_margin_calculation;
            }

            mViewWeathers[i].setLayoutParams(layoutParams);

            // Every item shares the one listener built above, which tells cities apart by view id.
            mViewWeathers[i].setOnClickListener(onEsterEggClickListener);

            TextView textLocationName = (TextView) mViewWeathers[i].findViewById(R.id.whole_country_weather_location_name);
            textLocationName.setText(wholeCountryLocationName[i]);

            // Only the icon and temperature views are kept; the name label is set once here and
            // not touched again.
            mImageWholeCountryIcon[i] = (ImageView) mViewWeathers[i].findViewById(R.id.whole_country_weather_icon);
            mTextWholeCountryTemperature[i] = (TextView) mViewWeathers[i].findViewById(R.id.whole_country_weather_temperature);
        }

        mActivity.findViewById(R.id.whole_country_weather_button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnWholeCountryUnitListener.onClickToLeft();
            }
        });

        mActivity.findViewById(R.id.whole_country_weather_button_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnWholeCountryUnitListener.onClickToRight();
            }
        });

        // The four page points map to pages 0, 1, 2 and 3 in order.
        mActivity.findViewById(R.id.whole_country_weather_potint_1_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnWholeCountryUnitListener.onClickSetPage(0);
            }
        });

        mActivity.findViewById(R.id.whole_country_weather_potint_2_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnWholeCountryUnitListener.onClickSetPage(1);
            }
        });

        mActivity.findViewById(R.id.whole_country_weather_potint_3_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnWholeCountryUnitListener.onClickSetPage(2);
            }
        });

        mActivity.findViewById(R.id.whole_country_weather_potint_4_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnWholeCountryUnitListener.onClickSetPage(3);
            }
        });
    }

    /**
     * Returns the internal array typed as View[]. Its runtime type is ImageView[], so storing any
     * other View into it throws ArrayStoreException.
     */
    public View[] getIconViews() {
        return mImageWholeCountryIcon;
    }

    /**
     * Same as getIconViews, but the runtime type here is TextView[].
     */
    public View[] getTemperatureViews() {
        return mTextWholeCountryTemperature;
    }

    public void setVisibility(int visibility) {
        wLog.d(TAG, "setVisibility() - " + visibility);

        mViewRoot.setVisibility(visibility);
    }

    /**
     * Reloads the stored data on every call and needs the whole-country state and temperature
     * lists to hold at least 14 entries in city order.
     */
    public void display() {
        wLog.d(TAG, "display()");

        final WeatherData weatherData = WeatherUtils.load(mActivity);
        final WeatherWholeCountryData weatherWholeCountryData = weatherData.wholeCountry;

        for (int i = 0; i < 14; ++i) {
            // The icon depends on both the city's state and the data's updateTime, which are
            // passed together to WeatherIcon.getNow.
            mImageWholeCountryIcon[i].setImageBitmap(WeatherIcon.getInstance(mActivity).getNow(weatherWholeCountryData.state.get(i), weatherData.updateTime));
            mTextWholeCountryTemperature[i].setText(weatherWholeCountryData.temperature.get(i));
        }
    }
}
