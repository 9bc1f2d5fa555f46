/*
 * Builds the skin picker list. It sets the action bar title and up arrow, derives a highlight
 * colour from the theme, and attaches a three-column grid backed by a WidgetSkinAdapter that
 * starts from the saved skin.
 */
package dradatra.weather.activity.settings.widget

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import dradatra.weather.R
import dradatra.weather.util.SettingUtils

class WidgetSkinFragment :
    Fragment(R.layout.fragment_recycler_view) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity() as AppCompatActivity
        activity.supportActionBar?.run {
            title = "${getString(R.string.widget)} ${getString(R.string.skin)}"
            setDisplayHomeAsUpEnabled(true)
        }

        // Primary text color with low alpha, used to highlight the selected skin
        val selectedItemColor = with(TypedValue()) {
            activity.theme.resolveAttribute(android.R.attr.textColorPrimary, this, true)
            // resourceId holds the colour resource resolved from textColorPrimary. An alpha of 30
            // out of 255 gives about 12% opacity, so black text yields a faint grey tint.
            ColorUtils.setAlphaComponent(ContextCompat.getColor(activity, resourceId), 30)
        }

        // The layout's root is cast straight to RecyclerView, so fragment_recycler_view must have
        // a RecyclerView as its root.
        view as RecyclerView
        view.layoutManager = GridLayoutManager(activity, 3)
        view.setHasFixedSize(true)

        view.adapter = WidgetSkinAdapter(
            SettingUtils.widgetSkin(activity),
            selectedItemColor
        ).apply {
            // Stable ids, plus change animations turned off on the next line, keep the two rows
            // rebound on each tap from cross-fading.
            setHasStableIds(true)
        }
        (view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    companion object {
        /**
         * WidgetSkinActivity uses this tag to check for an existing fragment before adding one.
         */
        val TAG: String = WidgetSkinFragment::class.java.simpleName
    }
}
