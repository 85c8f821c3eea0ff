package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Network and external storage checks. AudioCacheService hands it the application context when
 * it is created; the network checks are made only after that.
 */
final class NetworkChecker {
    static Context context;

    private NetworkChecker() {
    }

    /** The active network is connected. */
    static boolean isOnline() {
        final NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** There is an active network that can be connected. */
    static boolean isAvailable() {
        final NetworkInfo info = activeNetwork();
        return info != null && info.isAvailable();
    }

    /** External storage is mounted for writing. */
    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static NetworkInfo activeNetwork() {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
