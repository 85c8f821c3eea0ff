package com.mivorio.dev86290.app252526;

/**
 * How a downloadable track is played when it is not cached: streamed or downloaded first.
 */
public enum PlayMode {
    STREAM,
    DOWNLOAD
}
