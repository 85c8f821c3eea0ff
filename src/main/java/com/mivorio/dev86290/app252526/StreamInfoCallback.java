/*
 * A single-method callback through which a finished StreamInfo result is handed back.
 */
package com.mivorio.dev86290.app252526;

public interface StreamInfoCallback {
    void onStreamInfo(StreamInfo info);
}
