/*
 * Ties each app permission to its Android manifest permission string, fixed at construction and
 * returned by getName.
 */
package app.util;

import android.Manifest;

/**
 * The runtime permissions the app asks for.
 */
public enum AppPermission {
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE);

    private final String name;

    AppPermission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
