/*
 * Pairs each cache or playback state with a string resource id, so the status line can show a
 * localized label for any state through toDisplayText.
 */
package com.mivorio.dev86290.app252526;

import android.content.Context;

/**
 * A cached url's state; toDisplayText gives its label for the status line.
 */
public enum CacheState {
    NONE(R.string.status_none),
    QUEUED(R.string.status_queued),
    DOWNLOADING(R.string.status_downloading),
    DOWNLOADED(R.string.status_downloaded),
    CANCELLED(R.string.status_cancelled),
    ERROR(R.string.status_error),
    READY(R.string.status_ready),
    PLAYING(R.string.status_playing),
    PAUSED(R.string.status_paused),
    STOPPED(R.string.status_stopped),
    STREAMING(R.string.status_streaming);

    private final int textId;

    CacheState(int textId) {
        this.textId = textId;
    }

    /**
     * The label is looked up at call time from the given context's resources, not stored in the
     * constant.
     */
    public String toDisplayText(Context context) {
        return context.getString(textId);
    }
}
