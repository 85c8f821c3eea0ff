package com.mivorio.dev86290.app252526;

import android.content.Context;

/**
 * The screens' calls into the one AnalyticsTracker; all of them do nothing while it is off.
 */
public final class Analytics {
    private Analytics() {
    }

    public static void init(Context context) {
        AnalyticsTracker.getInstance().initialize(context);
    }

    public static void trackEvent(String category, String action, String label) {
        AnalyticsTracker.getInstance().trackEvent(category, action, label, null);
    }

    public static void activityStart(Context context, String screenName) {
        AnalyticsTracker.getInstance().trackScreen(screenName);
    }

    /**
     * Nothing to end: hits go out with the dispatch every 300 seconds.
     */
    public static void activityStop(Context context) {
    }

    public static void setTrackingEnabled(Context context, boolean enabled) {
        AnalyticsTracker.getInstance().setOptOut(!enabled);
    }
}
