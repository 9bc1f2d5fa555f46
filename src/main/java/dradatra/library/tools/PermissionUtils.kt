/*
 * Runtime permission helper: checkAndRequest returns 0 if every permission is granted. Otherwise
 * it shows a dialog that either guides the user to request again (returns 1) or sends them to the
 * app's settings page (returns 2). The guide dialog's button hands the permission array to a
 * PermissionLauncher on the parent fragment or activity. The caller feeds the launcher's result
 * map into isRequestGranted, which records "never ask again" flags in default SharedPreferences
 * keyed by permission name. isNeverAskAgain reads those flags, so that outcome is only reached
 * after isRequestGranted has stored a flag.
 */
package dradatra.library.tools

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import android.preference.PreferenceManager
import dradatra.weather.R

object PermissionUtils {
    private val log = Log(PermissionUtils::class.java.simpleName)

    /**
     * Bundle keys for GuideDialogFragment's arguments: the permission array and the message string
     * resource id.
     */
    private const val KEY_PERMISSIONS = "KEY_PERMISSIONS"
    private const val KEY_MESSAGE = "KEY_MESSAGE"

    /**
     * Stops at the first permission that is not granted; with no permissions passed, the loop
     * never runs and the result is true.
     */
    fun isGranted(context: Context, vararg permissions: String): Boolean {
        var result = true

        for(permission in permissions) {
            val granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            log.d { "isGranted() - $permission, isDenied: ${!granted}" }

            if (!granted) {
                result = false
                break
            }
        }

        log.d { "isGranted() - $result" }
        return result
    }

    /**
     * The key is the raw permission string. apply() commits in memory at once and writes to disk
     * in the background.
     */
    private fun setNeverAskAgain(context: Context, permission: String, neverAskAgain: Boolean) {
        log.d { "setNeverAskAgain() - $permission, neverAskAgain: $neverAskAgain" }
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preference.edit()
        editor.putBoolean(permission, neverAskAgain)
        editor.apply()
    }

    /**
     * Explains why a permission is needed, then launches the request through whichever host
     * implements PermissionLauncher.
     */
    class GuideDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val activity = requireActivity()
            val bundle = requireArguments()
            // A resource id, not text; getInt gives 0 when the key is absent.
            val message = bundle.getInt(KEY_MESSAGE)

            // The dialog has only a positive button, so making it non-cancelable forces the user
            // through the request.
            isCancelable = false

