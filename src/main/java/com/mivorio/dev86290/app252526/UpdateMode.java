package com.mivorio.dev86290.app252526;

/**
 * How a playlist is refreshed; MANUAL waits for the user's refresh.
 */
public enum UpdateMode {
    MANUAL,
    AUTOMATIC
}
