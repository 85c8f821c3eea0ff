/*
 * Fills the track info fields from loaded metadata and opens dialog 2, after removing dialog 3 and
 * clearing the task. Null metadata leaves artist, album and year empty. The stream status field is
 * always empty, and title and description come from the item.
 */
package com.mivorio.dev86290.app252526;

// Receives the track metadata and shows it in the track info dialog
final class TrackMetadataCallback implements MetadataCallback {
    final Podcast4523 podcast;
    final AudioItem item;

    TrackMetadataCallback(Podcast4523 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        podcast.removeDialog(3);
        podcast.clearTrackInfoTask();
        podcast.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        }
        else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.updateTrackInfoDialog();
        podcast.showingTrackInfo = true;
        podcast.resetTrackInfoState();
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
