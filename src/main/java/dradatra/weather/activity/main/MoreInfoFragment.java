/*
 * Builds the more-info panel. A close button pops the parent's back stack, and an update button
 * enqueues periodic weather work. Two child fragments, sun time and living index, go into their
 * containers. Each child is added only when no fragment with its tag exists, so a recreated view
 * reuses restored children instead of stacking duplicates.
 */
package dradatra.weather.activity.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dradatra.weather.R;
import dradatra.weather.tools.analytics.FirebaseScreenTracker;
import dradatra.weather.update.WeatherUpdateWorker;
import dradatra.weather.util.SelectorUtils;

public final class MoreInfoFragment extends Fragment {
    public MoreInfoFragment() {
        super(R.layout.fragment_more_info);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final FragmentActivity activity = requireActivity();

        // The background takes the clicks, so the page below the panel gets none.
        view.findViewById(R.id.more_info_background).setOnClickListener(v -> { });

        final ImageView close = view.findViewById(R.id.more_info_close_button);
        // The invoke result is cast to Drawable, so the selector must return one for this id.
        close.setImageDrawable((Drawable) SelectorUtils.clickableBlackImage.invoke(activity, R.drawable.ic_panel_close));
        close.setOnClickListener(v -> getParentFragmentManager().popBackStack());

        final ImageView update = view.findViewById(R.id.more_info_update_button);
        update.setImageDrawable((Drawable) SelectorUtils.clickableBlackImage.invoke(activity, R.drawable.ic_panel_update));
        // Each tap enqueues periodic work with the view's context.
        update.setOnClickListener(v -> WeatherUpdateWorker.enqueuePeriodic(v.getContext()));

        final FragmentManager fragmentManager = getChildFragmentManager();

        {
            final String tag = "SunTimeFragment";
            if (fragmentManager.findFragmentByTag(tag) == null) {
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_sun_time, new SunTimeFragment(), tag);
                // commit is asynchronous; the child attaches when the manager runs its pending
                // transactions.
                transaction.commit();
            }
        }

        {
            final String tag = "LivingIndexFragment";
            if (fragmentManager.findFragmentByTag(tag) == null) {
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_living_index, new LivingIndexFragment(), tag);
                transaction.commit();
            }
        }

        // Registers the analytics screen name "MoreInfo" once the view is set up.
        FirebaseScreenTracker.register(this, "MoreInfo");
    }
}
