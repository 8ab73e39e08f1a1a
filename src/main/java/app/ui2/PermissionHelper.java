/*
 * Wraps ContextCompat and ActivityCompat so callers check or request an AppPermission, by its
 * platform name, for one activity.
 */
package app.ui2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppPermission;

/**
 * Checks and requests runtime permissions for an activity.
 */
public class PermissionHelper {
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermission(AppPermission permission) {
        // True only when the permission is granted now; a denied or never-asked permission both
        // give false.
        return ContextCompat.checkSelfPermission(activity, permission.getName()) == PackageManager.PERMISSION_GRANTED;
    }

    /** The answer reaches the activity's onRequestPermissionsResult with requestCode. */
    public void requestPermission(AppPermission permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[] {permission.getName()}, requestCode);
    }
}
