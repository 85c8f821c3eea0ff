package com.mivorio.dev86290.app252526;

/**
 * Who moves to the next track: the user (MANUAL) or the end of the last one (AUTOMATIC).
 */
public enum AdvanceMode {
    MANUAL,
    AUTOMATIC
}
