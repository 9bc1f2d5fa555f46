/*
 * Configures an ImageFragment page for one air-pollution substance, chosen by the
 * "KEY_AIR_POLLUTION_SUBSTANCE" argument (0 or 1). The overrides supply the work name, update
 * function, file name prefix, timestamp format and vertical padding ratio. onViewCreated sets the
 * seek position before the base setup. It then adds a tinted update button that starts
 * DustImageUpdateWorker and registers an analytics screen name for the substance.
 */
package dradatra.weather.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.text.Format;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import dradatra.library.tools.ScreenSize;
import dradatra.library.tools.UtilsKt;
import dradatra.weather.R;
import dradatra.weather.constant.AppConstantsKt;
import dradatra.weather.tools.analytics.FirebaseScreenTracker;
import dradatra.weather.update.DustImageUpdateWorker;

public final class DustImageFragment extends ImageFragment {
    public final String uniqueWorkName = "DustImageUpdateWorker";
    public final Function1 doUpdateIfNecessary = ImageFragment.dustImageUpdateIfNecessary(this);
    /**
     * Kept in a lambda, so the arguments are read when it is called, not when the field
     * initializes during construction.
     */
    public final Function0<String> fileNamePrefix = () -> AppConstantsKt.DUST_IMAGE_FILE_NAME_PREFIXES.get(requireArguments().getInt("KEY_AIR_POLLUTION_SUBSTANCE"));

    @Override
    public String getUniqueWorkName() {
        return uniqueWorkName;
    }

    @Override
    public Function1 getDoUpdateIfNecessary() {
        return doUpdateIfNecessary;
    }

    @Override
    public Function0 getFileNamePrefix() {
        return fileNamePrefix;
    }

    @Override
    public Format getTimeFormat() {
        final int pollutionSubstanceId = requireArguments().getInt("KEY_AIR_POLLUTION_SUBSTANCE");

        final String prefix;
        // 0 picks the pm10 string and 1 the pm25 string.
        switch (pollutionSubstanceId) {
            case 0: prefix = getString(R.string.pm10); break;
            case 1: prefix = getString(R.string.pm25); break;
            // Any other id throws "Wrong substance."
            default: {
                final String message = "Wrong substance.";
                throw new IllegalStateException(message);
            }
        }

        // The quoted tail is literal text, so the substance label follows the time after two
        // spaces, in parentheses.
        return UtilsKt.kstDateFormat("yyyy-MM-dd HH:mm'  (" + prefix + ")'");
    }

    @Override
    public ImageFragment.VerticalPaddingRatio getVerticalPaddingRatio() {
        final FragmentActivity activity = requireActivity();
        final ScreenSize screenSize = UtilsKt.getScreenSize(activity, false);
        // Height over width. A 1080x2400 screen gives about 2.22 and takes (2, 5). A 1080x1920
        // screen gives about 1.78 and takes (1, 10).
        final float screenAspectRatio = (float)screenSize.height / (float)screenSize.width;
        if (screenAspectRatio >= 2) {
            return new ImageFragment.VerticalPaddingRatio(2, 5);
        } else {
            return new ImageFragment.VerticalPaddingRatio(1, 10);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before calling super, so it is already in place when the base setup runs.
        setSeekPosition(2);

        super.onViewCreated(view, savedInstanceState);

        final Context context = requireActivity();

        // 업데이트 버튼
        final int[][] states = {
            { android.R.attr.state_pressed },
            {}
        };
        // ColorStateList uses the first row that matches: pressed gives white. The empty state set
        // matches every other state and gives black, so it must stay last.
        final int[] colors = {
                Color.WHITE,
                Color.BLACK,
        };
        @SuppressLint("UseCompatLoadingForDrawables") Drawable drawable = context.getDrawable(R.drawable.ic_panel_update);
        if (drawable != null) {
            final ColorStateList tintList = new ColorStateList(states, colors);
            // mutate keeps the tint on this drawable alone, not on others that share its constant
            // state.
            drawable = drawable.mutate();
            drawable.setTintList(tintList);

            addButton(R.id.image_update_button, drawable, v -> DustImageUpdateWorker.beginUnique(context, false));

            final int substance = requireArguments().getInt("KEY_AIR_POLLUTION_SUBSTANCE");
            final String eventName;
            switch (substance) {
                case 0: eventName = "Pm10DustImage"; break;
                case 1: eventName = "Pm25DustImage"; break;
                // Unlike getTimeFormat, an unknown substance does not throw here; it only skips
                // tracking.
                default: eventName = null;
            }
            if (eventName != null) {
                FirebaseScreenTracker.register(this, eventName);
            }
        } else {
            final String message = "Does not exist given drawable id.";
            throw new IllegalStateException(message);
        }
    }
}
