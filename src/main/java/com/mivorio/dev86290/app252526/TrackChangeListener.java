/*
 * Handles stream info replies for AudioService. A non-empty song title updates the current item's
 * title when it changed and schedules the next info poll. A missing reply, the empty sentinel or
 * an empty title makes the service reload its stream URL instead.
 */
package com.mivorio.dev86290.app252526;

final class TrackChangeListener implements StreamInfoCallback {
    final AudioService service;

    TrackChangeListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        // Runs for every reply, including null or empty ones, before the info is checked.
        this.service.handleStreamInfoReceived();
        String songTitle = null;
        boolean validInfo = streamInfo != null && streamInfo != StreamInfo.none();
        if (validInfo) {
            songTitle = streamInfo.getSongTitle();
            if (songTitle != null && !"".equals(songTitle)) {
                // The item is rebuilt only when the song title changes, so repeated info sends no
                // track-change notification.
                boolean trackUpdateRequired = this.service.currentItem == null
                        || !songTitle.equals(this.service.currentItem.getTitle());
                if (trackUpdateRequired) {
                    AudioItemBuilder itemBuilder = new AudioItemBuilder(this.service.currentItem);
                    itemBuilder.title = songTitle;
                    this.service.currentItem = itemBuilder.build();
                    this.service.applyTrackInfo(this.service.buildTrackInfo());
                    this.service.notifyTrackChanged();
                }
                // The poll interval depends on whether the connection is fast.
                long delay = NetworkUtils.isFastConnection(this.service)
                        ? AudioService.STREAM_INFO_DELAY_FAST : AudioService.STREAM_INFO_DELAY_SLOW;
                this.service.scheduleStreamInfoUpdate(this.service.currentItem.getSource(), delay);
                // This return skips the reload below, which is kept for replies without a usable
                // title.
                return;
            }
        }
        // With no stream source set, nothing is reloaded and no poll is scheduled.
        if (this.service.streamSource != null) {
            this.service.reloadUrl(this.service.streamSource.getUrl());
        }
    }
}
