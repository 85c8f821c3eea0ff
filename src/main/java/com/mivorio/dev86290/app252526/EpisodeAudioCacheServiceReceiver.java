/*
 * Updates the episode screen when the audio cache service reports on a download. Each branch reads
 * the URI or file extra and compares it with activity.getCurrentUrl(). It then changes the status
 * text, progress bar and download menu through the activity's static helpers. DOWNLOADED and
 * ALREADY_IN_CACHE share one branch, which either starts playback of the shown track or records
 * the DOWNLOADED state. DELETED schedules a later state refresh on the activity's handler.
 */
package com.mivorio.dev86290.app252526;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Applies cache-service broadcasts to the episode screen. Except for LOADED, every action is
 * ignored unless its URI matches the shown track.
 */
public class EpisodeAudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * Every branch reads and updates this one screen.
     */
    final Podcast4523_Episode activity;

    public EpisodeAudioCacheServiceReceiver(Podcast4523_Episode activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are matched exactly; an action not listed falls through every branch and changes
        // nothing.
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app252526.AudioCache.broadcast.LOADED".equals(action)) {
            // LOADED carries a cache file name instead of a URI, so it is checked against a fixed
            // name rather than the shown track.
            final String filename = intent.getStringExtra(
                    "com.mivorio.dev86290.app252526.extra.FILENAME");
            // Only this podcast's cache file triggers a menu refresh.
            if (filename != null && filename.equals("Podcast4523_cache.dat")) {
                activity.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev86290.app252526.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev86290.app252526.extra.FROM_URI");
            // The length check means an empty URI never matches a screen whose current url is also
            // empty.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUrl())) {
                activity.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev86290.app252526.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev86290.app252526.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev86290.app252526.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUrl())) {
                // Either action means the file is in the cache, so any bar left from the download
                // is removed.
                Podcast4523_Episode.hideDownloadProgress(activity);
                activity.updateDownloadMenu();
                boolean autoplay = intent.getBooleanExtra(
                        "com.mivorio.dev86290.app252526.extra.AUTOPLAY", false);
                // PLAYING is shown and persisted before playback starts. Unlike playWithMode, no
                // SEEK_TO extra is sent.
                if (autoplay) {
                    // Player type 2 is the value EpisodeAudioServiceReceiver requires, so the
                    // state broadcasts for this playback are applied to this screen.
                    Intent resumeIntent = new Intent("com.mivorio.dev86290.app252526.audio.action.PLAY", null, activity, AudioService.class);
                    Podcast4523_Episode.showStatus(activity, CacheState.PLAYING);
                    // The state is saved for fromUri as well as shown.
                    Podcast4523_Episode.saveCacheState(activity, fromUri, CacheState.PLAYING);
                    resumeIntent.putExtra("com.mivorio.dev86290.app252526.extra.TRACK_INDEX",
                            activity.trackIndex);
                    resumeIntent.putExtra("com.mivorio.dev86290.app252526.extra.PLAYER_TYPE", 2);
                    Podcast4523_Episode.startPlayback(activity, resumeIntent);
                } else {
                    // Without autoplay the file is only marked as downloaded; nothing starts
                    // playing.
                    Podcast4523_Episode.showStatus(activity, CacheState.DOWNLOADED);
                    Podcast4523_Episode.saveCacheState(activity, fromUri, CacheState.DOWNLOADED);
                }
            }
        } else if ("com.mivorio.dev86290.app252526.AudioCache.broadcast.DELETED".equals(action)) {
            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev86290.app252526.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUrl())) {
                // The text is set directly because CacheState has no constant for a deleted file.
                activity.setStatusText(context.getString(R.string.status_deleted));
                // With no handler, the deleted text stays until another update replaces it.
                if (activity.handler != null) {
                    // The "deleted" text stays for 4.5 seconds before CacheStateRefresher runs.
                    activity.handler.postDelayed(new CacheStateRefresher(this), 4500L);
                }
                // The toast appears even when no refresh could be scheduled.
                Toast.makeText(activity, context.getString(
                        R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev86290.app252526.AudioCache.broadcast.CANCELLED".equals(action)) {
            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev86290.app252526.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUrl())) {
                // Unlike the downloader's CANCELLED broadcast, this branch leaves the progress bar
                // as it is.
                Podcast4523_Episode.showStatus(activity, CacheState.CANCELLED);
                activity.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev86290.app252526.AudioCache.broadcast.ERROR".equals(action)) {
            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev86290.app252526.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUrl())) {
                final String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.ERROR_MESSAGE");
                // A service-supplied message takes priority over the generic ERROR label.
                if (errorMessage != null && errorMessage.length() > 0) {
                    // The service's message is shown as given after the fixed "Error: " prefix.
                    activity.setStatusText("Error: " + errorMessage);
                } else {
                    Podcast4523_Episode.showStatus(activity, CacheState.ERROR);
                }
                // The menu is refreshed in both cases.
                activity.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev86290.app252526.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE names the track in the FILE extra instead of FROM_URI, but it is still
            // compared with the current url.
            final String file = intent.getStringExtra(
                    "com.mivorio.dev86290.app252526.extra.FILE");
            if (file != null && file.length() > 0 && file.equals(activity.getCurrentUrl())) {
                final String status = intent.getStringExtra(
                        "com.mivorio.dev86290.app252526.extra.STATUS");
                // A missing status is ignored, with nothing shown or refreshed.
                if (status != null) {
                    // valueOf throws IllegalArgumentException when the status name is not a
                    // CacheState constant.
                    Podcast4523_Episode.showStatus(activity, CacheState.valueOf(status));
                    activity.updateDownloadMenu();
                }
            }
        }
    }
}
