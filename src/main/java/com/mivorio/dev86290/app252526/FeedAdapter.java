package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.database.Cursor;
import android.widget.ResourceCursorAdapter;

/**
 * Adapter over the stored entries of a feed, one view of the item layout per entry.
 */
public abstract class FeedAdapter extends ResourceCursorAdapter {

    public FeedAdapter(Context context, Cursor cursor, int layout) {
        super(context, layout, cursor, 0);
    }
}
