package dradatra.weather.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import kotlin.jvm.functions.Function2;

import dradatra.weather.R;

/**
 * Provide Functions to make different colored Drawable.
 */
public abstract class SelectorUtils {

    /**
     * This is made Drawable from given drawable.
     * This colored white at original, but when this image is clicked, this
     * turned to be black.
     */
    public static final Function2<Context, Integer, Drawable> clickableWhiteImage
            = (context, drawableId) -> tint(context, drawableId, android.R.attr.state_pressed, -16777216, -1);

    /**
     * This is made Drawable from given drawable.
     * This colored black at original, but when this image is clicked, this
     * turned to be white.
     */
    public static final Function2<Context, Integer, Drawable> clickableBlackImage
            = (context, drawableId) -> tint(context, drawableId, android.R.attr.state_pressed, -1, -16777216);

    /**
     * This is made Drawable from given drawable.
     * This colored gray at original, but when this image is selected, this
     * turned to be white.
     */
    public static final Function2<Context, Integer, Drawable> bottomButtonImage
            = (context, drawableId) -> tint(context, drawableId, android.R.attr.state_selected, -1, context.getColor(R.color.gray));

    // A missing drawable gives null. mutate() keeps the tint from spreading to other drawables
    // that share this resource's constant state; the empty state set stays last.
    private static Drawable tint(Context context, int drawableId, int state, int stateColor, int color) {
        Drawable drawable = context.getDrawable(drawableId);
        if (drawable == null) {
            return null;
        }
        Drawable tinted = drawable.mutate();
        tinted.setTintList(new ColorStateList(new int[][]{{state}, new int[0]}, new int[]{stateColor, color}));
        return tinted;
    }
}
