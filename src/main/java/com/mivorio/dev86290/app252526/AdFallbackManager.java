/*
 * Picks the next ad source to show after an ad fails. It keeps a static cursor (fallbackIndex) and
 * lazily created source instances, both shared by every instance. resetFallback puts the cursor
 * back to zero. Each showNextFallback call moves the cursor one step and scans forward from there
 * to MAX_NETWORKS for a slot index that matches a source. A chosen source is linked back to this
 * handler and shown in the view it names under the given parent.
 */
package com.mivorio.dev86290.app252526;

import android.view.View;

public final class AdFallbackManager implements AdFallbackHandler {
    private static final boolean ENABLED = false;
    private static final boolean DEBUG = false;
    /**
     * Slot positions of the sources in the fallback order. The scan starts at the cursor plus one,
     * so with the cursor at zero or above it only tests values from 1 upward, and slots of -1 or 0
     * are never matched.
     */
    private static int INDEX_SOURCE_C = -1;
    private static int INDEX_SOURCE_D = -1;
    private static int INDEX_SOURCE_E = -1;
    private static int INDEX_SOURCE_F = 0;
    private static int INDEX_SOURCE_G = -1;
    private static int INDEX_SOURCE_H = -1;
    private static int INDEX_LEADBOLT_SOURCE = -1;
    private static int INDEX_SOURCE_J = -1;
    private static int INDEX_SOURCE_K = -1;
    private static int INDEX_SOURCE_L = -1;
    private static int INDEX_SOURCE_M = -1;
    private static int INDEX_SOURCE_N = -1;
    private static int INDEX_SOURCE_O = -1;
    private static int INDEX_SOURCE_P = -1;
    private static boolean fallbackActive = false;

    private static FirstAdNetwork sourceA;
    private static SecondAdNetwork sourceB;
    private static ThirdAdNetwork sourceC;
    private static LeadBoltAdNetwork leadBoltSource;
    private static FifthAdNetwork sourceE;
    private static SixthAdNetwork sourceF;
    private static SeventhAdNetwork sourceG;
    /**
     * Static cursor into the fallback order. It starts at 0 and returns to 0 on each
     * resetFallback.
     */
    private static int fallbackIndex;
    private static final int MAX_NETWORKS = 7;

    static void checkSourcesA() {
        if (sourceA != null) {}
        if (sourceB != null) {}
        if (sourceC != null) {}
        if (leadBoltSource != null) {}
        if (sourceE != null) {}
        if (sourceF != null) {}
        if (sourceG != null) {}
    }

    static void checkSourcesB() {
        if (sourceA != null) {}
        if (sourceB != null) {}
        if (sourceC != null) {}
        if (leadBoltSource != null) {}
        if (sourceE != null) {}
        if (sourceF != null) {}
        if (sourceG != null) {}
    }

    static void checkSourcesC() {
        if (sourceA != null) {}
        if (sourceB != null) {}
        if (sourceC != null) {}
        if (leadBoltSource != null) {}
        if (sourceE != null) {}
        if (sourceF != null) {}
        if (sourceG != null) {}
    }

    @Override
    public final void resetFallback() {
        fallbackIndex = 0;
    }

    @Override
    public final void showNextFallback(View adParentView) {
        // A null parent returns at once and leaves the cursor where it was.
        if (adParentView != null) {
            // Advance the fallback index and search from there for the next available source.
            int i = fallbackIndex + 1;
            // The cursor moves by exactly one per call, not to the slot that was found. For
            // example, two calls after a reset start their scans at slots 1 and 2.
            fallbackIndex = i;
            AdNetwork nextAdSource = null;
            // Inclusive upper bound: after a reset, the first call tests slots 1 through 7.
            for (; i <= MAX_NETWORKS; i++) {
                // A match needs both ENABLED and an equal slot index.
                if (ENABLED && INDEX_LEADBOLT_SOURCE == i) {
                    if (null == leadBoltSource) {
                        // The source is created on first use and kept in a static field, so later
                        // calls reuse the same instance.
                        leadBoltSource = new LeadBoltAdNetwork();
                    }
                    nextAdSource = leadBoltSource;
                    break;
                }
            }

            if (nextAdSource != null) {
                // Initialize this source's state before using it
                nextAdSource.fallbackHandler = this;
                nextAdSource.fallbackEnabled = true;
                // The source supplies its own view id. If the parent holds no such view, nothing
                // is shown, but the source keeps its handler link and the cursor stays advanced.
                final View adContentView = AdViewHelper.findAdView(adParentView,
                        nextAdSource.getAdViewId());
                if (adContentView != null) {
                    nextAdSource.showAd(adContentView);
                }
            }
        }
    }
}
