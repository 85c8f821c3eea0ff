package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * Shows each entry's thumbnail, loaded through the ImageLoader the feed activity shares.
 */
public class PhotoFeedAdapter extends FeedAdapter {
    private static ImageLoader imageLoader;

    public PhotoFeedAdapter(Context context, Cursor cursor, int layout) {
        super(context, cursor, layout);
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A recycled view drops the request of the entry it showed before.
        ImageLoader.ImageContainer old = (ImageLoader.ImageContainer) view.getTag();
        if (old != null) {
            old.cancelRequest();
        }
        String url = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
        view.setTag(imageLoader.get(url, ImageLoader.getImageListener((ImageView) view, 0, 0)));
    }
}
