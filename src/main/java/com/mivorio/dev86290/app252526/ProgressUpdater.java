package com.mivorio.dev86290.app252526;

import android.text.format.DateUtils;

// Updates the seek bar and the current time from the player's position
final class ProgressUpdater implements Runnable {
    final Podcast4523 podcast;

    ProgressUpdater(Podcast4523 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int playingTime = podcast.audioService.getPosition();
                // A position of -1 shows 0:00, while the seek bar still receives the -1.
                if (playingTime != -1) {
                    podcast.seekBar.setProgress(playingTime);
                    podcast.setCurrentTime(TimeFormatter.format(playingTime));
                }
                else {
                    podcast.seekBar.setProgress(playingTime);
                    podcast.setCurrentTime("0:00");
                }

                // If we're playing, keep polling for updates
                if (podcast.audioService.isPlaying()) {
                    // Reposts progressUpdater every second while playing; polling stops once
                    // playback stops.
                    podcast.seekBar.postDelayed(podcast.progressUpdater, DateUtils.SECOND_IN_MILLIS);
                }
            }
        }
    }
}
