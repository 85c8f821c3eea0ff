/*
 * A mutable holder whose fields TrackMetadata's constructor copies one by one. Every tag starts as
 * an empty string, and each setter returns the builder so calls chain, as StreamInfoTask does with
 * its six extracted keys.
 */
package com.mivorio.dev86290.app252526;

/**
 * Collects the tags of a track; a null tag is kept as an empty string.
 */
public final class TrackMetadataBuilder {
    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String duration = "";
    String genre = "";

    /**
     * Maps null to an empty string, so a key the retriever could not extract becomes "" rather
     * than null.
     */
    private static String tag(String value) {
        return value != null ? value : "";
    }

    public final TrackMetadataBuilder setTitle(String title) {
        this.title = tag(title);
        return this;
    }

    public final TrackMetadataBuilder setArtist(String artist) {
        this.artist = tag(artist);
        return this;
    }

    public final TrackMetadataBuilder setAlbum(String album) {
        this.album = tag(album);
        return this;
    }

    public final TrackMetadataBuilder setYear(String year) {
        this.year = tag(year);
        return this;
    }

    public final TrackMetadataBuilder setDuration(String duration) {
        this.duration = tag(duration);
        return this;
    }

    public final TrackMetadataBuilder setGenre(String genre) {
        this.genre = tag(genre);
        return this;
    }

    /**
     * Each call makes a new TrackMetadata from the current fields, so later setter calls leave one
     * already built unchanged.
     */
    public final TrackMetadata build() {
        return new TrackMetadata(this);
    }
}
