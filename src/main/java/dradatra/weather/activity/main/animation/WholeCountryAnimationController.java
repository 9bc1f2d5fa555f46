/*
 * Drives a page flipper through pages 0 to 3. Each move also animates a per-page point indicator
 * and a set of control buttons. setPage takes the shortest way, wrapping at the ends: it calls
 * next or prev once for a neighbouring page, or twice for the opposite page, with the second call
 * coming from a delayed Handler message. Each move records the shown child, flips the view,
 * updates the buttons while mCurrentPage still holds the old page, and then calls setPoint, which
 * stores the new page. mIsMoving stays true until the point animation of a move's last step ends.
 */
package dradatra.weather.activity.main.animation;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.data.constant.WholeCountryPage;

public class WholeCountryAnimationController {

    private static final String TAG = WholeCountryAnimationController.class.getSimpleName();

    /**
     * One indicator view per page, indexed by page number; setPoint animates the one at the old
     * index out and the one at the new index in.
     */
    private final View[] mPoint = new View[4];
    private final ViewFlipper mViewFlipper;
    private final Activity mActivity;
    /**
     * Read from an integer resource and used as the delay, in milliseconds, before the second step
     * of a two-page move starts.
     */
    private final int mAnimationTime;
    /**
     * Displayed child captured just before each flip, so setPoint knows which point to hide.
     */
    private int mPreviousPage;

    /**
     * Set by every setPoint call; cleared when either point animation ends, but only for a step
     * whose continuouslyMoving is false.
     */
    private boolean mIsMoving = false;
    @WholeCountryPage
	private int mCurrentPage = 0;

    public WholeCountryAnimationController(Activity activity) {
        super();
        mAnimationTime = activity.getResources().getInteger(R.integer.anim_duration_whole_country_page);
        mActivity = activity;

        mPoint[0] = activity.findViewById(R.id.whole_country_weather_potint_1);
        mPoint[1] = activity.findViewById(R.id.whole_country_weather_potint_2);
        mPoint[2] = activity.findViewById(R.id.whole_country_weather_potint_3);
        mPoint[3] = activity.findViewById(R.id.whole_country_weather_potint_4);

        mViewFlipper = (ViewFlipper) activity.findViewById(R.id.whole_country_weather_view_flipper);
        // mPreviousPage is still 0 here, so page 0 becomes current and index 0 is used as both the
        // old and the new point.
        setPoint(0, false);
    }

    /**
     * Animated by setControlButton; each one must be set before the first page change, because
     * startButtonAnimation calls startAnimation on it.
     */
    private View mButtonWarningAlarm;
    private View mButtonScope;
    private View mButtonAutoUpdate;
    private View mButtonUpdate;

    public void setButtonWarningAlarm(View warningAlarm) {
		mButtonWarningAlarm = warningAlarm;
	}

    public void setButtonScope(View scope) {
		mButtonScope = scope;
	}

	public void setButtonAutoUpdate(View autoUpdate) {
		mButtonAutoUpdate = autoUpdate;
	}

	public void setButtonUpdate(View update) {
		mButtonUpdate = update;
	}

	public boolean isMoving() {
		return mIsMoving;
	}

	@WholeCountryPage
	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * The same page, or a value outside 0 to 3, reaches a default branch and does nothing, and
	 * mIsMoving is not checked. Moves between 0 and 3 are single steps because the flipper wraps
	 * at its ends. Example: from 0 to 2, next(true) shows page 1 and leaves mIsMoving true; after
	 * mAnimationTime, mHandlerNext calls next(), page 2 is shown, and its point animations clear
	 * mIsMoving.
	 */
	public void setPage(@WholeCountryPage int newPage) {
        wLog.d(TAG, "setPage() - " + newPage);

        // Two pages away: move one page now and the second one after the animation time.
		switch(mCurrentPage) {
		case 0:
			switch(newPage) {
			case 1:
				next();
				return;
			case 2:
                next(true);
                mHandlerNext.sendEmptyMessageDelayed(0, mAnimationTime);
                return;
			case 3:
				prev();
				return;
			default:
				return;
			}
		case 1:
			switch(newPage) {
			case 0:
				prev();
				return;
			case 2:
				next();
				return;
			case 3:
                next(true);
                mHandlerNext.sendEmptyMessageDelayed(0, mAnimationTime);
                return;
			default:
				return;
			}
		case 2:
			switch(newPage) {
			case 0:
                prev(true);
                mHandlerPrev.sendEmptyMessageDelayed(0, mAnimationTime);
				return;
			case 1:
				prev();
				return;
			case 3:
				next();
				return;
			default:
				return;
			}
		case 3:
			switch(newPage) {
			case 0:
				next();
				return;
			case 1:
                prev(true);
                mHandlerPrev.sendEmptyMessageDelayed(0, mAnimationTime);
                return;
			case 2:
				prev();
				return;
			default:
				return;
			}
		}
	}

