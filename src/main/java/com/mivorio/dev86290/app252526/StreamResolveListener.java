package com.mivorio.dev86290.app252526;

/**
 * Receives the stream url found behind a playlist url (pls or m3u) and the next one as a fallback;
 * a null url means none was found.
 */
public interface StreamResolveListener {
    void onStreamResolved(String url, String fallbackUrl);
}
