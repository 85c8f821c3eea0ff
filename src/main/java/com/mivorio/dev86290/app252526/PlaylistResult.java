/*
 * Holds parse output: playlist info, its tracks and a completeness flag.
 */
package com.mivorio.dev86290.app252526;

import java.util.List;

public final class PlaylistResult {
    public PlaylistInfo info;
    public List tracks;
    public boolean complete;
}
