/*
 * Reads a track's tags from an AssetFileDescriptor on a background thread and hands them to a
 * MetadataCallback on the UI thread. doInBackground delegates to extractMetadata, which returns
 * TrackMetadata.empty() when the first descriptor is null or reading throws. onPostExecute
 * delivers the result only if the task was not cancelled. onCancelled drops the callback, so it
 * cannot be called later.
 */
package com.mivorio.dev86290.app252526;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoaderTask extends AsyncTask implements CancelableTask {
    private MetadataCallback listener;

    public MetadataLoaderTask(MetadataCallback listener) {
        this.listener = listener;
    }

    private static TrackMetadata extractMetadata(AssetFileDescriptor... args) {
        // Use MediaMetadataRetriever to get the tags for the track; an empty result is
        // returned if they cannot be read.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        // Only the first descriptor is read; any others are ignored.
        if (args[0] != null) {
            try {
                AssetFileDescriptor afd = args[0];
                retr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                // Tags that are missing come back as null from the retriever. For the artist, the
                // album-artist tag is used when the artist tag is null.
                return new TrackMetadataBuilder()
                        .setTitle(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                                retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                                retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException iae) {
                // Both catch blocks print the error and fall through to the empty result below.
                iae.printStackTrace();
            } catch (RuntimeException re) {
                re.printStackTrace();
            } finally {
                // The retriever is released on success and on failure alike; a return inside try
                // still runs this block first.
                try {
                    retr.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return TrackMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return extractMetadata((AssetFileDescriptor[]) params);
    }

    @Override
    protected final void onCancelled() {
        // Clearing the listener means a result finishing after cancellation is never delivered.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        final TrackMetadata metadata = (TrackMetadata) result;
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(metadata);
        }
    }
}
