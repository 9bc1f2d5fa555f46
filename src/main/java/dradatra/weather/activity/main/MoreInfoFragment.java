package dradatra.weather.activity.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import dradatra.weather.R;
import dradatra.weather.tools.analytics.FirebaseScreenTracker;
import dradatra.weather.util.SelectorUtils;

public final class MoreInfoFragment extends Fragment {
    public MoreInfoFragment() {
        super(R.layout.fragment_more_info);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final FragmentActivity activity = requireActivity();

        view.findViewById(R.id.more_info_background).setOnClickListener(new NowFragment$$ExternalSyntheticLambda0(1));

        final ImageView close = view.findViewById(R.id.more_info_close_button);
        close.setImageDrawable((Drawable) SelectorUtils.clickableBlackImage.invoke(activity, R.drawable.ic_panel_close));
        close.setOnClickListener(new NowFragment$$ExternalSyntheticLambda1(8, this));

        final ImageView update = view.findViewById(R.id.more_info_update_button);
        update.setImageDrawable((Drawable) SelectorUtils.clickableBlackImage.invoke(activity, R.drawable.ic_panel_update));
        update.setOnClickListener(new NowFragment$$ExternalSyntheticLambda0(2));

        // Child fragments are managed here so they belong to this fragment's lifecycle.
        final FragmentManager fragmentManager = getChildFragmentManager();

        {
            final String tag = "SunTimeFragment";
            // Adds the child only when its tag is absent, so a restored fragment is not duplicated
            // on re-creation. The tag must stay stable.
            if (fragmentManager.findFragmentByTag(tag) == null) {
                final BackStackRecord transaction = new BackStackRecord(fragmentManager);
                transaction.replace(R.id.fragment_sun_time, new SunTimeFragment(), tag);
                // Not added to the back stack, so Back does not undo it.
                transaction.commit();
            }
        }

        {
            final String tag = "LivingIndexFragment";
            // Same tag check as above, which keeps a single LivingIndexFragment.
            if (fragmentManager.findFragmentByTag(tag) == null) {
                final BackStackRecord transaction = new BackStackRecord(fragmentManager);
                transaction.replace(R.id.fragment_living_index, new LivingIndexFragment(), tag);
                transaction.commit();
            }
        }

        FirebaseScreenTracker.register(this, "MoreInfo");
    }
}
