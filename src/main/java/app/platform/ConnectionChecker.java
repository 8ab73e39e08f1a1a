/*
 * Answers whether the active network claims internet capability, as a static check that needs only
 * a Context.
 */
package app.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * Tells whether the device has an internet connection.
 */
public final class ConnectionChecker {
    /**
     * Callback shape for passing a check's result on to a caller.
     */
    public interface Listener {
        void onResult(boolean hasNetwork);
    }

    private ConnectionChecker() {
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the capabilities stay null, and null capabilities count as
        // offline.
        NetworkCapabilities capabilities = manager != null ? manager.getNetworkCapabilities(manager.getActiveNetwork()) : null;
        // The internet capability only means the network claims access; it does not test that any
        // server is reachable.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
