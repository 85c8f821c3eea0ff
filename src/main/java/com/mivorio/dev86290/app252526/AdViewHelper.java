package com.mivorio.dev86290.app252526;

import android.view.View;

final class AdViewHelper {
    private AdViewHelper() {
    }

    /**
     * The view with this id inside adParentView, or null if it holds none.
     */
    static View findAdView(View adParentView, int adViewId) {
        return adParentView.findViewById(adViewId);
    }
}
