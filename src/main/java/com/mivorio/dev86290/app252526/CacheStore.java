/*
 * Store for cache entries addressed by key. Each entry holds strings, ints, a flag and a
 * CacheState, and the store can give an entry's path and URL and report state changes to one
 * listener.
 */
package com.mivorio.dev86290.app252526;

public interface CacheStore {
    boolean hasItem(String key);

    CacheItem getItem(String key);

    void putString(String key, String value);

    String getString(String key);

    void putInt(String key, int value);

    /**
     * Writes an int value and a state for one key in a single call.
     */
    void putIntAndState(String key, int value, CacheState state);

    int getInt(String key);

    void putBoolean(String key, boolean value);

    void setState(String key, CacheState state);

    CacheState getState(String key);

    boolean isAvailable(String key);

    void setListener(CacheStateListener listener);

    String getPath(String key);

    String getUrl(String key);

    String getRootPath();
}
