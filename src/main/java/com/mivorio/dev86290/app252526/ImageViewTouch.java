/*
 * Adds pinch zoom, scroll gestures and zoom stepping to ImageViewTouchBase. initialize builds a
 * scale detector chosen by API level and a GestureDetector that sends events to
 * ScrollGestureListener. onTouchEvent feeds each event to the scale detector first and to the
 * gesture detector only when no pinch is running, then on finger lift brings the scale back
 * between 1 and the maximum zoom. baseScale keeps the last scale set outside a pinch. computeZoom
 * steps between zoom levels using zoomStep, a third of the maximum zoom, which is reset on each
 * setImage.
 */
package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {

    ScaleDetector scaleDetector;
    protected GestureDetector gestureDetector;

    protected int touchSlop;
    protected ScrollGestureListener gestureListener;

    protected ScaleListener listener;

    protected float baseScale;
    protected int zoomDirection;
    protected float zoomStep;

    protected boolean scrolled;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Steps up by zoomStep while two more steps still fit under newScale, then reverses once. With
     * max zoom 3 and step 1, (1, 3) gives 2. (2, 3) keeps 3 and sets the direction to -1. The next
     * call returns 1 and sets it back to 1.
     */
    protected final float computeZoom(float oldScale, float newScale) {

        if (zoomDirection == 1) {
            if (oldScale + zoomStep * 2F <= newScale) {
                newScale = oldScale + zoomStep;
            } else {
                zoomDirection = -1;
            }
        } else {
            newScale = 1.0F;
            zoomDirection = 1;
        }
        return newScale;
    }

    @Override
    protected final void initialize() {
        super.initialize();
        touchSlop = ViewConfiguration.getTouchSlop();
        gestureListener = new ScrollGestureListener(this);
        listener = new ScaleListener(this);

        Context context = getContext();
        // Multi-touch scaling needs a different implementation before API level 8
        ScaleDetector scaleDetector;
        // Build.VERSION.SDK is a string and must be parsed before it is compared with the FROYO
        // level.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            scaleDetector = new EclairScaleDetector(context);
        } else {
            scaleDetector = new FroyoScaleDetector(context);
        }
        scaleDetector.listener = listener;

        this.scaleDetector = scaleDetector;

        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            this.gestureDetector = new GestureDetector(getContext(),
                    gestureListener);
        } else {
            // From FROYO on, the last argument true tells the GestureDetector to ignore
            // multi-touch, so two fingers do not also drive scrolls.
            this.gestureDetector = new GestureDetector(getContext(),
                    gestureListener, null, true);
        }

        baseScale = 1.0f;
        zoomDirection = 1;
    }

    @Override
    protected final void onScaleChanged(float scale) {
        super.onScaleChanged(scale);
        // While a pinch runs, baseScale keeps the scale from before the pinch.
        if (!scaleDetector.isInProgress()) {
            baseScale = scale;
        }
    }

    @Override
    public final void setImage(BitmapHolder bitmap, boolean reset) {
        super.setImage(bitmap, reset);
        // zoomStep is recomputed for each image because the maximum zoom can change with the
        // image.
        zoomStep = getMaxZoom() / 3F;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        scaleDetector.onTouchEvent(event);

        // During a pinch the gesture detector gets no events, so scrolls don't fight the scaling.
        if (!scaleDetector.isInProgress()) {
            this.gestureDetector.onTouchEvent(event);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            scrolled = false;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            // On lift, a scale below 1 returns to 1 and a scale above the maximum returns to the
            // maximum, so a pinch can overshoot only while fingers are down.
            if (getScale() < 1f) {
                zoomTo(1f, 50);
            }

            if (getScale() > getMaxZoom()) {
                zoomTo(getMaxZoom(), 500);
            }
            break;
        }
        // Every event is consumed, so touches on this view never pass to its parent.
        return true;
    }
}
