/*
 * An accessibility action that moves a side sheet to the stored state. It casts behavior to
 * SideSheetBehavior and returns true whenever that cast succeeds.
 */
package dradatra.weather.activity

import android.view.View
import androidx.core.view.accessibility.AccessibilityViewCommand
import com.google.android.material.sidesheet.SideSheetBehavior

class MainActivityExternalSyntheticLambda5(
    @JvmField val state: Int,
    @JvmField val behavior: Any
) : AccessibilityViewCommand {

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        (this.behavior as SideSheetBehavior<*>).setState(this.state)
        return true
    }
}
