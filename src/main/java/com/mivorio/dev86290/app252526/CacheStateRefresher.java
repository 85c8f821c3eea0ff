/*
 * Updates the episode screen's status and is meant to be posted as a Runnable. The audio service's
 * playing or paused state wins; otherwise the cache service's state for the current url is shown.
 * The download menu is refreshed in every case.
 */
package com.mivorio.dev86290.app252526;

final class CacheStateRefresher implements Runnable {
    final EpisodeAudioCacheServiceReceiver receiver;

    CacheStateRefresher(EpisodeAudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.activity.audioService != null) {
            if (receiver.activity.audioService.isPlaying()) {
                // Playing is checked first, so a service reporting both playing and paused shows
                // PLAYING.
                Podcast4523_Episode.showStatus(receiver.activity, CacheState.PLAYING);
            }
            else if (receiver.activity.audioService.isPaused()) {
                Podcast4523_Episode.showStatus(receiver.activity, CacheState.PAUSED);
            }
            else if (receiver.activity.audioCacheService != null) {
                Podcast4523_Episode.showStatus(receiver.activity, receiver.activity.audioCacheService.getState(
                        receiver.activity.getCurrentUrl()));
            }
        }
        else {
            if (receiver.activity.audioCacheService != null) {
                Podcast4523_Episode.showStatus(receiver.activity, receiver.activity.audioCacheService.getState(
                        receiver.activity.getCurrentUrl()));
            }
        }
        // Runs even when neither service is bound.
        receiver.activity.updateDownloadMenu();
    }
}
