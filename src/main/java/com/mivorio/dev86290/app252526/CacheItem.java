package com.mivorio.dev86290.app252526;

/**
 * One url's entry in the cache: a position, the downloaded file's path, whether that file is
 * saved, and the url's state.
 */
public final class CacheItem {
    int position;
    String path = "";
    boolean saved;
    CacheState state = CacheState.NONE;

    /** A fresh entry for a url the cache does not hold. */
    public static CacheItem empty() {
        return new CacheItem();
    }

    public boolean isSaved() {
        return saved;
    }

    public CacheState getState() {
        return state;
    }
}
