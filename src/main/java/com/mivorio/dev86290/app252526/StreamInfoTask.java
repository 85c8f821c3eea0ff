/*
 * Reads a track's tags with MediaMetadataRetriever on AsyncTask's worker thread and turns the six
 * extracted keys into a TrackMetadata. onPostExecute hands that result to the listener back on the
 * main thread. Cancelling clears the listener, so a late result is dropped.
 */
package com.mivorio.dev86290.app252526;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a track file or url off the main thread and passes them to the callback
 * unless the task is cancelled; TrackMetadata.empty() when they cannot be read.
 */
final class StreamInfoTask extends AsyncTask implements CancelableTask {
    private MetadataCallback listener;

    StreamInfoTask(MetadataCallback listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The first argument must be the path as a String; this cast sits outside the try, while a
        // null path fails inside it at contains() and yields the empty result.
        String path = (String) params[0];
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            // A "://" marks a url, which goes through the overload taking request headers, here an
            // empty map; anything else is opened as a local path.
            if (path.contains("://")) {
                retr.setDataSource(path, new HashMap());
            }
            else {
                retr.setDataSource(path);
            }
            return new TrackMetadataBuilder()
                    .setTitle(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
                    .setAlbum(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Any runtime failure while setting the source or extracting returns the shared empty
            // instance, which callers compare by identity.
            return TrackMetadata.empty();
        } finally {
            try {
                retr.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // Together with the isCancelled check in onPostExecute, this keeps a cancelled task from
        // calling back.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded((TrackMetadata) result);
        }
    }
}
