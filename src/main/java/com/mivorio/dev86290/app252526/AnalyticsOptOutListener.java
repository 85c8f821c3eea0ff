/*
 * Passes the analytics library's boolean callback to Analytics.setTrackingEnabled in inverted
 * form, using the tracker's application context.
 */
package com.mivorio.dev86290.app252526;

final class AnalyticsOptOutListener implements com.google.analytics.tracking.android.as {
    final AnalyticsTracker owner;

    AnalyticsOptOutListener(AnalyticsTracker owner) {
        this.owner = owner;
    }

    @Override
    public final void a(boolean disabled) {
        Analytics.setTrackingEnabled(owner.appContext, !disabled);
    }
}
