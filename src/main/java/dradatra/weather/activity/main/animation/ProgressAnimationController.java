/*
 * Shows a shared progress bar while any request is outstanding, using a counter so that
 * overlapping requests fade it in once and out once. show() and hide() must be called in pairs:
 * the bar fades in when the count rises from 0 and fades out when it falls back to 0.
 */
package dradatra.weather.activity.main.animation;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import dradatra.library.util.wLog;
import dradatra.weather.R;

public class ProgressAnimationController
{
    private static final String TAG = ProgressAnimationController.class.getSimpleName();

    private final View mProgressBar;

    /**
     * Number of show() calls not yet matched by a hide().
     */
    private int mRequestCount = 0;

    private final Animation mAnimShow;
    private final Animation mAnimHide;

    public ProgressAnimationController(final Activity activity)
    {
        this.mProgressBar = activity.findViewById(R.id.main_progress_bar);

        this.mAnimShow = AnimationUtils.loadAnimation(activity, R.anim.progress_show);
        this.mAnimHide = AnimationUtils.loadAnimation(activity, R.anim.progress_hide);

        // The bar is set to GONE only after the fade-out ends, so it stays on screen while it
        // animates out.
        this.mAnimHide.setAnimationListener(new AnimationListener(){
            @Override
            public void onAnimationRepeat(Animation animation){}
            @Override
            public void onAnimationStart(Animation animation){}
            @Override
            public void onAnimationEnd(Animation animation)
            {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    public void show()
    {
        wLog.d(TAG, "show() - mRequestCount: "+mRequestCount);
        if(mRequestCount == 0)
        {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.startAnimation(mAnimShow);
        }
        mRequestCount++;
    }

    public void hide()
    {
        // For example, show, show, hide leaves the count at 1 and the bar stays; the second hide
        // brings it to 0 and starts the fade-out.
        mRequestCount--;
        wLog.d(TAG, "hide() - mRequestCount: "+mRequestCount);
        if(mRequestCount == 0)
        {
            mProgressBar.startAnimation(mAnimHide);
        }
    }
}
