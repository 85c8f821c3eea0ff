package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Drains the owner's request queue on a background thread and posts results to the owner's
 * handler.
 */
final class IconLoaderTask implements Runnable {
    final IconLoader owner;

    IconLoaderTask(IconLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The lock is this task, not the queue; other code that touches requestQueue needs this
        // same lock.
        synchronized (this) {
            while (owner.requestQueue.size() > 0) {
                // Takes the oldest request first.
                IconRequest request = (IconRequest) owner.requestQueue.remove(0);
                if (request != null) {
                    // See if the requested icon is already in the cache. If it is, post a
                    // task to deliver the image so the caller gets the best performance.
                    if (owner.cache.contains(request.iconIndex)) {
                        // Only use the cache hit if it yields a non-null icon.
                        Drawable cachedIcon = owner.cache.get(request.iconIndex);
                        if (cachedIcon != null) {
                            // CachedIconTask reads the cache again on the handler thread rather
                            // than carrying this drawable.
                            owner.handler.post(new CachedIconTask(this, request));
                            continue;
                        }
                    }

                    Context context = null;
                    if (owner.contextRef != null) {
                        context = (Context) owner.contextRef.get();
                    }
                    TypedArray drawableArray = null;
                    if (owner.iconArrayRef != null) {
                        drawableArray = (TypedArray) owner.iconArrayRef.get();
                    }
                    if (drawableArray == null && context != null) {
                        // If the drawable array is null, that typically means it was weak-referenced
                        // and purged by the GC. Since we have a valid context, we can reload the
                        // resources and recover.
                        owner.reloadIcons(context.getResources());
                        if (owner.iconArrayRef != null) {
                            drawableArray = (TypedArray) owner.iconArrayRef.get();
                        }
                    }
                    // The index must be 0 or more, below 0xFFFFFF and below the array length. For
                    // example, index 5 on a 3-item array is skipped and no callback is made.
                    boolean arrayAccessIsValid = context != null
                            && drawableArray != null && request != null
                            && request.iconIndex >= 0 && request.iconIndex < 0xFFFFFF
                            && request.iconIndex < drawableArray.length();
                    if (arrayAccessIsValid) {
                        // A missing resource drops the request silently, and the callback is never
                        // called.
                        try {
                            final Drawable icon = drawableArray.getDrawable(request.iconIndex);
                            // A null drawable is neither cached nor delivered.
                            if (icon != null) {
                                // The icon load was successful, so we can cache it now to speed up
                                // future lookups.
                                owner.cache.put(request.iconIndex, icon);

                                // Start a new task to deliver the loaded icon back to whatever
                                // callback is waiting on it.
                                owner.handler.post(new IconDeliveryTask(this, request, icon));
                            }
                        } catch (Resources.NotFoundException e) {
                            // NO OP
                        }
                    }
                }
            }
        }
    }
}
