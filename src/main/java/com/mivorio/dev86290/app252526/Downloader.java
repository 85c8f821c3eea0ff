/*
 * Downloads one http resource into a local file in a single blocking call. It sends an optional
 * Accept header and rejects a non-200 response or an unwanted content type before the file is
 * opened. It then copies in 8192-byte blocks, reporting each running total to a
 * DownloadProgressListener. The listener's cancelled flag is checked before every read, and the
 * file is deleted unless the copy ended uncancelled.
 */
package com.mivorio.dev86290.app252526;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Copies an http resource into a file over HttpURLConnection.
 */
final class Downloader {

    /**
     * No instances; download is only used statically.
     */
    private Downloader() {
    }

    /**
     * Throws IOException for a failed request or a MIME type in unacceptableMimeTypes. Progress
     * goes to the listener after each block; a copy that fails or is cancelled leaves no file.
     */
    static void download(String uri, File file, String acceptHeader,
            Collection<String> unacceptableMimeTypes, DownloadProgressListener listener) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
            final String type = connection.getContentType();
            // Only the media type before any ';' is compared, so "audio/mpeg; charset=x" is
            // matched as "audio/mpeg"; a null collection turns this check off.
            if (type != null && unacceptableMimeTypes != null
                    && unacceptableMimeTypes.contains(type.split(";")[0].trim())) {
                throw new IOException("Unacceptable MIME type: " + type);
            }
            // getContentLength gives -1 when the server sends no length, and that value is passed
            // on unchanged to the listener as the total.
            final long total = connection.getContentLength();
            final InputStream in = connection.getInputStream();
            // The file is opened only after both checks pass, so a rejected response never creates
            // or truncates it.
            final OutputStream out = new FileOutputStream(file);
            boolean complete = false;
            try {
                final byte[] buffer = new byte[8192];
                long copied = 0;
                int count;
                while (!listener.cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    copied += count;
                    listener.onProgress(copied, total);
                }
                // If cancelled is set after the last read but before this line, the finished copy
                // still counts as incomplete and is deleted.
                complete = !listener.cancelled;
            } finally {
                out.close();
                in.close();
                // This also runs when a read or write throws, so a partial file is removed before
                // the IOException propagates.
                if (!complete) {
                    file.delete();
                }
            }
        } finally {
            // The outer finally also disconnects when the status or type check throws.
            connection.disconnect();
        }
    }
}
