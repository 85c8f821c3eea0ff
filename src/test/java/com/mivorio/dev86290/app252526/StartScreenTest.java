/*
 * Runs the start activity under Robolectric, lays its window out at 480 by 800 pixels and waits
 * until the second row's icon is set before any test runs. One test checks that both rows carry an
 * icon and that the first is labelled Podcast, then draws the window into a PNG. The other taps
 * each row in turn and checks which activity each tap starts.
 */
package com.mivorio.dev86290.app252526;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start screen; its first test is also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {
    private StartActivity activity;
    private ListView list;

    @Before
    public void start() {
        Host.reset();
        activity = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        // Exact measure and layout specs make the ListView create its row views; without them
        // getChildAt would have no rows to return.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        list = activity.getListView();
        // The icons arrive from the loader's thread through the main handler.
        Host.runUntil(() -> ((ImageView) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void showsEachScreenWithItsIcon() throws Exception {
        // Two rows match the two screen classes that the tap test expects, in the same order.
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());
            System.out.println("start screen row " + i + ": " + ((TextView) row.getChildAt(1)).getText());
        }
        assertEquals("Podcast", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getText().toString());
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the 480 by 800 layout, so the whole window is captured, and native
        // graphics mode gives real pixels.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
    }

    @Test
    public void aTapOnEachRowOpensItsScreen() {
        Class<?>[] screens = {Podcast4523.class, Flickr3233.class};
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // activity started by its own tap.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
