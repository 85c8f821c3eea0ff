// Stand-in for Google Analytics v3 (GoogleAnalytics, obfuscated as ap): no registry serves the SDK.
// Only the members the app calls; it keeps the opt-out flag and sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ap {
    private static ap instance;
    private boolean optOut;

    public static synchronized ap a(Context context) {
        if (instance == null) {
            instance = new ap();
        }
        return instance;
    }

    public bn a(String trackingId) {
        return new bn();
    }

    // Reports the saved opt-out flag to the callback.
    public void a(as callback) {
        callback.a(optOut);
    }

    public void b(boolean optOut) {
        this.optOut = optOut;
    }
}
