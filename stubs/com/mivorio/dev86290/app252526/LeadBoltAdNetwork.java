// Stand-in for the LeadBolt ad network SDK: ads are not rebuilt, so it has no ad view and shows
// nothing.
package com.mivorio.dev86290.app252526;

import android.view.View;

final class LeadBoltAdNetwork extends AdNetwork {
    @Override
    int getAdViewId() {
        return View.NO_ID;
    }

    @Override
    void showAd(View adView) {
    }
}
