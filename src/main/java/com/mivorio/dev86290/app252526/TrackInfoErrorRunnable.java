/*
 * Fallback for track info: closes dialog 3, forgets the task and opens dialog 2 with only the
 * item's title and description, every other field empty.
 */
package com.mivorio.dev86290.app252526;

// Shows the track info dialog with the item's own title and description only
final class TrackInfoErrorRunnable implements Runnable {
    final Podcast4523 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable(Podcast4523 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.clearTrackInfoTask();
        // Reset comes before the fields are set, whereas the callbacks reset after updating the
        // dialog.
        podcast.resetTrackInfoState();
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.updateTrackInfoDialog();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
