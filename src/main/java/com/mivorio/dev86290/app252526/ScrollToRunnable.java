/*
 * Scrolls the track info view to the saved offset trackInfoScrollY, read when run rather than when
 * constructed.
 */
package com.mivorio.dev86290.app252526;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final Podcast4523 podcast;
    final ScrollView scrollView;

    ScrollToRunnable(Podcast4523 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
