/*
 * Plays the refresh animation for the dust panel of an activity: views arrive through setters,
 * start() hides them, tells the listener when the hide ends, and then shows them again if the
 * panel is still on screen. When the guide view is visible, only the guide is hidden and the data
 * layout is shown; otherwise figure, icon and update time are hidden and reshown in parallel while
 * a standard bar chosen by dust level flashes. mIsMoving is set by start() and cleared when the
 * final show animation ends, and stop() uses it to decide whether to cancel running animations.
 * Every setter and the listener must be set before start(), since the callbacks use these fields
 * without null checks.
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
import dradatra.weather.dust.DustIcon;

public class DustAnimationController
{
    private static final String TAG = DustAnimationController.class.getSimpleName();

    /**
     * Number of show animations the standard bar plays before flashing stops; each show end
     * increments mStandardViewFlashCount toward this value.
     */
    private static final int STANDARD_VIEW_FLASH_COUNT = 3;

    private final Activity mActivity;

    /**
     * Root of the dust panel; isViewVisible() checks its visibility before each show animation is
     * started.
     */
    private View mViewRoot;
    private View mViewGuide;
    private View mViewDataLayout;

    private View mViewFigure;
    private View mViewIcon;
    private View mViewUpdateTime;
    private View mViewStandard;

    /**
     * True from start() until the last show animation ends or stop() runs; stop() does nothing
     * while it is false.
     */
    private boolean mIsMoving;

    /**
     * Counts completed flashes of the standard bar. It is reset to 0 when it reaches the limit or
     * when the panel stops being visible, so the next start() begins counting from 0.
     */
    private int mStandardViewFlashCount;

    private DustHideAnimationFinishListener mDustHideAnimationFinishListener;

    public DustAnimationController(final Activity activity)
    {
        this.mActivity = activity;
    }

    public void setViewRoot(final View viewRoot)
    {
        this.mViewRoot = viewRoot;
    }

    public void setViewGuide(final View viewGuide)
    {
        this.mViewGuide = viewGuide;
    }

    public void setViewDataLayout(final View viewDataLayout)
    {
        this.mViewDataLayout= viewDataLayout;
    }

    public void setViewFigure(final View viewFigure)
    {
        this.mViewFigure = viewFigure;
    }

    public void setViewIcon(final View viewIcon)
    {
        this.mViewIcon = viewIcon;
    }

    public void setViewUpdateTime(final View viewUpdateTime)
    {
        this.mViewUpdateTime = viewUpdateTime;
    }

    public void setDustHideAnimationFinishListener(final DustHideAnimationFinishListener dustHideAnimationFinishListener)
    {
        this.mDustHideAnimationFinishListener = dustHideAnimationFinishListener;
    }

    /**
     * Loads fresh Animation objects on every call, so listeners from an earlier run are not
     * reused; dustFigure only decides which standard bar flashes.
     */
    public void start(final String dustFigure)
    {
        wLog.d(TAG, "start()");

        this.mIsMoving = true;

        // A visible guide means only the guide and the data layout are animated and mViewStandard
        // is never assigned, which is why stop() checks it for null.
        if(mViewGuide.getVisibility() == View.VISIBLE)
        {
            final Animation animShow = AnimationUtils.loadAnimation(mActivity, R.anim.dust_figure_show);
            animShow.setAnimationListener(new AnimationListener(){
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

            final Animation animHide = AnimationUtils.loadAnimation(mActivity, R.anim.dust_figure_hide);
            animHide.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation){}
                @Override
                public void onAnimationRepeat(Animation animation){}
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // The listener runs before the show animation starts, so whatever it changes
                    // is already in place when the view reappears. If the panel is no longer
                    // visible, the show is skipped and mIsMoving stays true until stop().
                    mDustHideAnimationFinishListener.onHideAnimaionFinished();

                    if(isViewVisible())
                    {
                        mViewDataLayout.startAnimation(animShow);
                    }

                }
            });

            mViewGuide.startAnimation(animHide);
        }
        else
        {
            // Only the figure's show animation clears mIsMoving; the icon and update-time show
            // animations carry no listener, so the flag follows the figure alone.
            final Animation animFigureShow = AnimationUtils.loadAnimation(mActivity, R.anim.dust_figure_show);
            animFigureShow.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation){
                }
                @Override
                public void onAnimationRepeat(Animation animation){
                }
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mIsMoving = false;
                }
            });

            final Animation animFigureHide = AnimationUtils.loadAnimation(mActivity, R.anim.dust_figure_hide);
            animFigureHide.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation){}
                @Override
                public void onAnimationRepeat(Animation animation){}
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mDustHideAnimationFinishListener.onHideAnimaionFinished();
                    if(isViewVisible())
                    {
                        mViewFigure.startAnimation(animFigureShow);
                    }
                }
            });

            // Icon and update time use the same hide-then-show pattern as the figure but do not
            // notify the listener.
            final Animation animIconShow = AnimationUtils.loadAnimation(mActivity, R.anim.dust_icon_show);
            final Animation animIconHide = AnimationUtils.loadAnimation(mActivity, R.anim.dust_icon_hide);
            animIconHide.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation){}
                @Override
                public void onAnimationRepeat(Animation animation){}
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if(isViewVisible())
                    {
                        mViewIcon.startAnimation(animIconShow);
                    }
                }
            });

            final Animation animUpdateTimeShow = AnimationUtils.loadAnimation(mActivity, R.anim.dust_update_time_show);
            final Animation animUpdateTimeHide = AnimationUtils.loadAnimation(mActivity, R.anim.dust_update_time_hide);
            animUpdateTimeHide.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation){}
                @Override
                public void onAnimationRepeat(Animation animation){}
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if(isViewVisible())
                    {
                        mViewUpdateTime.startAnimation(animUpdateTimeShow);
                    }
                }
            });

            // pick the standard bar matching the current dust level
            int dustStandardLayoutId = R.id.main_dust_standard_good_layout;
            // Levels 0 to 3 pick the good, normal, bad or very bad layout; any other level keeps
            // the good layout assigned above. For example, level 2 selects
            // main_dust_standard_bad_layout.
            switch(DustIcon.getLevel(dustFigure))
            {
                case 0:
                    dustStandardLayoutId = R.id.main_dust_standard_good_layout;
                    break;
                case 1:
                    dustStandardLayoutId = R.id.main_dust_standard_normal_layout;
                    break;
                case 2:
                    dustStandardLayoutId = R.id.main_dust_standard_bad_layout;
                    break;
                case 3:
                    dustStandardLayoutId = R.id.main_dust_standard_very_bad_layout;
                    break;
            }

            // Looked up again on every start so the bar matches the current level; if the activity
            // has no view with the chosen layout id, the chained findViewById throws a
            // NullPointerException.
            mViewStandard = mActivity.findViewById(dustStandardLayoutId).findViewById(R.id.main_dust_standard_bar);
            final Animation animStandardViewFlashShow = AnimationUtils.loadAnimation(mActivity, R.anim.dust_standard_show);
            final Animation animStandardViewFlashHide = AnimationUtils.loadAnimation(mActivity, R.anim.dust_standard_hide);
            // Flash cycle traced: hide, show (count 1), hide, show (count 2), hide, show (count 3,
            // reset to 0, no further hide). The bar therefore blinks three times per start().
            animStandardViewFlashShow.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation){}
                @Override
                public void onAnimationRepeat(Animation animation){}
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if(isViewVisible())
                    {
                        mStandardViewFlashCount++;
                        if(mStandardViewFlashCount == STANDARD_VIEW_FLASH_COUNT)
                        {
                            mStandardViewFlashCount = 0;
                        }
                        else
                        {
                            mViewStandard.startAnimation(animStandardViewFlashHide);
                        }
                    }
                    else
                    {
                        // Leaving the panel in mid-cycle resets the count, so a later flash starts
                        // from zero.
                        mStandardViewFlashCount = 0;
                    }
                }
            });
            animStandardViewFlashHide.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation){}
                @Override
                public void onAnimationRepeat(Animation animation){}
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if(isViewVisible())
                    {
                        mViewStandard.startAnimation(animStandardViewFlashShow);
                    }
                    else
                    {
                        mStandardViewFlashCount = 0;
                    }
                }
            });

            // The three hides start together, and each view reshows on its own when its hide ends.
            mViewFigure.startAnimation(animFigureHide);
            mViewIcon.startAnimation(animIconHide);
            mViewUpdateTime.startAnimation(animUpdateTimeHide);

            // Flashing begins 400 ms after the other hides start, and only if the panel is still
            // visible by then.
            mViewStandard.postDelayed(new Runnable(){
                @Override
                public void run(){
                    if(isViewVisible())
                    {
                        mViewStandard.startAnimation(animStandardViewFlashHide);
                    }
                }
            }, 400L);
        }
    }

    /**
     * Cancels the animations that start() launched and clears mIsMoving; when the flag is already
     * false, nothing is cleared.
     */
    public void stop()
    {
        wLog.d(TAG, "stop() - mIsMoving: "+mIsMoving);
        if(mIsMoving)
        {
            this.mIsMoving = false;

            // Views from both branches are cleared, whichever branch start() took.
            mViewGuide.clearAnimation();
            mViewDataLayout.clearAnimation();
            mViewFigure.clearAnimation();
            mViewIcon.clearAnimation();
            mViewUpdateTime.clearAnimation();
            if(mViewStandard != null)
            {
                mViewStandard.clearAnimation();
            }
        }
    }

    // visible only while the root is shown and the first bottom button is selected
    private boolean isViewVisible()
    {
        // Falls back to button 1 when the activity does not implement BottomButtonSelectable, so
        // for such activities only the root's visibility matters.
        int currentBottomButton = 1;
        if(mActivity instanceof BottomButtonSelectable)
        {
            currentBottomButton = ((BottomButtonSelectable)mActivity).getCurrentBottomButton();
        }

        return mViewRoot.getVisibility() == View.VISIBLE && currentBottomButton == 1;
    }

    /**
     * Callback for the end of a hide animation, fired before the matching show begins; start()
     * calls it without a null check.
     */
    public interface DustHideAnimationFinishListener
    {
        void onHideAnimaionFinished();
    }
}
