/*
 * Player state kept on a Playlist and shown in PlaylistAdapter rows.
 */
package com.mivorio.dev86290.app252526;

public enum PlayerState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
