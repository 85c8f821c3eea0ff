// Stand-in for Google Analytics v3 (GoogleAnalytics.AppOptOutCallback, obfuscated as as): no
// registry serves the SDK.
package com.google.analytics.tracking.android;

public interface as {
    void a(boolean optOut);
}
