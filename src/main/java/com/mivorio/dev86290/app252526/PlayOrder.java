/*
 * Playlist.next steps forward in list order or picks a random track.
 */
package com.mivorio.dev86290.app252526;

public enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE
}
