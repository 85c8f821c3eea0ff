/*
 * Gathers a playlist's settings and tracks through chained setters, and build hands them to the
 * Playlist constructor. Tracks come from string arrays named after the path's folder, and
 * expandable types are fetched over HTTP and parsed by a PodcastFeedLoader into episodes. A
 * volatile JobState links addTracks, expand and cancel, and decides whether build returns a
 * playlist or null.
 */
package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist from its path and settings and from track arrays, expanding each feed track
 * into its episodes by fetching and parsing the feed. A cancelled or failed builder builds null.
 */
final class PlaylistBuilder {
    String id;
    String name;
    String ownerClass;
    private UpdateMode updateMode = UpdateMode.MANUAL;
    PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * -1 means no current track, which is how Playlist reads it.
     */
    int currentIndex = -1;
    final ArrayList tracks = new ArrayList();
    private final PlaylistLoader loader = new PodcastFeedLoader();
    /**
     * Volatile, so a cancel made from another thread is seen by the read loop in expand.
     */
    private volatile JobState state = JobState.PENDING;

    /**
     * Leaves id null, so setPlaylistPath must come before withResources, which calls substring on
     * id.
     */
    PlaylistBuilder(Context context) {
    }

    PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The track array of a kind ("files", "titles", ...) named prefix_track_kind, or null. */
    static String[] getArray(Context context, String prefix, String kind) {
        Resources res = context.getResources();
        // For prefix Podcast4523 and kind files, this looks up the array Podcast4523_track_files.
        // getIdentifier gives 0 when no such array exists.
        int resId = res.getIdentifier(prefix + "_track_" + kind, "array", context.getPackageName());
        return resId == 0 ? null : res.getStringArray(resId);
    }

    final PlaylistBuilder setPlaylistPath(String path) {
        this.id = path;
        // The name is the text after the last slash: Podcast4523/list1 gives list1, and a path
        // without a slash is kept whole.
        this.name = path.substring(path.lastIndexOf('/') + 1);
        return this;
    }

    /** Adds the tracks of the arrays named after the path's folder, e.g. Podcast4523_track_files. */
    final PlaylistBuilder withResources(Context context) {
        // Math.max turns a missing slash (-1) into 0, which gives an empty folder.
        String folder = this.id.substring(0, Math.max(0, this.id.lastIndexOf('/')));
        String[] files = getArray(context, folder, "files");
        if (files != null) {
            // addTracks reads titles, descriptions and types at each files index, so those arrays
            // must exist and be at least as long as files.
            addTracks(files, getArray(context, folder, "titles"),
                    getArray(context, folder, "descriptions"), getArray(context, folder, "types"));
        }
        return this;
    }

    final PlaylistBuilder setUpdateMode(UpdateMode mode) {
        this.updateMode = mode;
        return this;
    }

    final PlaylistBuilder setPlayOrder(PlayOrder order) {
        this.playOrder = order;
        return this;
    }

    final PlaylistBuilder setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    final PlaylistBuilder setActivityClassName(String className) {
        this.ownerClass = className;
        return this;
    }

    final PlaylistBuilder setTracks(List tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
        return this;
    }

    /** Sets the current track index. */
    final PlaylistBuilder setCurrentIndex(int index) {
        this.currentIndex = index;
        return this;
    }

    /**
     * Adds one track for each file, or for a feed track the feed's episodes. A feed that cannot
     * be fetched or parsed makes the builder fail.
     */
    final PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // CANCELLED and ERROR are kept, so such a builder adds nothing more. DONE goes back to
        // RUNNING, so a second call works.
        if (this.state == JobState.PENDING || this.state == JobState.DONE) {
            this.state = JobState.RUNNING;
        }
        // The state is checked before each track, so a cancel or a failed feed stops the remaining
        // tracks.
        for (int i = 0; i < files.length && this.state == JobState.RUNNING; i++) {
            TrackType type = TrackType.valueOf(types[i]);
            if (type.isExpandable()) {
                if (!expand(files[i], titles[i])) {
                    this.state = JobState.ERROR;
                }
            } else {
                AudioItemBuilder builder = new AudioItemBuilder();
                builder.title = titles[i];
                builder.url = files[i];
                builder.description = descriptions[i];
                builder.trackType = type;
                builder.sourceType = files[i].startsWith("/") ? StreamFormat.FILE
                        : files[i].contains("://") ? StreamFormat.URI : StreamFormat.ASSET;
                this.tracks.add(builder.build());
            }
        }
        if (this.state == JobState.RUNNING) {
            this.state = JobState.DONE;
        }
        return this;
    }

    private boolean expand(String url, String title) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Cancel is checked before every read, so a cancelled download stops at its next
                // read.
                for (int n; !isCancelled() && (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            // A cancelled download is not parsed, and returning true keeps addTracks from marking
            // ERROR.
            if (isCancelled()) {
                return true;
            }
            PlaylistResult result = this.loader.parse(new ByteArrayInputStream(bytes.toByteArray()), url, title,
                    url.substring(url.lastIndexOf('.') + 1), StreamFormat.URI, connection.getContentType());
            // An incomplete parse adds no episodes and fails the builder.
            if (result.complete) {
                this.tracks.addAll(result.tracks);
            }
            return result.complete;
        } catch (IOException e) {
            // a cancelled expansion is not a failed one
            return isCancelled();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    final boolean isPending() {
        return this.state == JobState.PENDING;
    }

    final boolean isRunning() {
        return this.state == JobState.RUNNING;
    }

    final boolean isCancelled() {
        return this.state == JobState.CANCELLED;
    }

    /** Stops a pending or running build; an expansion stops at its next read. */
    final void cancel() {
        // Overwrites any state, even DONE, so build returns null afterwards.
        this.state = JobState.CANCELLED;
    }

    final Playlist build() {
        // PENDING also builds, so tracks given only through setTracks still make a playlist.
        return this.state == JobState.CANCELLED || this.state == JobState.ERROR ? null : new Playlist(this);
    }
}
