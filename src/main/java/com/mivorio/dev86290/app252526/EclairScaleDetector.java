/*
 * Turns a two-finger touch sequence into step-by-step scale factors for the shared listener. Each
 * move reports the ratio of the new finger distance to the previous one, centred on the midpoint
 * of the two fingers, so the factors multiply into the whole pinch.
 */
package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Pinch detection for API levels below 8, which have no ScaleGestureDetector: the scale follows
 * the distance between the first two pointers.
 */
class EclairScaleDetector extends ScaleDetector {
    private boolean inProgress;
    private float span;

    EclairScaleDetector(Context context) {
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN:
            span = span(event);
            // A gesture starts only with exactly two pointers down and apart; a zero span would
            // make the first ratio infinite.
            inProgress = event.getPointerCount() == 2 && span > 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (inProgress) {
                float next = span(event);
                listener.onScale(next / span, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                // Keeping the new span makes each factor relative to the last move, e.g. spans
                // 100, 120, 150 report 1.2 and then 1.25.
                span = next;
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Lifting any pointer ends the gesture; it starts again only on a new pointer-down.
            inProgress = false;
            break;
        }
        // Every event is consumed, whether or not a pinch is in progress.
        return true;
    }

    @Override
    boolean isInProgress() {
        return inProgress;
    }
}
