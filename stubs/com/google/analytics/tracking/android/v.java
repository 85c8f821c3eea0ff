// Stand-in for Google Analytics v3 (GAServiceManager, obfuscated as v): no registry serves the SDK.
// Only the members the app calls; it dispatches nothing.
package com.google.analytics.tracking.android;

public class v {
    private static final v instance = new v();
    int dispatchPeriod;

    public static v a() {
        return instance;
    }

    public void a(int seconds) {
        dispatchPeriod = seconds;
    }
}
