package com.mivorio.dev86290.app252526;

/**
 * Kinds of track named in the track type arrays: a live stream, a file played as it is, a
 * downloadable podcast episode, and a podcast feed that expands into its episodes.
 */
public enum TrackType {
    STREAM,
    FILE,
    PODCAST,
    PODCAST_FEED;

    public final boolean isStream() {
        return this == STREAM;
    }

    public final boolean isExpandable() {
        return this == PODCAST_FEED;
    }
}
