/*
 * Single-method callback through which a TrackMetadata value is delivered.
 */
package com.mivorio.dev86290.app252526;

public interface MetadataCallback {
    void onMetadataLoaded(TrackMetadata metadata);
}
