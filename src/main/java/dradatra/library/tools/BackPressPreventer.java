/*
 * A back press finishes the activity only if it comes within two seconds of the last recorded
 * press; any other press records its time and shows a hint toast.
 */
package dradatra.library.tools;

import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import dradatra.weather.R;
import dradatra.weather.activity.MainActivity;

public final class BackPressPreventer extends OnBackPressedCallback {
    public final Log log = new Log("BackPressPreventer");
    public final MainActivity activity;
    public long prevBackPressedTime;

    public BackPressPreventer(MainActivity activity) {
        // Starts disabled, so it handles no presses until setEnabled(true) is called.
        super(false);

        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        long now = System.currentTimeMillis();
        long t = now - prevBackPressedTime;
        // prevBackPressedTime starts at zero, so the first press always takes the toast branch.
        if (t < 2000L) {
            activity.finish();
        } else {
            prevBackPressedTime = now;
            Toast.makeText(activity, R.string.will_close_if_press_back_button_once_more, Toast.LENGTH_SHORT).show();
        }
    }
}
