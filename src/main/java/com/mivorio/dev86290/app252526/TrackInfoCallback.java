/*
 * Fills the podcast's track info fields from a stream status and opens dialog 2, after removing
 * dialog 3 and clearing the task. With usable info the title gains the song title after a blank
 * line, and a status block lists listener counts and bitrate. With null or none only the item's
 * title is used. Artist, album and year are always emptied.
 */
package com.mivorio.dev86290.app252526;

// Receives the stream status and shows it in the track info dialog
final class TrackInfoCallback implements StreamInfoCallback {
    final Podcast4523 podcast;
    final AudioItem item;

    TrackInfoCallback(Podcast4523 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        podcast.removeDialog(3);
        podcast.clearTrackInfoTask();

        if (info != null && info != StreamInfo.none()) {
            final String newline = System.getProperty("line.separator");

            // Example: item title Show and song title Song give Show, a blank line, then Song.
            if (info.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            }
            else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // Any non-zero status reads as online.
            podcast.trackInfoShoutcast = (info.getStatus() != 0 ? "Status: online" : "Status: offline") +
                    newline + "Current Listeners: " + info.getCurrentListeners() + " (" + info.getUniqueListeners() + " unique)" +
                    newline + "Peak Listeners: " + info.getPeakListeners() +
                    newline + "Max Listeners: " + info.getMaxListeners() +
                    newline + "Bitrate: " + info.getBitrate();
        }
        else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        // All fields are set before updateTrackInfoDialog and showDialog, so the dialog shows this
        // item.
        podcast.updateTrackInfoDialog();
        podcast.showingTrackInfo = true;
        podcast.resetTrackInfoState();
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    }
}
