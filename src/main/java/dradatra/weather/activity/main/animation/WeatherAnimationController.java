/*
 * Replays a hide-then-show animation over the weather views of one of three bottom-button pages.
 * start() receives the page, hides that page's views, notifies the listener when the main hide
 * ends, and reshows each view only if the activity still shows that page. mIsMoving is set in
 * start() and cleared when the page's main show ends; stop() checks it, cancels animations on
 * every page's views and then notifies the listener itself. The now-state view is found in the
 * constructor; all other views and the listener come from setters and must be set before start()
 * or stop().
 */
package dradatra.weather.activity.main.animation;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.activity.main.BottomButtonSelectable;
import dradatra.weather.data.constant.BottomButton;

public class WeatherAnimationController
{
    private static final String TAG = WeatherAnimationController.class.getSimpleName();

    /**
     * Set by start() and cleared by the page's main show animation or by stop(); a start() with a
     * value other than 1, 2 or 3 sets it and animates nothing, so only stop() clears it.
     */
    private boolean mIsMoving;

    private final Activity mActivity;

    private final View mViewNowState;
    private View mViewNowTemperatrue;
    private View mViewHour;
    private View mViewWeekExplain;
    private View mViewWeekWeather;

    /**
     * Parallel arrays for page 3; stop() walks indices 0 to 13 of both, so each must hold at least
     * 14 views.
     */
    private View[] mViewWholeCountryTemperature;
    private View[] mViewWholeCountryIcon;

    private WeatherDataHideAnimationFinishListener mWeatherDataHideAnimationFinishListener;

    public WeatherAnimationController(final Activity activity)
    {
        this.mActivity = activity;
        this.mViewNowState = mActivity.findViewById(R.id.main_now_weather_state_layout);
    }

    public void setViewNowTemperatrue(final View viewNowTemperatrue)
    {
        this.mViewNowTemperatrue = viewNowTemperatrue;
    }

    public void setViewHour(final View viewHour)
    {
        this.mViewHour = viewHour;
    }

    public void setViewWeekExplain(final View viewWeekExplain)
    {
        this.mViewWeekExplain = viewWeekExplain;
    }

    public void setViewWeekWeather(final View viewWeekWeather)
    {
        this.mViewWeekWeather = viewWeekWeather;
    }

    public void setViewWholeCountryTemperature(final View[] viewWholeCountryTemperature)
    {
        this.mViewWholeCountryTemperature = viewWholeCountryTemperature;
    }

    public void setViewWholeCountryIcon(final View[] viewWholeCountryIcon)
    {
        this.mViewWholeCountryIcon = viewWholeCountryIcon;
    }

    public void setOnWeatherDataHideAnimationFinishListener(final WeatherDataHideAnimationFinishListener weatherDataHideAnimationFinishListener)
    {
        this.mWeatherDataHideAnimationFinishListener = weatherDataHideAnimationFinishListener;
    }

