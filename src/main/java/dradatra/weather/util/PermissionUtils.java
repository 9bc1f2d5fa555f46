/*
 * Checks runtime permissions and, when any are missing, shows a guide dialog before involving the
 * system. Each public checkAndRequest method pairs a permission set with a request code and
 * explanation text, and returns true only if everything is already granted. Otherwise its dialog
 * button either starts the system request or opens the app's settings page. The activity must
 * forward its permission results to onRequestPermissionsResult, which calls the listener when all
 * are granted and otherwise stores, in default shared preferences keyed by permission name, which
 * permissions were denied permanently. isNeverAskAgain reads those flags on the next check to
 * choose the settings dialog.
 */
package dradatra.weather.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.data.constant.RequestCode;

public class PermissionUtils {

    private static final String TAG = PermissionUtils.class.getSimpleName();

    private PermissionUtils() {
        throw new AssertionError();
    }

    public static boolean checkAndRequestSatellitePermission(final Activity activity) {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        // Request codes 0 to 4 tell the callbacks apart in onRequestPermissionsResult and reach
        // the listener unchanged, so each method keeps its own value.
        final int requestCode = 0;

        int messageResourceId = R.string.dialog_message_need_permission_satellite;

        return checkAndRequestPermission(activity, requestCode, permissions, messageResourceId);
    }

    public static boolean checkAndRequestFavoriteBackupPermission(final Activity activity) {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        final int requestCode = 1;

        int messageResourceId = R.string.dialog_message_need_permission_favorite_backup;

        return checkAndRequestPermission(activity, requestCode, permissions, messageResourceId);
    }

    public static boolean checkAndRequestFavoriteRestorePermission(final Activity activity) {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        final int requestCode = 2;

        int messageResourceId = R.string.dialog_message_need_permission_favorite_restore;

        return checkAndRequestPermission(activity, requestCode, permissions, messageResourceId);
    }

    public static boolean checkAndRequestCurrentLocationPermission(Activity activity) {
        String[] permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        final int requestCode = 3;

        int messageResourceId = R.string.dialog_message_need_permission_current_location;

        return checkAndRequestPermission(activity, requestCode, permissions, messageResourceId);
    }

    public static boolean checkAndRequestCustomIconPermission(Activity activity) {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        int requestCode = 4;

        int messageResourceId = R.string.dialog_message_need_permission_custom_icon;

        return checkAndRequestPermission(activity, requestCode, permissions, messageResourceId);
    }

    /**
     * There are three outcomes. If granted, it returns true with no UI. If a permanent denial was
     * recorded, it returns false and offers the settings screen. Otherwise it returns false and
     * shows the explanation, whose button triggers the system request. On false the caller has to
     * wait for the listener passed to onRequestPermissionsResult instead of proceeding.
     */
    private static boolean checkAndRequestPermission(final Activity activity, @RequestCode.Permission final int requestCode, final String[] permissions, @StringRes int messageResourceId) {
        boolean isGranted;

        if (isGranted(activity, permissions)) {
            wLog.d(TAG, "checkAndRequestPermission() - Granted permission.");
            isGranted = true;
        } else if (isNeverAskAgain(activity, permissions)) {
            wLog.w(TAG, "checkAndRequestPermission() - Denied with never ask again.");
            isGranted = false;

            // The system dialog will not show again, so guide the user to the app settings screen
            int titleResourceId = R.string.dialog_title_no_permission;
            int messageResourceId2 = R.string.dialog_message_no_permission;
            int buttonResourceId = R.string.move;
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // NEW_TASK starts the settings screen as its own task, and the package URI
                    // opens this app's detail page, where the user can grant the permission by
                    // hand.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + activity.getApplicationContext().getPackageName()));
                    activity.startActivity(intent);
                }
            };

