package com.mivorio.dev86290.app252526;

import android.view.View;

// Toggles the current time text on each run so that it blinks
final class EpisodeBlinkRunnable implements Runnable {
    final Podcast4523_Episode episode;

    EpisodeBlinkRunnable(Podcast4523_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Nothing toggles while the text view is null.
        if (episode.currentTimeText != null) {
            // blinkVisible serves as the blink phase: each run shows or hides the text, then flips
            // it.
            if (episode.blinkVisible) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            }
            else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
