package com.mivorio.dev86290.app252526;

import android.graphics.drawable.Drawable;

/**
 * Defines an interface for caching icon resources.
 */
public interface IconCache {
    /**
     * May return null even when contains is true, so callers check both.
     */
    Drawable get(int iconId);
    void put(int iconId, Drawable newIcon);
    boolean contains(int iconId);
}
