package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one playlist with its current track, play order, repeat mode and player state.
 * The id is the playlist path ("Podcast4523/podcast_playlist_...") whose first part is the folder;
 * the owner class is the activity that shows its tracks. The timestamp is when it was built.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new Playlist[size];
        }
    };
    private static final Random random = new Random();

    private String id;
    private String name;
    private String ownerClass;
    private ArrayList items = new ArrayList();
    private int currentIndex;
    private PlayOrder playOrder;
    private RepeatMode repeatMode;
    private PlayerState playerState;
    long timestamp;

    Playlist(PlaylistBuilder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.ownerClass = builder.ownerClass;
        this.items.addAll(builder.tracks);
        this.currentIndex = builder.currentIndex;
        this.playOrder = builder.playOrder;
        this.repeatMode = builder.repeatMode;
        this.playerState = PlayerState.Stopped;
        this.timestamp = System.currentTimeMillis();
    }

    private Playlist(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.ownerClass = in.readString();
        in.readTypedList(this.items, AudioItem.CREATOR);
        this.currentIndex = in.readInt();
        this.playOrder = PlayOrder.valueOf(in.readString());
        this.repeatMode = RepeatMode.valueOf(in.readString());
        this.playerState = PlayerState.valueOf(in.readString());
        this.timestamp = in.readLong();
    }

    /** Reads the playlist from a loaded playlist file; a malformed file throws IOException. */
    Playlist(PlaylistFile file, Context context) throws IOException {
        try {
            JSONObject json = file.json;
            this.id = json.getString("id");
            this.name = json.getString("name");
            this.ownerClass = json.optString("owner", null);
            JSONArray array = json.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                this.items.add(AudioItem.fromJson(array.getJSONObject(i)));
            }
            this.currentIndex = json.getInt("current");
            this.playOrder = PlayOrder.valueOf(json.getString("order"));
            this.repeatMode = RepeatMode.valueOf(json.getString("repeat"));
            this.playerState = PlayerState.valueOf(json.getString("state"));
            this.timestamp = json.getLong("timestamp");
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    final JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Object item : this.items) {
            array.put(((AudioItem) item).toJson());
        }
        return new JSONObject().put("id", id).put("name", name).put("owner", ownerClass)
                .put("items", array).put("current", currentIndex).put("order", playOrder.name())
                .put("repeat", repeatMode.name()).put("state", playerState.name())
                .put("timestamp", timestamp);
    }

    /**
     * True when the activity's track types (its "_track_types" array, e.g. Podcast4523_track_types)
     * name a type that expands, such as a podcast feed.
     */
    public static boolean isExpandable(Context context) {
        String[] types = PlaylistBuilder.getArray(context, context.getClass().getSimpleName(), "types");
        for (int i = 0; types != null && i < types.length; i++) {
            if (TrackType.valueOf(types[i]).isExpandable()) {
                return true;
            }
        }
        return false;
    }

    /** Nothing to prepare: the class is ready once loaded. */
    public static void ensureInitialized() {
    }

    public final String getId() {
        return this.id;
    }

    public final boolean hasId(String id) {
        return id != null && id.equals(this.id);
    }

    public final String getName() {
        return this.name;
    }

    /** The folder part of the playlist path, "" when there is none. */
    public final String getFolder() {
        int slash = this.id == null ? -1 : this.id.lastIndexOf('/');
        return slash == -1 ? "" : this.id.substring(0, slash);
    }

    public final String getOwnerClass() {
        return this.ownerClass;
    }

    /** The owner's name is the playlist's folder, e.g. Podcast4523. */
    public final String getOwnerName() {
        return getFolder();
    }

    public final List getTracks() {
        return this.items;
    }

    public final int size() {
        return this.items.size();
    }

    public final boolean isValidIndex(int index) {
        return index >= 0 && index < this.items.size();
    }

    public final AudioItem getItem(int index) {
        return isValidIndex(index) ? (AudioItem) this.items.get(index) : null;
    }

    /** The url of the item at index, or null for an invalid index. */
    public final String getPathAt(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUrl();
    }

    public final int indexOf(AudioItem item) {
        return this.items.indexOf(item);
    }

    public final int indexOfPath(String path) {
        for (int i = 0; i < this.items.size(); i++) {
            if (((AudioItem) this.items.get(i)).getUrl().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    /** -1 when there is no current track. */
    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    public final void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public final boolean isCurrentIndex(int index) {
        return index != -1 && index == this.currentIndex;
    }

    public final AudioItem getCurrentItem() {
        return getItem(this.currentIndex);
    }

    /**
     * Moves to the next track and returns its index. An automatic advance repeats the track under
     * ONE_TRACK and stops (-1) after the last track unless ALL_TRACKS; a manual one wraps around.
     */
    public final int next(AdvanceMode mode) {
        int size = this.items.size();
        if (size == 0) {
            this.currentIndex = -1;
        } else if (mode == AdvanceMode.AUTOMATIC && this.repeatMode == RepeatMode.ONE_TRACK && isValidIndex(this.currentIndex)) {
            // stay on the current track
        } else if (this.playOrder == PlayOrder.SHUFFLE) {
            this.currentIndex = random.nextInt(size);
        } else if (this.currentIndex + 1 < size) {
            this.currentIndex++;
        } else {
            this.currentIndex = mode == AdvanceMode.MANUAL || this.repeatMode == RepeatMode.ALL_TRACKS ? 0 : -1;
        }
        return this.currentIndex;
    }

    /** Moves to the previous track, wrapping from the first to the last, and returns its index. */
    public final int previous() {
        int size = this.items.size();
        this.currentIndex = size == 0 ? -1 : (this.currentIndex <= 0 ? size : this.currentIndex) - 1;
        return this.currentIndex;
    }

    public final PlayOrder getPlayOrder() {
        return this.playOrder;
    }

    public final void setPlayOrder(PlayOrder order) {
        this.playOrder = order;
    }

    public final RepeatMode getRepeatMode() {
        return this.repeatMode;
    }

    public final void setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
    }

    public final PlayerState getPlayerState() {
        return this.playerState;
    }

    public final void setPlayerState(PlayerState state) {
        this.playerState = state;
    }

    /** Playlists with the same id are the same playlist, whatever their items. */
    public final boolean isSamePlaylist(Playlist other) {
        return other != null && hasId(other.id);
    }

    public final boolean hasSameItems(Playlist other) {
        return other != null && this.items.equals(other.items);
    }

    /** Equal in every field. */
    public final boolean isIdentical(Playlist other) {
        return equals(other);
    }

    private Object[] values() {
        return new Object[] {id, name, ownerClass, items, currentIndex, playOrder, repeatMode,
                playerState, timestamp};
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof Playlist && Arrays.equals(values(), ((Playlist) other).values());
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(values());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(ownerClass);
        out.writeTypedList(items);
        out.writeInt(currentIndex);
        out.writeString(playOrder.name());
        out.writeString(repeatMode.name());
        out.writeString(playerState.name());
        out.writeLong(timestamp);
    }
}
