/*
 * When the dialog is cancelled, cancels any running track info load, resets its state, forgets the
 * task and removes dialog 3.
 */
package com.mivorio.dev86290.app252526;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Podcast4523 podcast;

    CancelTaskListener(Podcast4523 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task in progress, cancelling does nothing.
        if (podcast.trackInfoLoader != null) {
            podcast.trackInfoLoader.cancel(true);
            podcast.resetTrackInfoState();
            podcast.clearTrackInfoTask();
            podcast.removeDialog(3);
        }
    }
}
