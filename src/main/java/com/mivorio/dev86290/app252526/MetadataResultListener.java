/*
 * When real tags arrive, copies their title into a rebuilt current item and notifies the service.
 * endMetadataLoad runs in every case.
 */
package com.mivorio.dev86290.app252526;

final class MetadataResultListener implements MetadataCallback {
    final AudioService service;

    MetadataResultListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata retrievedTags) {
        // Compared by identity with the shared empty instance, so only that sentinel or null
        // counts as no result.
        if (retrievedTags != null && retrievedTags != TrackMetadata.empty()) {
            AudioItemBuilder itemBuilder = new AudioItemBuilder(this.service.currentItem);
            itemBuilder.title = retrievedTags.getTitle();
            this.service.currentItem = itemBuilder.build();
            this.service.applyTrackInfo(this.service.buildTrackInfo());
            this.service.notifyTrackChanged();
        }
        this.service.endMetadataLoad();
    }
}
