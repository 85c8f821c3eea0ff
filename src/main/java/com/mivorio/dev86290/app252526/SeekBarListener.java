/*
 * Handles user drags of the episode seek bar. It seeks the audio service only when the service is
 * on this episode's track, and always shows the new time and stores it in the cache service under
 * the current url.
 */
package com.mivorio.dev86290.app252526;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast4523_Episode episode;

    SeekBarListener(Podcast4523_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { // Unused
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { // Unused
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code has fromUser false and is ignored, so polling updates never turn
        // into seeks.
        if (fromUser && episode.audioService != null) {
            // Only seek the service when it is playing this episode's track
            boolean thisPlaylist = episode.playlist != null &&
                    episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            boolean thisTrack = false;
            if (thisPlaylist) {
                thisTrack = episode.audioService.getTrackIndex() == episode.trackIndex;
            }
            if (thisTrack) {
                episode.audioService.seekTo(progress);
            }
            // Runs for other tracks too, so dragging while another track plays changes only the
            // shown and saved position.
            episode.setCurrentTime(TimeFormatter.format(progress));
            if (episode.audioCacheService != null) {
                episode.audioCacheService.putInt(episode.getCurrentUrl(), progress);
            }
        }
    }
}
