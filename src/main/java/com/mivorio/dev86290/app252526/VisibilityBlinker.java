package com.mivorio.dev86290.app252526;

import android.view.View;

// Toggles the current time view on each run so that it blinks
final class VisibilityBlinker implements Runnable {
    final Podcast4523 podcast;

    VisibilityBlinker(Podcast4523 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Nothing toggles while the view is null.
        if (podcast.timeCurrentView != null) {
            // blinkVisible serves as the blink phase: each run shows or hides the view, then flips
            // it.
            if (podcast.blinkVisible) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
