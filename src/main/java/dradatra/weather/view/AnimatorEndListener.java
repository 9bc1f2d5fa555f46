/*
 * Animator listener that passes its stored color to the setColor callback when an animation ends;
 * start, cancel and repeat do nothing.
 */
package dradatra.weather.view;

import android.animation.Animator;

import androidx.room.RoomDatabase$$ExternalSyntheticLambda0;

public final class AnimatorEndListener
implements Animator.AnimatorListener {
    public final int color;
    public final RoomDatabase$$ExternalSyntheticLambda0 setColor;

    public AnimatorEndListener(RoomDatabase$$ExternalSyntheticLambda0 setColor, int color) {
        this.setColor = setColor;
        this.color = color;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Animator.cancel() also calls onAnimationEnd after onAnimationCancel, so a cancelled
        // animation still applies the color.
        this.setColor.invoke(this.color);
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