            showGuideDialog(activity, titleResourceId, messageResourceId2, buttonResourceId, listener);
        } else {
            wLog.w(TAG, "checkAndRequestPermission() - Just denied.");
            isGranted = false;
            int titleResourceId = R.string.dialog_title_need_permission;
            int buttonResourceId = R.string.next;
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The result arrives later in the activity's permission callback, which must
                    // hand it to onRequestPermissionsResult here.
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
            };

            showGuideDialog(activity, titleResourceId, messageResourceId, buttonResourceId, listener);
        }

        return isGranted;
    }

    /**
     * Only a positive button is set, so closing the dialog any other way runs no listener and
     * makes no request.
     */
    private static void showGuideDialog(Activity activity, @StringRes int titleResourceId, @StringRes int messageResourceId, @StringRes int buttonResourceId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleResourceId);
        builder.setMessage(messageResourceId);
        builder.setPositiveButton(buttonResourceId, listener);
        builder.show();
    }

    public static boolean isGranted(Context context, String permission) {
        return isGranted(context, new String[]{permission});
    }

    /**
     * Stops at the first permission that is not granted, so true needs every listed permission
     * granted; an empty array yields true.
     */
    private static boolean isGranted(Context context, String[] permissions) {
        boolean isGranted = true;

        for (String permission : permissions) {
            boolean denied = PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, permission);
            wLog.d(TAG, "isGranted() - " + permission + ", denied: " + denied);
            if (denied) {
                isGranted = false;
                break;
            }
        }

        wLog.d(TAG, "isGranted() - " + isGranted);

        return isGranted;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, OnGrantPermissionListener listener) {
        wLog.d(TAG, "onRequestPermissionsResult() - " + requestCode + ", " + activity);

        // An empty permissions array, which the system delivers when the request is interrupted,
        // is ignored entirely and the listener is not called.
        int permissionLength = permissions.length;
        if (0 < permissionLength) {

            boolean everyPermissionGranted = true;

            for (int grantResult : grantResults) {
                if (PackageManager.PERMISSION_GRANTED != grantResult) {
                    everyPermissionGranted = false;
                    break;
                }
            }

            if (everyPermissionGranted) {
                wLog.d(TAG, "onRequestPermissionsResult() - Granted every permission.");
                listener.onGrant(requestCode);
            } else {
                // After a denial, a permission that neither shows a rationale nor is granted is
                // taken as permanently denied and its flag is stored; a plain denial leaves the
                // flag unchanged. The listener is not called in either case.
                for (String permission : permissions) {
                    boolean shouldShowRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(permission);
                    if (!shouldShowRequestPermissionRationale && !isGranted(activity, permission)) {
                        wLog.w(TAG, "onRequestPermissionsResult() - " + permission + " has denied with never ask again.");
                        setNeverAskAgain(activity, permission, true);
                    } else {
                        wLog.w(TAG, "onRequestPermissionsResult() - " + permission + " has just denied.");
                    }
                }
            }
        }
    }

    public interface OnGrantPermissionListener {
        void onGrant(@RequestCode.Permission int requestCode);
    }

    /**
     * commit writes synchronously, so the flag is saved before the next check reads it.
     */
    private static void setNeverAskAgain(Context context, String permission, boolean neverAskAgain) {
        wLog.d(TAG, "setNeverAskAgain() - " + permission + ", neverAskAgain: " + neverAskAgain);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(permission, neverAskAgain);
        editor.commit();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isNeverAskAgain(Activity activity, String[] permissions) {
        boolean neverAskAgain = false;

        for (String permission : permissions) {
            boolean shouldShowRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(permission);
            wLog.d(TAG, "isNeverAskAgain() - " + permission + ", shouldShowRequestPermissionRationale: " + shouldShowRequestPermissionRationale);
            if (shouldShowRequestPermissionRationale) {
                setNeverAskAgain(activity, permission, false);
            } else {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                boolean savedValue = preferences.getBoolean(permission, false);
                wLog.d(TAG, "isNeverAskAgain() - " + permission + ", savedValue: " + savedValue);
                if (savedValue) {
                    neverAskAgain = true;
                    break;
                }
            }
        }

        wLog.d(TAG, "isNeverAskAgain() - neverAskAgain: " + neverAskAgain);

        return neverAskAgain;
    }
}
