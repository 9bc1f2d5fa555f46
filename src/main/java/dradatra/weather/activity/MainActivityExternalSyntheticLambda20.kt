/*
 * Applies the bottom window inset to a lazily obtained view, with classId choosing the effect: 0
 * sets the view's height, and any other value sets its bottom margin. Reassigning layoutParams
 * afterwards makes the view take up the change.
 */
package dradatra.weather.activity

import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import kotlin.Lazy
import kotlin.jvm.functions.Function2

class MainActivityExternalSyntheticLambda20(
    @JvmField val classId: Int,
    @JvmField val viewLazy: Lazy<View>
) : Function2<View, Insets, Unit> {

    override fun invoke(view: View, insets: Insets) {
        when (this.classId) {
            0 -> {
                // Sizes the extra bottom view to the bottom inset.
                val value = viewLazy.value
                val layoutParams = value.layoutParams as ViewGroup.LayoutParams
                layoutParams.height = insets.bottom
                value.layoutParams = layoutParams
            }
            else -> {
                // Moves the view above the bottom inset.
                val value = viewLazy.value
                // The cast throws ClassCastException when the view's params are not
                // MarginLayoutParams.
                val layoutParams = value.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin = insets.bottom
                value.layoutParams = layoutParams
            }
        }
    }
}
