/*
 * Holds the one AnalyticsTracker instance, which is created when this class is first loaded.
 */
package com.mivorio.dev86290.app252526;

final class AnalyticsTrackerHolder {
    public static final AnalyticsTracker instance = new AnalyticsTracker();
}
