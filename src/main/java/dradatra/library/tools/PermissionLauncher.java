/*
 * Returns an activity result launcher for the given string id.
 */
package dradatra.library.tools;

import androidx.activity.result.ActivityResultLauncher;

public interface PermissionLauncher {
    ActivityResultLauncher getPermissionLauncher(int stringId);
}
