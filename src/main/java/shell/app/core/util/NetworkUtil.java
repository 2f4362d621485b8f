package shell.app.core.util;

import android.net.ConnectivityManager;

/**
 * Holds the ConnectivityManager that MainActivity asks whether there is a network.
 */
public class NetworkUtil {
    public static NetworkUtil instance;
    /**
     * Both fields stay null until something assigns them.
     */
    public ConnectivityManager connectivityManager;
}
