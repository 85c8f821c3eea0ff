/*
 * Callback for a state change of a cache entry, identified by its key.
 */
package com.mivorio.dev86290.app252526;

public interface CacheStateListener {
    void onStateChanged(String key, CacheState state);
}
