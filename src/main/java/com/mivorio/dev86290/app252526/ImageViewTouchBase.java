package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that fits its bitmap to the view and zooms and pans over that fit, through an image
 * matrix drawn with ScaleType.MATRIX. A scale of 1 is the fit; the image never leaves a gap at an
 * edge it could cover, and is centred where it is smaller than the view.
 */
public abstract class ImageViewTouchBase extends ImageView {
    private final Matrix baseMatrix = new Matrix(); // fits the bitmap into the view
    private final Matrix suppMatrix = new Matrix(); // the zoom and pan over the fit
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private BitmapHolder holder;
    private float maxZoom = 3f;
    private Runnable zoomAnimation; // the animated zoom running, if any

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows the bitmap fitted to the view; reset drops the zoom and pan. */
    public void setImage(BitmapHolder bitmap, boolean reset) {
        holder = bitmap;
        setImageBitmap(bitmap.bitmap);
        if (reset) {
            suppMatrix.reset();
        }
        float width = getWidth(), height = getHeight();
        if (width == 0 || height == 0) {
            return; // fitted once the view is laid out
        }
        float w = bitmap.bitmap.getWidth(), h = bitmap.bitmap.getHeight();
        float fit = Math.min(width / w, height / h);
        baseMatrix.setScale(fit, fit);
        // Zooms at least to 3, or to twice the bitmap's own pixel size.
        maxZoom = Math.max(3f, 2f / fit);
        center();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && holder != null) {
            setImage(holder, false);
        }
    }

    protected float getMaxZoom() {
        return maxZoom;
    }

    /** The zoom over the fit. */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    protected void onScaleChanged(float scale) {
    }

    /** Zooms to the scale about the point at once. */
    protected void zoomTo(float scale, float centerX, float centerY) {
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        center();
        onScaleChanged(getScale());
    }

    /** Zooms to the scale about the view's centre over durationMs. */
    protected void zoomTo(float scale, float durationMs) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    /** Zooms to the scale about the point over durationMs, one step a frame. */
    protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float from = getScale();
        final long start = SystemClock.uptimeMillis();
        // a new animated zoom replaces the one running
        removeCallbacks(zoomAnimation);
        post(zoomAnimation = new Runnable() {
            @Override
            public void run() {
                float t = Math.min(durationMs, SystemClock.uptimeMillis() - start);
                zoomTo(from + (scale - from) * t / durationMs, centerX, centerY);
                if (t < durationMs) {
                    postDelayed(this, 16);
                }
            }
        });
    }

    protected void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        center();
    }

    /** Shifts the image into the view and draws it with the base and zoom matrices. */
    private void center() {
        if (holder == null) {
            return;
        }
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, holder.bitmap.getWidth(), holder.bitmap.getHeight());
        displayMatrix.mapRect(rect);
        float dx = shift(rect.left, rect.right, getWidth());
        float dy = shift(rect.top, rect.bottom, getHeight());
        suppMatrix.postTranslate(dx, dy);
        displayMatrix.postTranslate(dx, dy);
        setImageMatrix(displayMatrix);
    }

    private static float shift(float start, float end, float size) {
        if (end - start < size) {
            return (size - end - start) / 2;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
