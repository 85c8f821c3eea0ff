/*
 * Implements IconCache on a Picasso LruCache, keyed by the icon id as a decimal string. Icons are
 * stored as Bitmaps; drawables that are not bitmaps are drawn onto a new bitmap first. Icons come
 * back out as new BitmapDrawables built with the context's resources.
 */
package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Caches loaded icons using a Picasso LruCache object.
 */
public final class LruIconCache implements IconCache {
    private final LruCache lruCache;
    /**
     * Held weakly so the cache does not keep the context alive. Once the context is gone, get
     * returns null even for cached bitmaps, while contains can still be true.
     */
    private WeakReference contextRef = null;

    public LruIconCache(Context context) {
        this.lruCache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable get(int iconId) {
        Bitmap bm = lruCache.get(Integer.toString(iconId));
        Context context = null;
        Resources resources = null;
        if (this.contextRef != null) {
            context = (Context) this.contextRef.get();
            if (context != null) {
                resources = context.getResources();
            }
        }
        return bm != null && resources != null ? new BitmapDrawable(resources, bm) : null;
    }

    @Override
    public final void put(int iconId, Drawable newIcon) {
        // Convert the icon to a Bitmap which can be cached.
        Bitmap bm = null;
        if (newIcon instanceof BitmapDrawable) {
            bm = ((BitmapDrawable) newIcon).getBitmap();
        } else {
            int width = newIcon.getIntrinsicWidth();
            // Drawables with no intrinsic size report -1. Raising that to 1 pixel keeps
            // Bitmap.createBitmap from rejecting the size, so such icons become 1x1 bitmaps.
            if (width <= 0) width = 1;
            int height = newIcon.getIntrinsicHeight();
            if (height <= 0) height = 1;
            bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            newIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            newIcon.draw(canvas);
        }
        if (bm != null) {
            lruCache.set(Integer.toString(iconId), bm);
        }
    }

    @Override
    public final boolean contains(int iconId) {
        // Tests presence by fetching the bitmap, so the check also counts as a use in the LRU
        // order.
        return lruCache.get(Integer.toString(iconId)) != null;
    }
}
