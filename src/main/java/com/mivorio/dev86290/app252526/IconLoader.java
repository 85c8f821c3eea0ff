/*
 * Holds the shared state for loading icons in the background. That state is an icon cache, a
 * request queue that IconLoaderTask drains, a Handler that delivers results, and weak references
 * to the context and to the icon TypedArray. Because both references are weak, either may be
 * collected. When the task finds the array gone, it rebuilds it from the context through
 * reloadIcons.
 */
package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads icon resources from an XML array in the background using an IconLoaderTask.
 */
public final class IconLoader {
    final IconCache cache;
    final ArrayList requestQueue;
    /**
     * Bound to the looper of the thread that builds the loader, so icon callbacks run on that
     * thread.
     */
    final Handler handler = new Handler();
    final IconLoaderTask loaderTask = new IconLoaderTask(this);
    WeakReference contextRef = null;
    WeakReference iconArrayRef = null;
    private int iconArrayResId = 0;
    Thread loaderThread = null;

    IconLoader(IconCache iconCache, Context context) {
        this.cache = iconCache;
        this.requestQueue = new ArrayList();
        this.iconArrayResId = R.array.activity_icons;
        this.contextRef = new WeakReference(context);

        final Resources resources = context.getResources();
        if (resources != null) {
            this.iconArrayRef = new WeakReference(resources.obtainTypedArray(
                    R.array.activity_icons));
        }

        // The thread is created here but not started.
        loaderThread = new Thread(loaderTask);
    }

    public final void recycleIcons() {
        if (iconArrayRef != null) {
            TypedArray array = (TypedArray) iconArrayRef.get();
            if (array != null) {
                array.recycle();
            }
        }
    }

    public final void reloadIcons(Resources resources) {
        // The old array is recycled before being replaced, because a TypedArray holds resources
        // that should be returned.
        recycleIcons();
        if (resources != null) {
            this.iconArrayRef = new WeakReference(resources.obtainTypedArray(iconArrayResId));
        }
    }
}
