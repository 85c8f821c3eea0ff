/*
 * Repeat choices: no repeat, repeat one track, or repeat all tracks.
 */
package com.mivorio.dev86290.app252526;

public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