            val dialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.grant_permission)
                    .setMessage(message)
                    .setPositiveButton(R.string.next) { _, _ ->
                        val permissions = bundle.getStringArray(KEY_PERMISSIONS)
                        permissions?.let {
                            // The parent fragment is checked first, so a dialog shown through a
                            // fragment's childFragmentManager uses that fragment's launcher. With
                            // no PermissionLauncher host, pressing the button does nothing.
                            val fragment = parentFragment
                            if (fragment is PermissionLauncher) {
                                fragment.getPermissionLauncher(message).launch(it)
                            } else {
                                if (activity is PermissionLauncher) {
                                    activity.getPermissionLauncher(message).launch(it)
                                }
                            }
                        }
                    }
                    .create()
            return dialog
        }

        companion object {
            private val TAG = GuideDialogFragment::class.java.simpleName
            /**
             * If a dialog with this tag already exists, it is reused as is, so its original
             * permissions and message are kept, not the ones passed here.
             */
            fun show(fm: FragmentManager, permissions: Array<String>, message: Int) {
                val tag = TAG
                var dialog = fm.findFragmentByTag(tag) as? DialogFragment

                if (dialog == null) {
                    dialog = GuideDialogFragment()
                    dialog.arguments = bundleOf(
                        KEY_PERMISSIONS to permissions,
                        KEY_MESSAGE to message
                    )
                }

                // The isAdded check keeps an already attached dialog from being shown a second
                // time.
                if (!dialog.isAdded) dialog.show(fm, tag)
            }
        }
    }

    /**
     * Shown when the system will no longer prompt, so the user must grant the permission from the
     * app's system settings screen.
     */
    class LaunchAppInfoDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val activity = requireActivity()

            isCancelable = false

            val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.does_not_have_permission)
                .setMessage(R.string.allow_app_permission_in_the_application_info)
                .setPositiveButton(R.string.move) { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // NEW_TASK lets the settings screen start as its own task, and CLEAR_TOP
                        // reuses an existing instance.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        // The "package:" URI selects this app's own details page.
                        data = Uri.parse("package:${activity.applicationContext.packageName}")
                    }
                    activity.startActivity(intent)
                }
                .create()
            return dialog
        }

        companion object {
            private val TAG = LaunchAppInfoDialogFragment::class.java.simpleName
            fun show(fm: FragmentManager) {
                val tag = TAG
                var dialog = fm.findFragmentByTag(tag) as? DialogFragment

                if (dialog == null) {
                    dialog = LaunchAppInfoDialogFragment()
                }

                if (!dialog.isAdded) dialog.show(fm, tag)
            }
        }
    }

    /**
     * Using supportFragmentManager leaves the guide dialog without a parent fragment, so the
     * activity must be the PermissionLauncher.
     */
    fun checkAndRequest(activity: FragmentActivity, permissions: Array<String>, message: Int, showAppInfoDialog: Boolean = true): Int {
        return checkAndRequest(
            activity,
            activity.supportFragmentManager,
            permissions,
            message,
            showAppInfoDialog
        )
    }

    /**
     * Using childFragmentManager makes this fragment the guide dialog's parentFragment, so its
     * launcher takes priority.
     */
    fun checkAndRequest(fragment: Fragment, permissions: Array<String>, message: Int, showAppInfoDialog: Boolean = true): Int {
        return checkAndRequest(
            fragment.requireActivity(),
            fragment.childFragmentManager,
            permissions,
            message,
            showAppInfoDialog
        )
    }

    // 그 외를 포함하고 싶으면 확장함수를 이용해서 액티비티나 프래그먼트로...
    // Returns 0 when granted, 1 when just denied, 2 when denied with never ask again.
    private fun checkAndRequest(activity: Activity, manager: FragmentManager, permissions: Array<String>, message: Int, showAppInfoDialog: Boolean): Int {
        // For example, a denied permission whose stored flag is true gives 2; a denied permission
        // with no stored flag gives 1.
        val result: Int

        if (isGranted(activity, *permissions)) {
            log.d { "checkAndRequest() - Granted permission." }
            result = 0
        } else {
            if (isNeverAskAgain(activity, permissions)) {
                log.w { "checkAndRequest() - Denied with never ask again." }
                // With showAppInfoDialog false, 2 is still returned, but nothing is shown.
                if (showAppInfoDialog)
                    LaunchAppInfoDialogFragment.show(manager)
                result = 2
            } else {
                log.w { "checkAndRequest() - Just denied." }
                GuideDialogFragment.show(manager, permissions, message)
                result = 1
            }
        }

        return result
    }

    /**
     * A true rationale means the system will still show its prompt, so any stored flag is cleared.
     * A false rationale happens both before the first request and after permanent denial, so the
     * stored flag decides which. The loop stops at the first flagged permission, so flags of later
     * permissions are neither read nor cleared.
     */
    private fun isNeverAskAgain(activity: Activity, permissions: Array<String>): Boolean {
        var result = false

        for(permission in permissions) {
            val isDenied = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
            log.d { "isNeverAskAgain() - $permission, shouldShowRequestPermissionRationale: $isDenied" }

            if (isDenied) {
                setNeverAskAgain(activity, permission, false)
            } else {
                val preference = PreferenceManager.getDefaultSharedPreferences(activity)
                val permissionIsNeverAskAgain = preference.getBoolean(permission, false)
                log.d { "isNeverAskAgain() - $permission, savedValue: $permissionIsNeverAskAgain" }

                if (permissionIsNeverAskAgain) {
                    result = true
                    break
                }
            }
        }

        log.d { "isNeverAskAgain() - neverAskAgain: $result" }
        return result
    }

    /**
     * Returns true only when the map is non-empty and every value is true. On the first denial,
     * every denied key in the map whose rationale is false gets stored as never ask again, and false is
     * returned.
     */
    fun isRequestGranted(activity: Activity, grantResults: Map<String, Boolean>): Boolean {
        // An empty map falls through and returns false.
        var result = false

        if (grantResults.isNotEmpty()) {
            for (grantResult in grantResults) {
                val value = grantResult.value
                // On the first denied entry, every denied entry is examined before returning. For
                // example, with {CAMERA: true, LOCATION: false}, CAMERA is skipped, and LOCATION
                // is flagged if its rationale is false.
                if (!value) {
                    for (grantResult2 in grantResults) {
                        if (grantResult2.value) continue
                        val key = grantResult2.key
                        val isDenied = ActivityCompat.shouldShowRequestPermissionRationale(
                            activity,
                            key
                        )
                        // Right after a denial, a false rationale means the user chose not to be
                        // asked again. That flag later routes checkAndRequest to the settings
                        // dialog.
                        if (!isDenied) {
                            log.w { "isRequestGranted() - $key has denied with never ask again." }
                            setNeverAskAgain(activity, key, true)
                        } else {
                            log.w { "isRequestGranted() - $key has just denied." }
                        }
                    }

                    return false
                }
            }

            log.d { "isRequestGranted() - Granted every permission." }
            result = true
        }

        return result
    }
}
