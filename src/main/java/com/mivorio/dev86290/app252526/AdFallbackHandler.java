package com.mivorio.dev86290.app252526;

import android.view.View;

/**
 * Picks the next ad network to show when one fails.
 */
public interface AdFallbackHandler {
    void resetFallback();

    void showNextFallback(View adParentView);
}
