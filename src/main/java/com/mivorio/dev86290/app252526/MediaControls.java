package com.mivorio.dev86290.app252526;

import android.media.MediaPlayer;

/**
 * The commands of a prepared player. A live stream has no duration, so it cannot seek.
 */
final class MediaControls {
    final MediaPlayer player;

    MediaControls(MediaPlayer player) {
        this.player = player;
    }

    final boolean supports(MediaCommand command) {
        return command == MediaCommand.SEEK_TO && player.getDuration() > 0;
    }

    final void seekTo(int msec) {
        player.seekTo(msec);
    }
}
