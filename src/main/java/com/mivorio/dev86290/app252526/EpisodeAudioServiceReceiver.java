/*
 * Turns the audio service's playback broadcasts into updates on the episode screen it was built
 * with. A state change updates buttons, status and blinking only when the service is playing this
 * screen's own track; otherwise it makes the screen look stopped. A position update moves the seek
 * bar and stores the position in the cache service. A track change redisplays another track, and
 * an error shows an error status.
 */
package com.mivorio.dev86290.app252526;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EpisodeAudioServiceReceiver extends BroadcastReceiver {

    /**
     * The screen whose fields and static helpers every branch reads and updates; the receiver
     * keeps no state of its own.
     */
    final Podcast4523_Episode activity;

    public EpisodeAudioServiceReceiver(Podcast4523_Episode activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app252526.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev86290.app252526.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev86290.app252526.extra.CURRENT_ITEM");

            // only interested in states for my own tracks
            if (playerType == 2 && activity.playlist != null && currentItem != null && activity.playlist.getCurrentIndex() == activity.trackIndex
                    && currentItem.isSameAs(activity.playlist.getCurrentItem())) {
                // The STATE extra must be a PlayerState constant name, since valueOf throws for
                // null or any other string.
                Podcast4523_Episode.applyPlayerState(activity, PlayerState.valueOf(state));
                if (PlayerState.valueOf(state) == PlayerState.Playing) {
                    activity.updateMenuItems();
                }
            } else {
                // A state for another player type, playlist position or item leaves this screen
                // looking stopped: progress at 0:00, play button shown, no blinking.
                activity.resetProgress();
                Podcast4523_Episode.showPlayButton(activity);
                activity.stopBlinking();
            }
        } else if ("com.mivorio.dev86290.app252526.broadcast.POSITION_CHANGED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FILE");
            if (activity.isCurrentFile(fileName)) {
                int millis = intent.getIntExtra("com.mivorio.dev86290.app252526.extra.SEEK_POSITION", 0);
                if (activity.getSeekBar() != null) {
                    activity.seekBar.setProgress(millis);
                    activity.setCurrentTime(TimeFormatter.format(millis));
                }
                // Storing the position under the file URL lets restoreProgressFor put the seek bar
                // back when this track is shown again.
                if (activity.audioCacheService != null) {
                    activity.audioCacheService.putInt(fileName, millis);
                }
            }
        } else if ("com.mivorio.dev86290.app252526.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // now-playing text changes are ignored here
        } else if ("com.mivorio.dev86290.app252526.broadcast.TRACK_CHANGED".equals(action)) {
            int newTrackIndex = intent.getIntExtra("com.mivorio.dev86290.app252526.extra.TRACK_INDEX", -1);
            // Redisplays only when the service moved to a track other than the one shown, so a
            // repeated broadcast does not redraw the screen.
            if (newTrackIndex != activity.trackIndex) {
                Podcast4523_Episode.displayTrack(activity, newTrackIndex);
            }
        } else if ("com.mivorio.dev86290.app252526.broadcast.ERROR".equals(action)) {
            if (activity.audioService != null) {
                Podcast4523_Episode.showStatus(activity, CacheState.ERROR);
            }
        }
    }
}
