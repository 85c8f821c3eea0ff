package com.mivorio.dev86290.app252526;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The bitmap cache the ImageLoaders share: an LruCache of an eighth of the heap, sized in bytes.
 */
public final class ImageCacheProvider extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    private static final ImageCacheProvider cache = new ImageCacheProvider();

    private ImageCacheProvider() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    public static ImageCacheProvider getCache() {
        return cache;
    }

    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
