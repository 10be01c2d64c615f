/*
 * Asks the system connectivity service whether a network is usable right now, reaching it through
 * the App instance so callers need no Context.
 */
package com.brinedor.weather.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    /**
     * True when the app's active network is connected.
     */
    public static boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable.
        return info != null && info.isConnected();
    }
}
