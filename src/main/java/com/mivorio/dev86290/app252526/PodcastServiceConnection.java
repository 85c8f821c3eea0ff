/*
 * Binds the podcast list screen to the audio service. On connect it adopts the service's playlist
 * when both hold the same items, or hands its own over when the service has none. In both cases it
 * tells the service whether the client is visible, then refreshes cache state and the menu.
 */
package com.mivorio.dev86290.app252526;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection implements ServiceConnection {
    final Podcast4523 podcast;

    PodcastServiceConnection(Podcast4523 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        podcast.audioService = (AudioService)binder.getService();
        podcast.serviceBound = true;

        // Adopt the service's playlist if it holds the same items, otherwise hand ours over
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist currentPlaylist = podcast.audioService.getPlaylist();
            // A non-empty service playlist with different items is left alone, and ours is not
            // handed over.
            if (currentPlaylist != null && currentPlaylist.size() != 0) {
                if (podcast.playlist.hasSameItems(currentPlaylist)) {
                    podcast.playlist = currentPlaylist;
                    podcast.audioService.refreshPlaylist();
                    // Visibility comes from the static isVisible, not from this instance.
                    podcast.audioService.setClientVisible(Podcast4523.isVisible());
                    PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(currentPlaylist);
                    }
                }
            }
            else {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setClientVisible(Podcast4523.isVisible());
            }
            podcast.refreshCacheState();
        }

        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService keeps its reference.
        podcast.serviceBound = false;
    }
}
