/*
 * Syncs the episode seek bar and time text with the service's position. It runs on the seek bar
 * and reposts itself through episode.progressUpdater while playback continues. It acts only when
 * the service is playing or paused, and updates the display only when the service is on this
 * episode's playlist and track.
 */
package com.mivorio.dev86290.app252526;

import android.text.format.DateUtils;

// Updates the seek bar and the current time from the player's position
final class EpisodeProgressRunnable implements Runnable {
    final Podcast4523_Episode episode;

    EpisodeProgressRunnable(Podcast4523_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // No seek bar means nothing is updated or posted, so the loop ends.
        if (episode.seekBar != null) {
            if (episode.audioService != null) {
                // A stopped or idle service gets no update and no repost.
                if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
                    boolean thisPlaylist = episode.playlist != null &&
                            episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                    boolean thisTrack = false;
                    if (thisPlaylist) {
                        thisTrack = episode.audioService.getTrackIndex() == episode.trackIndex;
                    }
                    // thisTrack only gates the display; the repost below depends only on
                    // isPlaying, so polling continues while another track plays.
                    if (thisTrack) {
                        int playingTime = episode.audioService.getPosition();
                        // A position of 0 or below resets the bar to 0 and shows 0:00 instead of
                        // formatting it.
                        if (playingTime > 0) {
                            episode.seekBar.setProgress(playingTime);
                            episode.setCurrentTime(TimeFormatter.format(playingTime));
                        }
                        else {
                            episode.seekBar.setProgress(0);
                            episode.setCurrentTime("0:00");
                        }
                    }

                    // If we're playing, keep polling for updates
                    if (episode.audioService.isPlaying()) {
                        // Reposts every second only while playing, so a paused track updates
                        // once.
                        episode.seekBar.postDelayed(episode.progressUpdater, DateUtils.SECOND_IN_MILLIS);
                    }
                }
            }
        }
    }
}
