/*
 * Contract for playlist parsers: parse turns a stream plus url, title, extension and format hints
 * into a PlaylistResult.
 */
package com.mivorio.dev86290.app252526;

import java.io.ByteArrayInputStream;
import java.util.List;

public interface PlaylistLoader {
    boolean isReady();
    List getItems();
    void reset();
    PlaylistResult parse(ByteArrayInputStream inStream, String url, String title, String fileExtension, StreamFormat streamFormat, String format);
}
