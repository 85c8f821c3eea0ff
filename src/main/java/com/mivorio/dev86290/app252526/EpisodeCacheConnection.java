/*
 * Binds the episode screen to the audio cache service. On connect it stores the service, names the
 * cache file, shows the status for the current track and restores the saved playback position
 * unless the audio service is already on that track, then refreshes the download menu. On
 * disconnect it clears the flag and the reference.
 */
package com.mivorio.dev86290.app252526;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
    final Podcast4523_Episode episode;

    EpisodeCacheConnection(Podcast4523_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.audioCacheService = (AudioCacheService)binder.getService();
        episode.cacheServiceBound = true;
        // getService may yield null; then the bound flag is still set but nothing else runs.
        if (episode.audioCacheService != null) {
            episode.audioCacheService.requestFile("Podcast4523_cache.dat");

            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if (item != null) {
                    episode.updateStatusFor(item.getUrl());
                    // Restore the saved position unless the service is on this track
                    boolean thisTrack = false;

                    if (episode.audioService != null) {
                        if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
                            thisTrack = episode.audioService.getTrackIndex() == episode.trackIndex;
                        }
                    }
                    // Example: the service plays track 2 of this playlist and trackIndex is 2, so
                    // the live position is kept; with trackIndex 3 the stored position is
                    // restored.
                    if (!thisTrack) {
                        episode.restoreProgressFor(item.getUrl());
                    }
                }
                // Runs even when the track index has no item.
                episode.updateDownloadMenu();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheServiceBound = false;
        episode.audioCacheService = null;
    }
}
