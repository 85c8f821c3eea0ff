/*
 * Starts the episode in its current playMode when clicked and records a play event with the
 * analytics helper.
 */
package com.mivorio.dev86290.app252526;

import android.view.View;

final class EpisodePlayListener implements View.OnClickListener {
    final Podcast4523_Episode episode;

    EpisodePlayListener(Podcast4523_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View v) {
        Podcast4523_Episode.playWith(episode, episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast4523");
    }
}
