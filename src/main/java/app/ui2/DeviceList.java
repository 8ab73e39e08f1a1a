/*
 * Collects the device ids that the PIN recovery and access checks compare, only the Android id
 * here. It also wraps the phone-state permission check and request through PermissionHelper.
 */
package app.ui2;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import app.util.AppPermission;

/**
 * The ids of this device that the security checks compare: the Android id.
 */
public class DeviceList {
    private final Context context;

    public DeviceList(Context context) {
        this.context = context;
    }

    /** Reading the phone state needs a permission only before Android 10. */
    public boolean needsPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public boolean isGranted(PermissionHelper helper) {
        return helper.hasPermission(AppPermission.READ_PHONE_STATE);
    }

    public void requestPermission(PermissionHelper helper) {
        // Request code 200 is the code that the activity's onRequestPermissionsResult receives for
        // this request.
        helper.requestPermission(AppPermission.READ_PHONE_STATE, 200);
    }

    public List<String> getIds() {
        List<String> ids = new ArrayList<>();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty id is left out, which gives an empty list and makes hasDeviceId false.
        if (androidId != null && !androidId.isEmpty()) {
            ids.add(androidId);
        }
        return ids;
    }

    public boolean hasDeviceId() {
        return !getIds().isEmpty();
    }
}
