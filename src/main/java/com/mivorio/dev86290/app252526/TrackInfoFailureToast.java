package com.mivorio.dev86290.app252526;

import android.widget.Toast;

// Removes the pending dialog and shows an error message
final class TrackInfoFailureToast implements Runnable {
    final Podcast4523 podcast;

    TrackInfoFailureToast(Podcast4523 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Only dialog 3 is dismissed; the track info fields and the task are left as they are.
        podcast.removeDialog(3);
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
