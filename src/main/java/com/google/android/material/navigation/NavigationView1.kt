/*
 * Reacts to drawer open and close events, acting only when the drawer view is the wrapped
 * NavigationView. On close, it stops back-callback listening through the view's back orchestrator
 * when a delegate is present, and resets the drawer corner size to zero. On open, it posts a
 * callback built from the same orchestrator to run later on the view's thread.
 */
package com.google.android.material.navigation

import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.motion.MaterialBackOrchestrator.Api33BackCallbackDelegate
import com.kakao.adfit.ads.ba.`oy$$ExternalSyntheticLambda2`

class NavigationView1 (
    private val navigationView: NavigationView,
) : DrawerLayout.SimpleDrawerListener() {

    override fun onDrawerClosed(drawerView : View) {
        // Identity check, so events for any other drawer view are ignored.
        if (drawerView === navigationView) {
            val orchestrator: PopupMenu = navigationView.backOrchestrator
            // The delegate is nullable, and when it is absent no back callbacks are stopped.
            val delegate = orchestrator.mMenu as Api33BackCallbackDelegate?
            if (delegate != null) {
                delegate.stopListeningForBackCallbacks(orchestrator.mMenuItemClickListener as NavigationView)
            }
            // Resets only when the back-animation option is on and a nonzero size is set, so a
            // size already at 0 triggers no update. The recompute uses the view's current width
            // and height.
            if (navigationView.drawerLayoutCornerSizeBackAnimationEnabled &&
                navigationView.drawerLayoutCornerSize != 0) {
                navigationView.drawerLayoutCornerSize = 0
                navigationView.maybeUpdateCornerSizeForDrawerLayout(navigationView.width, navigationView.height)
            }
        }
    }

    override fun onDrawerOpened(drawerView : View) {
        if (drawerView === navigationView) {
            val orchestrator = navigationView.backOrchestrator
            // post defers the callback until the view's message queue runs it, after this open
            // event returns.
            drawerView.post(`oy$$ExternalSyntheticLambda2`(13, orchestrator))
        }
    }
}
