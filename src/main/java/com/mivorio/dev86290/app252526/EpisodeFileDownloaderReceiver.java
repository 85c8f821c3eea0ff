/*
 * Shows the file downloader's broadcasts on the episode screen. PROGRESS updates the status text
 * and, when the size is known, the progress bar. CANCELLED and ERROR set the final status and hide
 * the bar. Each branch first checks the FROM_URI extra against the shown track's url, and each
 * broadcast it accepts ends by refreshing the download menu.
 */
package com.mivorio.dev86290.app252526;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies downloader progress, cancel and error broadcasts for the shown track.
 */
public class EpisodeFileDownloaderReceiver extends BroadcastReceiver {

    /**
     * The screen whose status text, bar and menu every branch updates.
     */
    final Podcast4523_Episode activity;

    public EpisodeFileDownloaderReceiver(Podcast4523_Episode activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app252526.FileDownloader.broadcast.PROGRESS".equals(action)) {
            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev86290.app252526.extra.FROM_URI");
            // An empty or missing URI is dropped, so it cannot match an empty current url.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUrl())) {
                long bytes = intent.getLongExtra(
                        "com.mivorio.dev86290.app252526.extra.PROGRESS_BYTES", 0);
                // A missing extra reads as 0, and any total of 0 or below takes the unknown-size
                // path below.
                long total = intent.getLongExtra(
                        "com.mivorio.dev86290.app252526.extra.TOTAL_BYTES", 0);
                // With a known total, the text shows bytes of total and both counts go through
                // scaleBytes for the int-based progress bar. With a total of 0, only the
                // downloaded amount is shown and the bar is left alone.
                if (total > 0) {
                    activity.setStatusText("Downloading " +
                            TimeFormatter.formatProgress(bytes, total, activity.getString(
                                    R.string.progress_size_format_string)));
                    Podcast4523_Episode.showDownloadProgress(activity,
                            TimeFormatter.scaleBytes(bytes), TimeFormatter.scaleBytes(total));
                } else {
                    activity.setStatusText("Downloading " +
                            TimeFormatter.formatBytes(bytes, "%.1f %s"));
                }
                // The menu is refreshed on every accepted progress broadcast, whether or not the
                // size is known.
                activity.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev86290.app252526.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev86290.app252526.extra.FROM_URI");
            // A cancelled download clears the bar as well as the status.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUrl())) {
                Podcast4523_Episode.showStatus(activity, CacheState.CANCELLED);
                Podcast4523_Episode.hideDownloadProgress(activity);
                activity.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev86290.app252526.FileDownloader.broadcast.ERROR".equals(action)) {
            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev86290.app252526.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUrl())) {
                final String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    // The message is shown as given after the fixed "Error: " prefix.
                    activity.setStatusText("Error: " + errorMessage);
                } else {
                    Podcast4523_Episode.showStatus(activity, CacheState.ERROR);
                }
                // The bar is hidden after either message, so an error never leaves a partial bar
                // on screen.
                Podcast4523_Episode.hideDownloadProgress(activity);
                activity.updateDownloadMenu();
            }
        }
    }
}
