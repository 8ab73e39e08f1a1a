/*
 * Answers whether the active network is Wi-Fi and whether the platform uses scoped storage, and
 * gives the folder where an app id's exported files go.
 */
package app.ui2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Network state and storage locations.
 */
public class NetworkUtils {
    private final Context context;

    public NetworkUtils(Context context) {
        this.context = context;
    }

    /** From Android 10 on, apps write shared files through scoped storage. */
    public static boolean usesScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, or no capabilities for the active network, counts as not
        // connected to Wi-Fi.
        NetworkCapabilities capabilities = manager != null ? manager.getNetworkCapabilities(manager.getActiveNetwork()) : null;
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** The app's folder for exported files. */
    public String getExportFolder(String appId) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (base == null) {
            // getExternalFilesDir gives null when shared storage is unavailable, so internal app
            // storage is used instead; the folder is only named here, not created.
            base = context.getFilesDir();
        }
        return new File(base, appId).getAbsolutePath();
    }
}