    /**
     * bottomButton picks which page's views are animated; the Animation objects are loaded anew on
     * every call.
     */
    public void start(@BottomButton final int bottomButton)
    {
        wLog.d(TAG, "start() - bottomButton: "+bottomButton);

        this.mIsMoving = true;

        switch(bottomButton)
        {
            case 1:
                // Page 1: now temperature, now state and hour are hidden together. Only the
                // temperature's hide notifies the listener, and only its show clears mIsMoving.
                final Animation animNowIconShow = AnimationUtils.loadAnimation(mActivity, R.anim.weather_now_icon_show);
                animNowIconShow.setAnimationListener(new AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation){}
                    @Override
                    public void onAnimationRepeat(Animation animation){}
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        mIsMoving = false;
                    }
                });

                final Animation animNowIconHide = AnimationUtils.loadAnimation(mActivity, R.anim.weather_now_icon_hide);
                animNowIconHide.setAnimationListener(new AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation){}
                    @Override
                    public void onAnimationRepeat(Animation animation){}
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        mWeatherDataHideAnimationFinishListener.onHideAnimaionFinished();

                        // The page is checked again when the hide ends; if the user has switched
                        // pages in the meantime, the show is skipped and mIsMoving stays set until
                        // stop().
                        if(getCurrentBottomButton() == 1)
                        {
                            mViewNowTemperatrue.startAnimation(animNowIconShow);
                        }
                    }
                });
                mViewNowTemperatrue.startAnimation(animNowIconHide);

                final Animation animNowStateHide = AnimationUtils.loadAnimation(mActivity, R.anim.weather_now_state_hide);
                animNowStateHide.setAnimationListener(new AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation){}
                    @Override
                    public void onAnimationRepeat(Animation animation){}
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        if(getCurrentBottomButton() == 1)
                        {
                            // The state and hour show animations are loaded inline with no
                            // listener, so they never affect mIsMoving.
                            mViewNowState.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.weather_now_state_show));
                        }
                    }
                });
                mViewNowState.startAnimation(animNowStateHide);

                final Animation animHourHide = AnimationUtils.loadAnimation(mActivity, R.anim.weather_alpha_hide);
                animHourHide.setAnimationListener(new AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation){}
                    @Override
                    public void onAnimationRepeat(Animation animation){}
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        if(getCurrentBottomButton() == 1)
                        {
                            mViewHour.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.weather_alpha_show));
                        }
                    }
                });
                mViewHour.startAnimation(animHourHide);
                break;
            case 2:
                // Page 2: the explanation and the week weather hide together; the explanation's
                // animations drive both the listener and mIsMoving.
                final Animation weekExplainShow = AnimationUtils.loadAnimation(mActivity, R.anim.weather_week_explain_show);
                weekExplainShow.setAnimationListener(new AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation){}
                    @Override
                    public void onAnimationRepeat(Animation animation){}
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        mIsMoving = false;
                    }
                });

                final Animation weekExplainHide = AnimationUtils.loadAnimation(mActivity, R.anim.weather_week_explain_hide);
                weekExplainHide.setAnimationListener(new AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation){}
                    @Override
                    public void onAnimationRepeat(Animation animation){}
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        mWeatherDataHideAnimationFinishListener.onHideAnimaionFinished();

                        if(getCurrentBottomButton() == 2)
                        {
                            mViewWeekExplain.startAnimation(weekExplainShow);
                        }
                    }
                });
                this.mViewWeekExplain.startAnimation(weekExplainHide);

                final Animation animWeekWeatherHide = AnimationUtils.loadAnimation(mActivity, R.anim.weather_week_weather_hide);
                animWeekWeatherHide.setAnimationListener(new AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation){}
                    @Override
                    public void onAnimationRepeat(Animation animation){}
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        if(getCurrentBottomButton() == 2)
                        {
                            mViewWeekWeather.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.weather_week_weather_show));
                        }
                    }
                });
                this.mViewWeekWeather.startAnimation(animWeekWeatherHide);
                break;
            case 3:
                // Page 3: every view in both arrays is hidden at once with the alpha animations.
                final Animation animIconShow = AnimationUtils.loadAnimation(mActivity, R.anim.weather_alpha_show);
                animIconShow.setAnimationListener(new AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation){}
                    @Override
                    public void onAnimationRepeat(Animation animation){}
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        mIsMoving = false;
                    }
                });

                // One hide Animation is shared by all temperature views. Its end notifies the
                // listener and reshows those views with the shared animIconShow, whose end clears
                // mIsMoving.
                final Animation animIconHide = AnimationUtils.loadAnimation(mActivity, R.anim.weather_alpha_hide);
                animIconHide.setAnimationListener(new AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation){}
                    @Override
                    public void onAnimationRepeat(Animation animation){}
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        mWeatherDataHideAnimationFinishListener.onHideAnimaionFinished();

                        if(getCurrentBottomButton() == 3)
                        {
                            for(View v : mViewWholeCountryTemperature)
                            {
                                v.startAnimation(animIconShow);
                            }
                        }
                    }
                });
                for(View v : mViewWholeCountryTemperature)
                {
                    v.startAnimation(animIconHide);
                }

                // The icon views share this hide Animation; when it ends, each icon gets its own
                // freshly loaded show animation, which has no listener.
                final Animation animTemperatureHide = AnimationUtils.loadAnimation(mActivity, R.anim.weather_alpha_hide);
                animTemperatureHide.setAnimationListener(new AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation){}
                    @Override
                    public void onAnimationRepeat(Animation animation){}
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        if(getCurrentBottomButton() == 3)
                        {
                            for(View v : mViewWholeCountryIcon)
                            {
                                v.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.weather_alpha_show));
                            }
                        }
                    }
                });
                for(View v : mViewWholeCountryIcon)
                {
                    v.startAnimation(animTemperatureHide);
                }
                break;
        }
    }

    /**
     * Cancels animations on the views of all three pages, whichever page start() used, so every
     * setter must have been called first.
     */
    public void stop()
    {
        wLog.d(TAG, "stop() - mIsMoving: "+mIsMoving);
        if(mIsMoving)
        {
            this.mIsMoving = false;

            mViewNowTemperatrue.clearAnimation();
            mViewNowState.clearAnimation();
            mViewHour.clearAnimation();

            mViewWeekExplain.clearAnimation();
            mViewWeekWeather.clearAnimation();

            for(int i=0; i<14; ++i)
            {
                mViewWholeCountryTemperature[i].clearAnimation();
                mViewWholeCountryIcon[i].clearAnimation();
            }

            // The listener is notified here as well, whether or not a hide end has already reached
            // it.
            mWeatherDataHideAnimationFinishListener.onHideAnimaionFinished();
        }
    }

    /**
     * Asks the activity for its selected page and falls back to 1 when the activity does not
     * implement BottomButtonSelectable; the end listeners use this result to decide whether to
     * reshow.
     */
    @BottomButton
    private int getCurrentBottomButton()
    {
        @BottomButton
        int currentBottomButton = 1;
        if(mActivity instanceof BottomButtonSelectable)
        {
            currentBottomButton = ((BottomButtonSelectable)mActivity).getCurrentBottomButton();
        }
        wLog.d(TAG, "getCurrentBottomButton() - "+currentBottomButton);
        return currentBottomButton;
    }

    /**
     * Called when a page's main hide animation ends and again from stop(); both call sites use it
     * without a null check.
     */
    public interface WeatherDataHideAnimationFinishListener
    {
        void onHideAnimaionFinished();
    }
}
