/*
 * Clears the podcast's showingTrackInfo flag when the dialog is cancelled, so dismissing it
 * without a button ends the track info state too.
 */
package com.mivorio.dev86290.app252526;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Podcast4523 podcast;

    DialogCancelListener(Podcast4523 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
