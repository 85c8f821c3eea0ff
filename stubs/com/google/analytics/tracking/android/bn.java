// Stand-in for Google Analytics v3 (Tracker, obfuscated as bn): no registry serves the SDK.
// Only the members the app calls; it sends nothing.
package com.google.analytics.tracking.android;

public class bn {
    public void a(boolean flag) {
    }

    public void b(String appVersion) {
    }

    public void c(String screenName) {
    }

    public void a(String category, String action, String label, Long value) {
    }
}
