package com.mivorio.dev86290.app252526;

/**
 * Applies a pinch to the view: each change of scale zooms about the fingers' focus. The view
 * pulls the scale back into its range when the fingers lift.
 */
final class ScaleListener {
    private final ImageViewTouch view;

    ScaleListener(ImageViewTouch view) {
        this.view = view;
    }

    void onScale(float factor, float focusX, float focusY) {
        view.zoomTo(view.getScale() * factor, focusX, focusY);
    }
}
