package com.mivorio.dev86290.app252526;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Sets a loaded image to an ImageView if the view's tag equals the specified id number.
 * This callback ensures correct images get assigned to correct views any time images
 * are loaded in the background.
 */
public final class ImageViewTagCallback implements DrawableCallback {
    /**
     * A soft reference, so a pending load does not keep the view alive.
     */
    private final SoftReference viewRef;
    private final int expectedTag;

    public ImageViewTagCallback(final ImageView view, int tag) {
        this.viewRef = new SoftReference(view);
        this.expectedTag = tag;
    }

    @Override
    public final void onDrawableLoaded(Drawable image) {
        final ImageView view = (ImageView) viewRef.get();
        if (view != null) {
            // Check the view to see what expected id is being used. If the expected id matches
            // the image id, then this image loaded to the correct view and can be used.
            Object viewTag = view.getTag();
            // Only an Integer tag equal to expectedTag accepts the image. A null tag, a
            // non-Integer tag or a different number means the view now expects another image, so
            // this one is dropped.
            if (viewTag != null) {
                if (viewTag instanceof Integer) {
                    Integer tag = (Integer) viewTag;
                    if (tag.intValue() == expectedTag) {
                        // The tag is cleared first, so a later load with the same id is not
                        // applied again.
                        view.setTag(null);
                        view.setImageDrawable(image);
                    }
                }
            }
        }
    }
}
