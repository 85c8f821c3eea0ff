package com.mivorio.dev86290.app252526;

import android.view.MotionEvent;

/**
 * Detects a two-finger pinch and hands each change of scale to its listener; ImageViewTouch picks
 * the implementation for the API level.
 */
abstract class ScaleDetector {
    ScaleListener listener;

    abstract boolean onTouchEvent(MotionEvent event);

    abstract boolean isInProgress();
}
