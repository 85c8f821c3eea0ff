/*
 * Static helper that judges whether the active connection is fast, by its type and, on mobile, by
 * its subtype. The private constructor keeps it from being instantiated.
 */
package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * True on a connected wifi or ethernet network, or on a mobile one of 3G (HSPA) speed or more.
     */
    static boolean isFastConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Every connected type other than TYPE_MOBILE counts as fast.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            // Any other mobile subtype, UMTS and EDGE among them, counts as slow.
            default:
                return false;
        }
    }
}
