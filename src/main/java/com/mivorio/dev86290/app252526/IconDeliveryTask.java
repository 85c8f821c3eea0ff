package com.mivorio.dev86290.app252526;

import android.graphics.drawable.Drawable;

/**
 * Helper delivers a loaded icon back to the request's callback through the loader's handler.
 */
final class IconDeliveryTask implements Runnable {
    final IconRequest request;
    final Drawable drawable;
    final IconLoaderTask loader;

    IconDeliveryTask(IconLoaderTask loader, IconRequest request, Drawable drawable) {
        this.loader = loader;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        // Runs on the handler's thread; a request with a null callback is dropped.
        if (request.callback != null) {
            request.callback.onDrawableLoaded(drawable);
        }
    }
}
