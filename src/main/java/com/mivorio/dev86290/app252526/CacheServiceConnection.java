/*
 * Binds the podcast list screen to the audio cache service. On connect it stores the service,
 * names the cache file, gives the adapter its store and triggers a cache refresh. On disconnect it
 * clears the bound flag, notifies the activity and detaches the adapter's store.
 */
package com.mivorio.dev86290.app252526;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Podcast4523 podcast;

    CacheServiceConnection(Podcast4523 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        podcast.audioCache = (AudioCacheService)binder.getService();
        podcast.cacheBound = true;

        // Named before refreshCacheState reads any entries at the end of this method.
        podcast.audioCache.requestFile("Podcast4523_cache.dat");

        // The service is told the client is visible only when it plays this activity's playlist.
        if (podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setClientVisible(true);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(podcast.audioCache);
        }
        // Runs last, after the adapter has its store.
        podcast.refreshCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.cacheBound = false;
        podcast.onCacheDisconnected();
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }
    }
}
