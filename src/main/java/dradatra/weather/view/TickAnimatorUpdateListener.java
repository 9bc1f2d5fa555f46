/*
 * Animator update listener whose per-frame action is chosen by classId. Id 0 passes the animated
 * Integer to a setColor callback, 1 invalidates the parent of an action bar's container view, 2
 * fades a drawer's scrim with the animated fraction, and any other id sets a dropdown end icon's
 * alpha. Each branch casts target to its own type, so the id and the target must match.
 */
package dradatra.weather.view;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.appcompat.app.WindowDecorActionBar;
import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.AtomicReference;
import androidx.room.RoomDatabase$$ExternalSyntheticLambda0;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.navigation.DrawerLayoutUtils;
import com.google.android.material.textfield.DropdownMenuEndIconDelegate;
import com.google.android.material.textfield.EndIconDelegate;

public final class TickAnimatorUpdateListener
implements ValueAnimator.AnimatorUpdateListener {
    public final int classId;
    public final Object target;

    /**
     * Always uses id 1 and stores the reference as the target, so each frame triggers the
     * invalidate branch.
     */
    public TickAnimatorUpdateListener(AtomicReference reference, View view) {
        this.classId = 1;
        this.target = reference;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.classId) {
            default: {
                EndIconDelegate delegate = (DropdownMenuEndIconDelegate)this.target;
                float alpha = (Float)valueAnimator.getAnimatedValue();
                delegate.endIconView.setAlpha(alpha);
                return;
            }
            case 2: {
                ((DrawerLayout)this.target)
                        .setScrimColor(ColorUtils.setAlphaComponent(-1728053248,
                        AnimationUtils.lerp(DrawerLayoutUtils.DEFAULT_SCRIM_ALPHA, valueAnimator.getAnimatedFraction(), 0)));
                return;
            }
            case 1: {
                ((View)((WindowDecorActionBar)((AtomicReference)this.target).base).mContainerView.getParent()).invalidate();
                return;
            }
            case 0: 
        }
        // Id 0 leaves the switch and reaches this point; the animated value must be an Integer
        // color.
        RoomDatabase$$ExternalSyntheticLambda0 setColor = (RoomDatabase$$ExternalSyntheticLambda0)this.target;
        int marker = TickSeekBar.classInitMarker;
        Object animatedValue = valueAnimator.getAnimatedValue();
        setColor.invoke((Integer)animatedValue);
    }

    public TickAnimatorUpdateListener(int classId, Object target) {
        this.classId = classId;
        this.target = target;
    }
}
