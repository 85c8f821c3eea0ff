package com.mivorio.dev86290.app252526;

/**
 * The state of the service's media player; the names are those of PlayerState, which the
 * broadcasts carry.
 */
public enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
