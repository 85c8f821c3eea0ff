package com.mivorio.dev86290.app252526;

import android.content.Context;

/**
 * Wraps a Google Analytics Tracker to track key usage events for this application.
 */
public final class AnalyticsTracker {
    /**
     * Gates both setup and reporting; while false, initialize creates no tracker and the track
     * methods do nothing.
     */
    private static boolean enabled = false;
    /**
     * Holds the application context rather than the caller's, so this singleton keeps no activity
     * alive; the opt-out listener reads it.
     */
    Context appContext;
    private com.google.analytics.tracking.android.ap analytics;
    private com.google.analytics.tracking.android.bn tracker;

    AnalyticsTracker() {
        // package-private for AnalyticsTrackerHolder; callers use getInstance()
    }

    /**
     * The JVM creates the instance when the holder class is first loaded, which happens on the
     * first call here.
     */
    public static AnalyticsTracker getInstance() {
        return AnalyticsTrackerHolder.instance;
    }

    public final void initialize(Context context) {
        // Read before appContext is assigned below, so the handler setup happens only on the first
        // call that leaves a tracker.
        final boolean needsInit = (appContext == null);
        if (context != null && enabled) {
            appContext = context.getApplicationContext();
            analytics = com.google.analytics.tracking.android.ap.a(context);
            tracker = analytics.a("UA-XXXXXXXX-X");
            tracker.a(true);
            tracker.b("3.2.9");
        }

        // Only want auto uncaught exception listener set up once
        if (needsInit && tracker != null) {
            // Set up tracker to automatically report uncaught exceptions to Google Analytics.
            setListener(new AnalyticsOptOutListener(this));
            com.google.analytics.tracking.android.v.a().a(300);
            // The previous default handler is passed in, so running this block twice would wrap
            // the handler twice.
            Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.s(tracker,
                    com.google.analytics.tracking.android.v.a(),
                    Thread.getDefaultUncaughtExceptionHandler(), appContext));
        }
    }

    /**
     * Has no effect until initialize has created analytics.
     */
    public final void setListener(com.google.analytics.tracking.android.as listener) {
        if (analytics != null) {
            analytics.a(listener);
        }
    }

    public final void trackScreen(String screenName) {
        if (tracker != null && enabled) {
            tracker.c(screenName);
        }
    }

    public final void trackEvent(String category, String action, String label, Long value) {
        if (tracker != null && enabled) {
            // Only a null label is replaced, with the package name; an empty label is sent as is.
            if (label == null) {
                label = "com.mivorio.dev86290.app252526";
            }
            tracker.a(category, action, label, value);
        }
    }

    /**
     * Ignored until initialize has created analytics.
     */
    public final void setOptOut(boolean optOut) {
        if (analytics != null) {
            analytics.b(optOut);
        }
    }

    /**
     * Tracks an event with empty category, action and label and a value of zero.
     */
    public final void trackEmptyEvent() {
        trackEvent("", "", "", 0L);
    }
}
