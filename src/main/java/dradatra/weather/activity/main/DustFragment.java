package dradatra.weather.activity.main;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import dradatra.weather.R;
import dradatra.weather.activity.MainActivity;

public final class DustFragment extends Fragment {
    public DustFragment() {
        super(R.layout.fragment_view_pager);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final MainActivity.ViewPagerAdapter adapter = new MainActivity.ViewPagerAdapter(this);

        final ViewPager2 viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the adapter's bottomButtons count, so that many neighbouring
        // pages stay created.
        viewPager.setOffscreenPageLimit(adapter.getBottomButtons().size());
        // Clips page content to the pager's outline.
        viewPager.setClipToOutline(true);

        // Links the tab layout to the pager. This runs after the adapter is set above.
        // The empty strategy gives tabs no text or icon.
        new TabLayoutMediator(view.findViewById(R.id.tab_layout), viewPager, (tab, position) -> { }).attach();
    }
}
