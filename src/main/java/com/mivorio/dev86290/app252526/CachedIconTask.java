package com.mivorio.dev86290.app252526;

import android.graphics.drawable.Drawable;

final class CachedIconTask implements Runnable {
    final IconLoaderTask loader;
    final IconRequest request;

    CachedIconTask(IconLoaderTask loader, IconRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final void run() {
        // See if the icon request's callback is not null. If not, it's ok to deliver
        // the icon to the callback. Otherwise, there is no need to proceed.
        if (request.callback != null) {
            // Reads the cache again here; if the entry was evicted since the check, nothing is
            // delivered.
            Drawable cachedIcon = loader.owner.cache.get(request.iconIndex);
            if (cachedIcon != null) {
                request.callback.onDrawableLoaded(cachedIcon);
            }
        }
    }
}
