/*
 * Simple holder for a track's title, artist, album, path and tag list, all starting empty rather
 * than null.
 */
package com.mivorio.dev86290.app252526;

import java.util.ArrayList;
import java.util.List;

final class MediaMetadata {
    final MetadataReader owner;
    String title;
    String artist;
    String album;
    String path;
    List tags;

    MediaMetadata(MetadataReader owner) {
        this.owner = owner;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.path = "";
        this.tags = new ArrayList();
    }
}
