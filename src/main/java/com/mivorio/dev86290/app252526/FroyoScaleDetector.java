/*
 * Forwards each touch event to the platform ScaleGestureDetector and passes every scale step, with
 * its factor and focus point, to the listener held by ScaleDetector. isInProgress reports the
 * platform detector's own gesture state.
 */
package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection on the platform's ScaleGestureDetector (API 8 and up).
 */
class FroyoScaleDetector extends ScaleDetector {
    private final ScaleGestureDetector detector;

    FroyoScaleDetector(Context context) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // Returning true marks the step handled, so the next factor is measured from this
                // step rather than accumulated.
                return true;
            }
        });
    }

    @Override
    boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    boolean isInProgress() {
        return detector.isInProgress();
    }
}
