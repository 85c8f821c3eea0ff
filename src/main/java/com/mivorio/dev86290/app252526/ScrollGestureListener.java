package com.mivorio.dev86290.app252526;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Taps and scrolls on an ImageViewTouch: a double tap steps the zoom by computeZoom about the tap,
 * a scroll pans the image.
 */
final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ImageViewTouch view;

    ScrollGestureListener(ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        view.zoomTo(view.computeZoom(view.getScale(), view.getMaxZoom()), e.getX(), e.getY(), 200);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        view.scrolled = true;
        view.panBy(-distanceX, -distanceY);
        return true;
    }
}
