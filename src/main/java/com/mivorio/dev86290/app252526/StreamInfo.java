package com.mivorio.dev86290.app252526;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The status of a shoutcast stream, as its server's 7.html page gives it: current listeners,
 * status, peak listeners, max listeners, unique listeners, bitrate and song title.
 */
public final class StreamInfo {
    private static final StreamInfo NONE = new StreamInfo(new String[] {"0", "0", "0", "0", "0", "0", ""});

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    private StreamInfo(String[] fields) {
        this.currentListeners = Integer.parseInt(fields[0].trim());
        this.status = Integer.parseInt(fields[1].trim());
        this.peakListeners = Integer.parseInt(fields[2].trim());
        this.maxListeners = Integer.parseInt(fields[3].trim());
        this.uniqueListeners = Integer.parseInt(fields[4].trim());
        this.bitrate = Integer.parseInt(fields[5].trim());
        this.songTitle = fields[6];
    }

    /** The one result that stands for no info; compare it by identity. */
    public static StreamInfo none() {
        return NONE;
    }

    /**
     * Reads the status page of the server of a stream url, blocking; none() when it cannot be
     * read or parsed.
     */
    static StreamInfo read(String streamUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(new URL(streamUrl), "/7.html").openConnection();
            // shoutcast servers answer 7.html only to browsers
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            String[] fields = bytes.toString("UTF-8").replaceAll("<[^>]*>", "").trim().split(",", 7);
            return fields.length == 7 ? new StreamInfo(fields) : NONE;
        } catch (IOException | IllegalArgumentException e) {
            return NONE;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public final int getCurrentListeners() {
        return currentListeners;
    }

    public final int getStatus() {
        return status;
    }

    public final int getPeakListeners() {
        return peakListeners;
    }

    public final int getMaxListeners() {
        return maxListeners;
    }

    public final int getUniqueListeners() {
        return uniqueListeners;
    }

    public final int getBitrate() {
        return bitrate;
    }

    public final String getSongTitle() {
        return songTitle;
    }
}
