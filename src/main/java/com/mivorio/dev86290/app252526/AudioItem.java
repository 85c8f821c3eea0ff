/*
 * Holds the fields of one track in final fields and derives from its source and track type whether
 * it is local, downloadable, remote or a stream. For playback, identity is the url (isSameAs),
 * while equals and hashCode compare every field. The same eleven fields go to a parcel in a fixed
 * order and to json by key, and each writer has a matching reader that must stay in step with it.
 */
package com.mivorio.dev86290.app252526;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * One track of a playlist; built by AudioItemBuilder, parcelled through AudioItemCreator and
 * saved as a json object in the playlist file. The duration is in seconds.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();
    /**
     * Built once at class load from an untouched builder; empty() hands out this one instance.
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String title;
    final String url;
    final String artist;
    final StreamFormat sourceType;
    final String album;
    final String genre;
    final String artworkUrl;
    final int duration;
    final String description;
    final String date;
    final TrackType trackType;

    AudioItem(AudioItemBuilder builder) {
        this.title = builder.title;
        this.url = builder.url;
        this.artist = builder.artist;
        this.sourceType = builder.sourceType;
        this.album = builder.album;
        this.genre = builder.genre;
        this.artworkUrl = builder.artworkUrl;
        this.duration = builder.duration;
        this.description = builder.description;
        this.date = builder.date;
        this.trackType = builder.trackType;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, enums by name, so the two must
     * change together.
     */
    AudioItem(Parcel in) {
        this.title = in.readString();
        this.url = in.readString();
        this.artist = in.readString();
        this.sourceType = StreamFormat.valueOf(in.readString());
        this.album = in.readString();
        this.genre = in.readString();
        this.artworkUrl = in.readString();
        this.duration = in.readInt();
        this.description = in.readString();
        this.date = in.readString();
        this.trackType = TrackType.valueOf(in.readString());
    }

    /** The one item that stands for no item; compare it by identity. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public static boolean isSame(AudioItem a, AudioItem b) {
        // Null on either side gives false: a null a fails here, and a null b fails in isSameAs.
        return a != null && a.isSameAs(b);
    }

    /** Items are the same track when they have the same url. */
    public final boolean isSameAs(AudioItem other) {
        return other != null && this.url.equals(other.url);
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getArtist() {
        return this.artist;
    }

    public final String getAlbum() {
        return this.album;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getDate() {
        return this.date;
    }

    public final int getDurationSeconds() {
        return this.duration;
    }

    public final StreamFormat getSource() {
        return this.sourceType;
    }

    public final TrackType getTrackType() {
        return this.trackType;
    }

    public final boolean isLocal() {
        return this.sourceType.isLocal();
    }

    public final boolean isAsset() {
        return this.sourceType == StreamFormat.ASSET;
    }

    /** A file on the device, such as a copy in the cache. */
    public final boolean isCached() {
        return this.sourceType == StreamFormat.FILE;
    }

    public final boolean isDownloadable() {
        // A podcast from the network can be downloaded; a podcast with a local source, or a track
        // of any other type, cannot.
        return this.trackType == TrackType.PODCAST && !isLocal();
    }

    /** A network track that is played as it is, not downloaded. */
    public final boolean isRemote() {
        // Together with isDownloadable, this splits tracks three ways: local ones, network
        // podcasts, and every other network track, which is remote.
        return !isLocal() && !isDownloadable();
    }

    public final boolean isRadio() {
        return this.trackType.isStream();
    }

    final JSONObject toJson() throws JSONException {
        // Some keys differ from the field names (source, artwork, type), and enums go out by name;
        // fromJson reads the same keys.
        return new JSONObject().put("title", title).put("url", url).put("artist", artist)
                .put("source", sourceType.name()).put("album", album).put("genre", genre)
                .put("artwork", artworkUrl).put("duration", duration).put("description", description)
                .put("date", date).put("type", trackType.name());
    }

    static AudioItem fromJson(JSONObject json) throws JSONException {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.title = json.getString("title");
        builder.url = json.getString("url");
        builder.artist = json.getString("artist");
        builder.sourceType = StreamFormat.valueOf(json.getString("source"));
        builder.album = json.getString("album");
        builder.genre = json.getString("genre");
        builder.artworkUrl = json.getString("artwork");
        builder.duration = json.getInt("duration");
        // Only description is read with optString: JSONObject.put removes a key whose value is
        // null, so a track without a description has no such key and reads back as null.
        builder.description = json.optString("description", null);
        builder.date = json.getString("date");
        builder.trackType = TrackType.valueOf(json.getString("type"));
        return builder.build();
    }

    private Object[] values() {
        // Duration is boxed to Integer here, so Arrays.equals and Arrays.hashCode compare all
        // eleven fields by value, nulls included.
        return new Object[] {title, url, artist, sourceType, album, genre, artworkUrl, duration,
                description, date, trackType};
    }

    @Override
    public final boolean equals(Object other) {
        // Unlike isSameAs, two items with the same url are not equal if any other field differs.
        return other instanceof AudioItem && Arrays.equals(values(), ((AudioItem) other).values());
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(values());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Enums are written by name, not ordinal, so reordering their constants keeps parcels
     * readable, but renaming one breaks the read.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(url);
        out.writeString(artist);
        out.writeString(sourceType.name());
        out.writeString(album);
        out.writeString(genre);
        out.writeString(artworkUrl);
        out.writeInt(duration);
        out.writeString(description);
        out.writeString(date);
        out.writeString(trackType.name());
    }
}
