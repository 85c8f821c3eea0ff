/*
 * Reconciles the cache store's per-url entries for the podcast's playlist with storage, network
 * and the audio service, off the UI thread, and redraws the list if anything changed.
 * doInBackground walks the playlist once, clearing saved flags for files no longer available,
 * restarting queued downloads while online, and copying the playing, streaming or paused state
 * from the service. It returns a boxed Boolean that onPostExecute reads. It reads and writes
 * fields of the Podcast4523 it is given, which the activity also uses.
 */
package com.mivorio.dev86290.app252526;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

/**
 * Raw AsyncTask: the result travels as a Boolean boxed in Object and is cast back in
 * onPostExecute.
 */
final class CacheRefreshTask extends AsyncTask {
    /**
     * Activity whose playlist, services and adapter the task reads and updates for its whole run.
     */
    final Podcast4523 podcast;

    public CacheRefreshTask(Podcast4523 podcast) {
        this.podcast = podcast;
    }

    /**
     * Nothing to undo on cancel; the loops also check isCancelled and stop between items.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set whenever a cache entry is written; decides whether the list is redrawn.
        boolean changed = false;

        // With no playlist or no bound cache there is nothing to reconcile, and the task returns
        // false.
        if (podcast.playlist != null && podcast.audioCache != null) {

            // Check whether we can query the external storage
            final String state = Environment.getExternalStorageState();
            // Read-only mounts count too; either state lets isFileCached be consulted.
            final boolean external = Environment.MEDIA_MOUNTED.equals(state) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);

            // Read once per run, so every item in the loop sees the same network state.
            final boolean online = NetworkChecker.isOnline();
            if (podcast.audioService != null) {
                // Playing state is only trusted when the service is on this same playlist;
                // otherwise no item can be its current one.
                final boolean thisPlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                AudioItem current;
                if (thisPlaylist) {
                    current = podcast.audioService.getCurrentItem();
                }
                else {
                    // Used when the service is on another playlist; since similar is only acted on
                    // together with thisPlaylist, the value compared here then makes no
                    // difference.
                    current = AudioItem.empty();
                }

                // Checks isCancelled on each pass, so cancelling stops the scan between items;
                // entries already written stay written.
                for (int i = 0, n = podcast.playlist.size(); i < n && !isCancelled(); i++) {
                    AudioItem audioItem = podcast.playlist.getItem(i);
                    // Null slots in the playlist are skipped.
                    if (audioItem == null)
                        continue;
                    String url = audioItem.getUrl();
                    final boolean similar = audioItem.isSameAs(current);
                    // Items the cache has no entry for get no saved-flag or queued/playing
                    // handling, but may still take the service's state below.
                    if (podcast.audioCache.hasItem(url)) {
                        // Clear the saved flag when the file is no longer available
                        final CacheItem item = podcast.audioCache.getItem(url);
                        // A saved flag stays only if storage is mounted and isFileCached
                        // accepts the url.
                        if (item.isSaved()
                                && !(external && podcast.isFileCached(url)) ) {
                            podcast.audioCache.putBoolean(url, false);
                            changed = true;
                        }
                        CacheState cacheState = item.getState();
                        // QUEUED entries are left alone while offline and picked up on a later
                        // run.
                        if (online && cacheState == CacheState.QUEUED) {
                            // Restart queued downloads while online
                            if (audioItem.isDownloadable() && !audioItem.getSource().isLocal()) {
                                podcast.audioCache.startDownload(audioItem.getUrl(), false, false);
                            }
                        }
                        else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                && (!thisPlaylist || !similar)) {
                            // Only the service's current item may be shown as playing
                            podcast.audioCache.setState(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Take the current item's state from the service
                    if (thisPlaylist && similar) {
                        // isPlaying is tested before isPaused; when the service is neither, the
                        // entry keeps its state from the cache.
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                // isStreaming picks STREAMING over PLAYING.
                                podcast.audioCache.setState(url, CacheState.STREAMING);
                                // changed is set even when the state was already the same, so
                                // every run that finds the current item playing or paused redraws
                                // the list.
                                changed = true;
                            }
                            else {
                                podcast.audioCache.setState(url, CacheState.PLAYING);
                                changed = true;
                            }
                        }
                        else if (podcast.audioService.isPaused()) {
                            podcast.audioCache.setState(url, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
            else {
                // Without the audio service only the saved flags are checked; playing states are
                // left as they are.
                for (int i = 0, n = podcast.playlist.size(); i < n && !isCancelled(); i++) {
                    AudioItem audioItem = podcast.playlist.getItem(i);
                    if (audioItem == null)
                        continue;
                    String url = audioItem.getUrl();
                    // Clear the saved flag when the file is no longer available
                    if (podcast.audioCache.hasItem(url) && podcast.audioCache.getItem(url).isSaved()
                            && !(external && podcast.isFileCached(url))) {
                        podcast.audioCache.putBoolean(url, false);
                        changed = true;
                    }
                }
            }
        }
        // Boxed to fit the raw AsyncTask signature.
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Boolean changed = (Boolean)result;

        // A cancelled run never redraws.
        if (!isCancelled()) {
            if (changed) {
                // The adapter is looked up at delivery time; a null adapter means nothing to
                // redraw.
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
