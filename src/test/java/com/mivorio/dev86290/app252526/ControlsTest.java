/*
 * Drives two custom views under Robolectric with synthetic touch events and hand-stepped
 * animations. touch builds each multi-pointer MotionEvent after letting the main looper's clock
 * run on, and doubleTap, pinch and release build gestures from it. The static downTime is set by
 * an ACTION_DOWN and reused by every later event, so each gesture must begin with one.
 */
package com.mivorio.dev86290.app252526;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.AbsSavedState;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The controls layouts use: TouchImageView pans and zooms, SlidingPanel opens and closes. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    private static long downTime;

    /** Sends a touch with one pointer per (x, y) pair, after ms of host time. */
    static void touch(View view, int ms, int action, float... xy) {
        // Idling first puts this event ms after the previous one, so the view sees real gaps
        // between taps and moves.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // One pointer per (x, y) pair: four values give two pointers, and an odd trailing value is
        // dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal the pair index, so the second pair is always pointer 1, the one
            // SECOND_DOWN and SECOND_UP name.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /**
     * The pointer index 1, shifted into the action's index bits, marks the second finger as the
     * one going down or up.
     */
    static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Two taps at a point, then time for the zoom animation. */
    static void doubleTap(View view, float x, float y) {
        touch(view, 500, MotionEvent.ACTION_DOWN, x, y);
        touch(view, 50, MotionEvent.ACTION_UP, x, y);
        // The second down follows the first up by 100 ms, well inside the platform's 300 ms
        // double-tap timeout.
        touch(view, 100, MotionEvent.ACTION_DOWN, x, y);
        touch(view, 50, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Two fingers on a diagonal spread from span 283 to 566; with lift they then leave. */
    static void pinch(View view, boolean hold) {
        touch(view, 500, MotionEvent.ACTION_DOWN, 190, 250);
        // The midpoint of the two fingers stays at (240, 300) in every event of the pinch, so it
        // scales without panning.
        touch(view, 10, SECOND_DOWN, 190, 250, 290, 350);
        touch(view, 10, MotionEvent.ACTION_MOVE, 140, 200, 340, 400);
        // The finger distance goes from hypot(200, 200) ≈ 283 after the first move to hypot(400,
        // 400) ≈ 566, a factor of 2, the zoom the tests expect.
        touch(view, 10, MotionEvent.ACTION_MOVE, 40, 100, 440, 500);
        if (!hold) {
            release(view);
        }
    }

    static void release(View view) {
        // The second finger lifts first, and its up event still carries both pointers, as Android
        // reports the leaving pointer in it.
        touch(view, 10, SECOND_UP, 40, 100, 440, 500);
        touch(view, 10, MotionEvent.ACTION_UP, 40, 100);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void touchImageViewZoomsByPinchAndPansWithinTheImage() {
        Host.reset();
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        // A 200x100 image in a 400x400 view: fitting scales it by 2 to 400x200, which leaves (400
        // - 200) / 2 = 100 above it.
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        float[] values = new float[9];

        // Fitted 400x200, centred: nothing to pan at zoom 1.
        touch(view, 0, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, 10, MotionEvent.ACTION_MOVE, 100, 300);
        touch(view, 10, MotionEvent.ACTION_UP, 100, 300);
        view.getImageMatrix().getValues(values);
        assertEquals(0f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(100f, values[Matrix.MTRANS_Y], 0.01f);

        pinch(view, false);
        assertEquals(2f, view.currentZoom, 0.01f);
        view.getImageMatrix().getValues(values);
        // A matrix scale of 4 is the fit scale 2 times the zoom 2.
        assertEquals(4f, values[Matrix.MSCALE_X], 0.01f);

        // 800x400 content in a 400x400 view: a pan stops at each edge.
        touch(view, 0, MotionEvent.ACTION_DOWN, 200, 200);
        // A drag of -800 px would pass the edge; with 800 px of content in a 400 px view the
        // translation clamps at 400 - 800 = -400, and the 400 px content height fills the view, so
        // y is 0.
        touch(view, 10, MotionEvent.ACTION_MOVE, -600, 300);
        view.getImageMatrix().getValues(values);
        assertEquals(-400f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(0f, values[Matrix.MTRANS_Y], 0.01f);
        touch(view, 10, MotionEvent.ACTION_MOVE, 900, 300);
        touch(view, 10, MotionEvent.ACTION_UP, 900, 300);
        view.getImageMatrix().getValues(values);
        assertEquals(0f, values[Matrix.MTRANS_X], 0.01f);

        // an image from a resource zooms as far
        TouchImageView fromResource = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        fromResource.setImageResource(R.drawable.ic_photos);
        fromResource.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        fromResource.layout(0, 0, 400, 400);
        pinch(fromResource, false);
        assertEquals(2f, fromResource.currentZoom, 0.01f);
    }

    @Test
    public void slidingPanelOpensAndClosesAndKeepsItsState() {
        Context context = RuntimeEnvironment.getApplication();
        RelativeLayout parent = new RelativeLayout(context);
        SlidingPanel panel = new SlidingPanel(context, null);
        panel.addView(new TextView(context), 400, 100);
        panel.setVisibility(View.GONE);
        parent.addView(panel);

        panel.setOpen(true, true);
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 800);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotNull(panel.getAnimation());
        // The expected top, 700, is the parent's 800 height less the child's 100, so the panel
        // sits at the parent's bottom.
        assertEquals(700, panel.getTop());

        // Closing slides down and fades out; the panel is gone when the slide ends.
        panel.setOpen(false, true);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The animation is stepped by hand: time 0 starts it and time 301 is past its end, so no
        // frame clock is needed.
        panel.getAnimation().getTransformation(0, new Transformation());
        panel.getAnimation().getTransformation(301, new Transformation());
        assertEquals(View.GONE, panel.getVisibility());

        // The saved open state is read back after the view's own saved state.
        Parcel parcel = Parcel.obtain();
        // An empty View.BaseSavedState fills the leading part of the parcel, so the int written
        // after it is the only panel data.
        new View.BaseSavedState(AbsSavedState.EMPTY_STATE).writeToParcel(parcel, 0);
        parcel.writeInt(1);
        parcel.setDataPosition(0);
        SlidingPanel.SavedState state = (SlidingPanel.SavedState) SlidingPanel.SavedState.CREATOR.createFromParcel(parcel);
        assertEquals(1, state.openState);
    }
}
