/*
 * Turns the active network reported by ConnectivityManager into one of four app-level codes.
 */
package com.veltalio.doashot.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * These are the class's own codes, not ConnectivityManager's type constants.
     */
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * The kind of the active connection, or TYPE_NOT_CONNECTED when there is none.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network and one still connecting both count as not connected.
        if (activeNetwork == null || !activeNetwork.isConnected()) return TYPE_NOT_CONNECTED;
        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return TYPE_MOBILE;
            // Any other network type, such as ethernet, is reported as TYPE_OTHER.
            default:
                return TYPE_OTHER;
        }
    }
}
