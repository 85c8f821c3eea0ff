/*
 * Pauses playback of the episode when the view it is attached to is clicked.
 */
package com.mivorio.dev86290.app252526;

import android.view.View;

final class EpisodeClickListener implements View.OnClickListener {
    final Podcast4523_Episode episode;

    EpisodeClickListener(Podcast4523_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View v) {
        episode.pausePlayback();
    }
}
