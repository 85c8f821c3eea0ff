package com.mivorio.dev86290.app252526;

public final class AudioItemBuilder {
    String title;
    String url;
    String artist;
    StreamFormat sourceType;
    String album;
    String genre;
    String artworkUrl;
    int duration;
    String description;
    String date;
    TrackType trackType;

    /**
     * Defaults are empty strings, the URI source type, the FILE track type and a duration of zero; only
     * the description is null, as the episode screen shows "No description." for none.
     */
    public AudioItemBuilder() {
        this.title = "";
        this.url = "";
        this.artist = "";
        this.sourceType = StreamFormat.URI;
        this.album = "";
        this.genre = "";
        this.artworkUrl = "";
        this.duration = 0;
        this.description = null;
        this.date = "";
        this.trackType = TrackType.FILE;
    }

    /**
     * Copies every field so that any field can be changed before build; original must not be null.
     */
    public AudioItemBuilder(AudioItem original) {
        this.title = original.title;
        this.url = original.url;
        this.artist = original.artist;
        this.sourceType = original.sourceType;
        this.album = original.album;
        this.genre = original.genre;
        this.artworkUrl = original.artworkUrl;
        this.duration = original.duration;
        this.description = original.description;
        this.date = original.date;
        this.trackType = original.trackType;
    }

    public final AudioItem build() {
        return new AudioItem(this);
    }
}
