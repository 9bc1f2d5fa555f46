/*
 * Plays the show and hide animations on a dust forecast panel and switches its visibility around
 * them. The listeners set mIsMoving while an animation runs. Show and hide do nothing while it is
 * set, so a second request during a transition is dropped, not queued.
 */
package dradatra.weather.activity.main.animation;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import dradatra.library.util.wLog;
import dradatra.weather.R;

public class DustForecastAnimationController {
    
    // member
    private static final String TAG = DustForecastAnimationController.class.getSimpleName();
    
    private View mViewRoot;
    /**
     * True from an animation's start callback to its end callback; both listeners share it.
     */
    private boolean mIsMoving;
    private Animation mAnimShow;
    private Animation mAnimHide;
    
    public DustForecastAnimationController(Activity activity) {
        mAnimShow = AnimationUtils.loadAnimation(activity, R.anim.dust_forecast_show);
        mAnimHide = AnimationUtils.loadAnimation(activity, R.anim.dust_forecast_hide);
        
        mAnimShow.setAnimationListener(mAnimShowListener);
        mAnimHide.setAnimationListener(mAnimHideListener);
    }
    
    /**
     * Must be called before show or hide, which use the root view without a null check.
     */
    public void setViewRoot(View viewRoot) {
        mViewRoot = viewRoot;
    }
    
    public void show() {
        wLog.d(TAG, "show()");
        
        if (!mIsMoving) {
            // Made visible before the animation starts, because a view that is GONE does not draw
            // the show animation.
            mViewRoot.setVisibility(View.VISIBLE);
            mViewRoot.startAnimation(mAnimShow);
        }
    }
    
    public void hide() {
        wLog.d(TAG, "hide()");
        
        if (!mIsMoving) {
            mViewRoot.startAnimation(mAnimHide);
        }
    }
    
    private final Animation.AnimationListener mAnimShowListener = new Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation animation) {
            mIsMoving = true;
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {}
        
        @Override
        public void onAnimationEnd(Animation animation) {
            mIsMoving = false;
        }
    };
    
    private final Animation.AnimationListener mAnimHideListener = new Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation animation) {
            mIsMoving = true;
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {}
        
        @Override
        public void onAnimationEnd(Animation animation) {
            // Hidden only once the hide animation ends; hiding it inside hide() would cut the
            // animation off.
            mViewRoot.setVisibility(View.GONE);
            mIsMoving = false;
        }
    };
}
