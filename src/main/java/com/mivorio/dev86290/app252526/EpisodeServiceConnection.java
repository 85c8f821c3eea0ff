/*
 * Binds the episode screen to the audio service and reconciles playlists on connect. If the screen
 * has a playlist, it adopts the service's when both hold the same items, or hands its own over
 * when the service has none or is idle. It then refreshes the menu and resumes blinking for a
 * paused current track. Without a playlist of its own, it takes over the service's playlist when
 * the service state is 2 and the playlist names this activity as owner, then displays its current
 * track. Disconnect clears the flag and the reference.
 */
package com.mivorio.dev86290.app252526;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {
    final Podcast4523_Episode episode;

    EpisodeServiceConnection(Podcast4523_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.audioService = (AudioService)binder.getService();
        // getService may yield null; then serviceBound is not set and nothing else runs.
        if (episode.audioService != null) {
            episode.serviceBound = true;

            // Progress is updated before the playlists are reconciled.
            episode.updateProgress();

            if (episode.playlist != null) {
                Playlist currentPlaylist = episode.audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    if (episode.playlist.hasSameItems(currentPlaylist)) {
                        // The screen takes the service's instance, so its current index and player
                        // state are read from it afterwards.
                        episode.playlist = currentPlaylist;
                    }
                    else {
                        // Replace the service's playlist only while it is idle
                        if (currentPlaylist.getPlayerState() != PlayerState.Preparing
                                && currentPlaylist.getPlayerState() != PlayerState.Playing
                                && currentPlaylist.getPlayerState() != PlayerState.Paused) {
                            // While preparing, playing or paused, the service keeps its own
                            // playlist even though the items differ.
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.refreshPlaylist();
                        }
                    }
                }
                else {
                    // An empty or missing service playlist is always replaced.
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                }
                episode.invalidateOptionsMenu();
                // Resume blinking if this track is paused in the service
                if (episode.audioService != null &&
                        episode.playlist.getCurrentIndex() == episode.trackIndex &&
                        episode.audioService.playerState == PlayerState.Paused) {
                    AudioItem item = episode.playlist.getCurrentItem();
                    // Besides the index match, the item must equal the service's current item
                    // before blinking starts.
                    boolean thisTrack = item != null && item.isSameAs(episode.audioService.getCurrentItem());
                    if (thisTrack) {
                        episode.startBlinking();
                    }
                }
            }
            else {
                // Take over the service's playlist if it was started by this player
                Playlist currentPlaylist = episode.audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() > 0) {
                    // Other service states leave the screen without a playlist.
                    if (episode.audioService.getState() == 2) {
                        String playerClass = episode.getClass().getName();
                        // Matches by exact class name or by containment: an owner name Podcast4523
                        // matches the class name ending in Podcast4523_Episode.
                        if (playerClass.equals(currentPlaylist.getOwnerClass())
                                || playerClass.contains(currentPlaylist.getOwnerName())) {
                            episode.playlist = currentPlaylist;
                            Podcast4523_Episode.displayTrack(episode, episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
