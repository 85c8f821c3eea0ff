package com.mivorio.dev86290.app252526;

/**
 * What a parsed playlist says about itself: its title and the url it was read from.
 */
public final class PlaylistInfo {
    public String title;
    public String url;
}