    /**
     * Runs the second step of a forward two-page move through the public next(), which passes
     * false so this step ends the moving state. The no-argument Handler binds to the looper of the
     * thread that constructs this object.
     */
    private final Handler mHandlerNext = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            WholeCountryAnimationController.this.next();
        }
    };

    /**
     * Backward counterpart of mHandlerNext, sent by setPage for the moves from 2 to 0 and from 3
     * to 1.
     */
    private final Handler mHandlerPrev = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            WholeCountryAnimationController.this.prev();
        }
    };

    public void next() {
        wLog.d(TAG, "next()");
        next(false);
    }

	/**
	 * continuouslyMoving true marks the first of two steps, so its point animations leave
	 * mIsMoving set. setControlButton must run before setPoint because it compares the new page
	 * with mCurrentPage, which setPoint overwrites.
	 */
	private void next(boolean continuouslyMoving) {
        wLog.d(TAG, "next() - continuouslyMoving: " + continuouslyMoving);

        mPreviousPage = mViewFlipper.getDisplayedChild();
		// Animations are loaded on every call because prev installs the opposite-direction ones on
		// the same flipper.
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.whole_country_left_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.whole_country_left_out));
        mViewFlipper.showNext();
		
		@WholeCountryPage int page = mViewFlipper.getDisplayedChild();
		setControlButton(page);
        setPoint(page, continuouslyMoving);
	}

	public void prev() {
        wLog.d(TAG, "prev()");
        prev(false);
	}

    /**
     * Mirrors next with right-side animations and showPrevious; from page 0 the flipper wraps to
     * its last child.
     */
    private void prev(boolean continuouslyMoving) {
        wLog.d(TAG, "prev() - continuouslyMoving: " + continuouslyMoving);

        mPreviousPage = mViewFlipper.getDisplayedChild();
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.whole_country_right_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.whole_country_right_out));
        mViewFlipper.showPrevious();

        @WholeCountryPage int page = mViewFlipper.getDisplayedChild();
        setControlButton(page);
        setPoint(page, continuouslyMoving);
    }

    private void setPoint(@WholeCountryPage int newPage, final boolean continuouslyMoving) {
        // Copied into a final local so the listener below keeps this index even if a later move
        // changes the field before the hide animation ends.
        final int previousPage = mPreviousPage;
        mIsMoving = true;
        mCurrentPage = newPage;

        // 이전 위치에 숨기는 애니메이션을 설정한다.
        Animation animPointHide = AnimationUtils.loadAnimation(mActivity, R.anim.whole_country_point_off);
        animPointHide.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                // The old point becomes invisible only once its hide animation has finished, so it
                // stays drawn while that animation plays.
                mPoint[previousPage].setVisibility(View.INVISIBLE);

                if (continuouslyMoving == false) {
                    mIsMoving = false;
                }
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });

        // 원래 위치에 나타나는 애니메이션을 설정한다.
        Animation animPointShow = AnimationUtils.loadAnimation(mActivity, R.anim.whole_country_point_on);
        animPointShow.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                if (continuouslyMoving == false) {
                    mIsMoving = false;
                }
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });

        // 이전 위치에 숨기는 애니메이션과 원래 위치에 나타나는 애니메이션을 실행한다.
        mPoint[previousPage].startAnimation(animPointHide);
        // Visibility is set before the show animation starts so that the animation is drawn.
        mPoint[newPage].setVisibility(View.VISIBLE);
        mPoint[newPage].startAnimation(animPointShow);
    }
	
	/**
	 * Must run before setPoint, while mCurrentPage still holds the page being left. The
	 * transitions imply these buttons per page: page 0 none; page 1 scope, auto update and update;
	 * page 2 auto update and update; page 3 warning alarm, auto update and update. Each case shows
	 * or hides only the difference, and only neighbouring moves are listed because setPage splits
	 * longer ones.
	 */
	private void setControlButton(@WholeCountryPage int newPage) {
		switch(mCurrentPage) {
		case 0:
			if(newPage == 1) {
				startButtonAnimation(mButtonScope, true);
				startButtonAnimation(mButtonAutoUpdate, true);
				startButtonAnimation(mButtonUpdate, true);
			} else if(newPage == 3) {
				startButtonAnimation(mButtonWarningAlarm, true);
				startButtonAnimation(mButtonAutoUpdate, true);
				startButtonAnimation(mButtonUpdate, true);
			}
			break;
		case 1:
			if(newPage == 0) {
				startButtonAnimation(mButtonScope, false);
				startButtonAnimation(mButtonAutoUpdate, false);
				startButtonAnimation(mButtonUpdate, false);
			} else if(newPage == 2) {
				startButtonAnimation(mButtonScope, false);
			}
			break;
		case 2:
			if(newPage == 1) {
				startButtonAnimation(mButtonScope, true);
			} else if(newPage == 3) {
				startButtonAnimation(mButtonWarningAlarm, true);
			}
			break;
		case 3:
			startButtonAnimation(mButtonWarningAlarm, false);
			if(newPage == 0) {
				startButtonAnimation(mButtonAutoUpdate, false);
				startButtonAnimation(mButtonUpdate, false);
			}
			break;
		}
	}

    /**
     * The final visibility is applied in onAnimationEnd, so the view's visibility changes only
     * when the animation completes.
     */
    private void startButtonAnimation(final View button, final boolean isShow) {
        Animation animButton =
                AnimationUtils.loadAnimation(mActivity, (isShow) ?
                        R.anim.whole_country_control_button_show : R.anim.whole_country_control_button_hide);
        animButton.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                button.setVisibility( (isShow) ? View.VISIBLE : View.INVISIBLE );
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });
        button.startAnimation(animButton);
    }
}
