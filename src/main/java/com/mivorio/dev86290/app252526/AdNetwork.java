package com.mivorio.dev86290.app252526;

import android.view.View;

/**
 * One ad source in the fallback order; it turns to fallbackHandler when it has no ad.
 */
public abstract class AdNetwork {
    AdFallbackHandler fallbackHandler;
    boolean fallbackEnabled;

    /**
     * Id of the view this source shows its ads in.
     */
    abstract int getAdViewId();

    abstract void showAd(View adView);
}
