/*
 * Clears showingTrackInfo on any button of the dialog; which button was pressed is ignored.
 */
package com.mivorio.dev86290.app252526;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Podcast4523 podcast;

    DialogClickListener(Podcast4523 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
