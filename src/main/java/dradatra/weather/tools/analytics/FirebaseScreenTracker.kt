/*
 * Logs a screen_view analytics event, carrying the given screen name, each time a registered
 * fragment resumes.
 */
package dradatra.weather.tools.analytics

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.analytics.FirebaseAnalytics

object FirebaseScreenTracker {
    // Reports the screen each time the fragment resumes.
    @JvmStatic
    fun register(fragment: Fragment, screenName: String) {
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                // The observer sits on the fragment's own lifecycle, so coming back from another
                // screen or from the background logs again.
                FirebaseAnalytics.getInstance(fragment.requireContext()).logEvent("screen_view", bundleOf("screen_name" to screenName))
            }
        })
    }
}
