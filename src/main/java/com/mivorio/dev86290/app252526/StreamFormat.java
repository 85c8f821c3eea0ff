package com.mivorio.dev86290.app252526;

/**
 * Where an item's url points: a network URI, a file on the device or a bundled asset.
 */
public enum StreamFormat {
    URI,
    FILE,
    ASSET;

    public final boolean isLocal() {
        return this != URI;
    }
}
