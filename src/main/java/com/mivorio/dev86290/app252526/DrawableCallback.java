/*
 * Receives a drawable once it has been loaded.
 */
package com.mivorio.dev86290.app252526;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableLoaded(Drawable image);
}
