/*
 * Static toast helpers. The String and resource-id overloads both build a short or long toast and
 * hand it to one private method, which recenters it with the R.dimen.toast_y_offset pixel offset
 * when sToastAlignCenter is set, then shows it.
 */
package dradatra.library.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import dradatra.library.R;

public class BaseCommonUtils {
    protected static boolean sToastAlignCenter = false;

    protected BaseCommonUtils() {
        // Throwing here blocks direct instantiation. A subclass constructor must call this one, so
        // instantiating a subclass would throw too.
        throw new AssertionError();
    }

    @SuppressLint("ShowToast")
    public static void toast(Context context, String message, boolean longToast) {
        toast(context, Toast.makeText(context, message, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
    }

    @SuppressLint("ShowToast")
    public static void toast(Context context, int message, boolean longToast) {
        toast(context, Toast.makeText(context, message, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
    }

    private static void toast(Context context, Toast toast) {
        if (sToastAlignCenter) {
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0,
                    context.getResources().getDimensionPixelSize(R.dimen.toast_y_offset));
        }
        toast.show();
    }
}
