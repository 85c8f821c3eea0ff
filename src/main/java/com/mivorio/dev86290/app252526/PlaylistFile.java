/*
 * Holds a playlist as a JSONObject plus its timestamp, filled either from a Playlist or by load,
 * which reads a private app file and parses it. The state field lets another thread cancel a load:
 * load checks it before starting and between 8192-byte reads, and a cancelled load leaves json and
 * timestamp unchanged. write puts the json text out as raw UTF-8 bytes with no length prefix.
 */
package com.mivorio.dev86290.app252526;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A playlist saved as json in a private file, with the time its playlist was built. Setting the
 * state to CANCELLED stops a load between reads.
 */
final class PlaylistFile {
    /**
     * Volatile so that CANCELLED, when another thread sets it, is seen by the read loop in load.
     */
    volatile JobState state = JobState.PENDING;
    long timestamp;
    JSONObject json;

    PlaylistFile() {
    }

    PlaylistFile(Playlist playlist) {
        try {
            this.json = playlist.toJson();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        this.timestamp = playlist.timestamp;
    }

    final boolean isCancelled() {
        return this.state == JobState.CANCELLED;
    }

    /** A missing file throws FileNotFoundException; an unreadable one IOException. */
    final void load(Context context, String filename) throws IOException {
        if (isCancelled()) {
            return;
        }
        this.state = JobState.RUNNING;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.openFileInput(filename)) {
            byte[] buffer = new byte[8192];
            for (int n; !isCancelled() && (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            if (!isCancelled()) {
                this.json = new JSONObject(bytes.toString("UTF-8"));
                // A file without a numeric timestamp key fails here with JSONException, which ends
                // the load in ERROR.
                this.timestamp = this.json.getLong("timestamp");
                this.state = JobState.DONE;
            }
        } catch (JSONException e) {
            this.state = JobState.ERROR;
            throw new IOException(e);
        } catch (IOException e) {
            this.state = JobState.ERROR;
            throw e;
        }
    }

    final void write(DataOutputStream out) throws IOException {
        out.write(this.json.toString().getBytes("UTF-8"));
    }
}
