/*
 * Exercises the photo grid Flickr3233 and the photo screen RSSPhotoContentActivity it opens. Each
 * test reaches the grid by tapping the start screen's second row. The served RSS feed's photos and
 * thumbnails are blank PNGs made in memory and served through Host. Images arrive through Volley
 * on the main looper, so the waits idle that looper in 100 ms steps and lay out the window at 480
 * by 800 each round until cells or the photo have drawables. Tests then refresh, tap, long-press,
 * zoom with touch events from ControlsTest and use the photo screen's menu, checking intents,
 * clipboard, wallpaper, download requests and panel state.
 */
package com.mivorio.dev86290.app252526;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

/** The photo feed grid: fetched, stored, shown, refreshed, and opened. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFeedTest {
    static final String FEED = "/feeds/photos_public.rss";

    /** An RSS feed with one item per name, each with a photo and a thumbnail served. */
    static byte[] feed(String... names) throws Exception {
        StringBuilder rss = new StringBuilder("<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Photos</title>");
        for (String name : names) {
            String url = "http://photos.example.org/" + name;
            rss.append("<item><title>").append(name).append("</title><link>").append(url)
                    .append("</link><description>&lt;b&gt;").append(name).append(" text&lt;/b&gt;</description>")
                    .append("<media:content url=\"").append(url).append(".png\"/><media:thumbnail url=\"")
                    .append(url).append("_s.png\"/></item>");
            Host.serve("/" + name + ".png", png(300, 200));
            Host.serve("/" + name + "_s.png", png(8, 8));
        }
        return rss.append("</channel></rss>").toString().getBytes("UTF-8");
    }

    /**
     * Encodes a blank RGB image, sized so width checks can tell a photo (300) from a thumbnail
     * (8).
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Measures and lays out at a fixed 480 by 800, so the grid has child views to count.
     */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    Flickr3233 activity;
    GridView grid;

    /** Runs until the grid shows this many photos. */
    void waitForPhotos(int count) {
        Host.runUntil(() -> {
            // Volley's ImageLoader hands out its responses in batches 100 ms apart.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            layout(activity.getWindow().getDecorView());
            // Ready only when the cell count matches and every cell's image has a drawable.
            if (grid.getChildCount() != count) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                if (((ImageView) grid.getChildAt(i)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    @Before
    public void start() throws Exception {
        Host.reset();
        Host.serve(FEED, feed("a", "b"));
        // As a user: the start screen's second row opens the photo feed.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.getListView().performItemClick(start.getListView().getChildAt(1), 1, 1);
        // Built from the intent the tap started, so the grid gets the extras StartActivity set.
        activity = (Flickr3233) Robolectric.buildActivity(Flickr3233.class, shadowOf(start).getNextStartedActivity()).setup().visible().get();
        grid = (GridView) activity.findViewById(R.id.gridview);
        waitForPhotos(2);
    }

    @Test
    public void showsTheFeedAsAGridOfPhotos() {
        // Width 8 shows the grid cells use thumbnails, not the full photos.
        assertEquals(4, grid.getNumColumns());
        assertEquals(2, grid.getAdapter().getCount());
        Drawable thumbnail = ((ImageView) grid.getChildAt(0)).getDrawable();
        assertEquals(8, ((BitmapDrawable) thumbnail).getBitmap().getWidth());
    }

    @Test
    public void refreshFetchesTheFeedAgain() throws Exception {
        // Serving a third item also serves its images, so the refresh can show three loaded cells.
        Host.serve(FEED, feed("a", "b", "c"));
        shadowOf(activity).clickMenuItem(R.id.refresh);
        waitForPhotos(3);
    }

    @Test
    public void aFailedFeedKeepsTheStoredPhotos() throws Exception {
        // A null body makes the refreshed fetch fail.
        Host.serve(FEED, null);
        FeedAdapter before = activity.mAdapter;
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // The test waits until the adapter object is replaced, so the refresh is known to have
        // finished before checking.
        Host.runUntil(() -> activity.mAdapter != before);
        // The two earlier photos are still shown, and tapping one still opens a screen.
        waitForPhotos(2);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTapOpensThePhotoAndALongPressCopiesItsLink() {
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), intent.getComponent().getClassName());
        // A tap passes the media:content photo URL; a long press copies the item's link, which has
        // no ".png".
        assertEquals("http://photos.example.org/b.png", intent.getStringExtra("CONTENT"));
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://photos.example.org/a", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    /** Taps the photo at the position and shows the photo screen it opens, its photo loaded. */
    ActivityController<RSSPhotoContentActivity> openPhoto(int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<RSSPhotoContentActivity> controller = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().visible();
        RSSPhotoContentActivity screen = controller.get();
        ImageViewTouch photo = (ImageViewTouch) screen.findViewById(R.id.photo);
        // Waits until the zoomable view holds the loaded photo, so callers can read its size and
        // scale.
        Host.runUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            layout(screen.getWindow().getDecorView());
            return photo.getDrawable() != null;
        });
        return controller;
    }

    @Test
    public void anItemWithoutDescriptionOrThumbnailShowsACellAndItsPhoto() throws Exception {
        // An item with only a title and a media:content URL: no link, description or thumbnail.
        Host.serve(FEED, ("<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><item><title>bare</title>"
                + "<media:content url=\"http://photos.example.org/a.png\"/></item></channel></rss>").getBytes("UTF-8"));
        shadowOf(activity).clickMenuItem(R.id.refresh);
        Host.runUntil(() -> {
            layout(activity.getWindow().getDecorView());
            return grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1;
        });
        // The photo still opens, and the description text is empty.
        RSSPhotoContentActivity screen = openPhoto(0).get();
        assertEquals("", ((TextView) screen.findViewById(R.id.photo_text)).getText().toString());
    }

    @Test
    public void aTapShowsThePhotoZoomable() {
        ImageViewTouch photo = (ImageViewTouch) openPhoto(1).get().findViewById(R.id.photo);
        // The zoomable view shows the full 300-wide photo at scale 1.
        assertEquals(300, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals(1f, photo.getScale(), 0.01f);
        // Double taps step 1, 2, 3, then back to 1 (max zoom 3).
        for (float scale : new float[] { 2f, 3f, 1f }) {
            ControlsTest.doubleTap(photo, 240, 300);
            assertEquals(scale, photo.getScale(), 0.01f);
        }
        // From 1 this tap zooms to 2, so the pinch below goes from 2 to 4.
        ControlsTest.doubleTap(photo, 240, 300);
        // A pinch that doubles the span doubles the scale; past the max it springs back on release.
        ControlsTest.pinch(photo, true);
        assertEquals(4f, photo.getScale(), 0.05f);
        ControlsTest.release(photo);
        assertEquals(3f, photo.getScale(), 0.01f);
        // At the max a double tap turns the steps back, so the next one zooms out to 1, even while
        // a spring back still runs: the new zoom replaces it. (A finger lifted while the scale is
        // still past the max springs back again, so the second tap is held until it is not.)
        ControlsTest.doubleTap(photo, 240, 300);
        // A second pinch past the max; both fingers are then lifted, which starts a spring back.
        ControlsTest.pinch(photo, true);
        ControlsTest.touch(photo, 10, ControlsTest.SECOND_UP, 40, 100, 440, 500);
        ControlsTest.touch(photo, 10, MotionEvent.ACTION_UP, 40, 100);
        // Two taps at the same point form the double tap that must zoom out to 1.
        ControlsTest.touch(photo, 50, MotionEvent.ACTION_DOWN, 240, 300);
        ControlsTest.touch(photo, 30, MotionEvent.ACTION_UP, 240, 300);
        ControlsTest.touch(photo, 50, MotionEvent.ACTION_DOWN, 240, 300);
        ControlsTest.touch(photo, 150, MotionEvent.ACTION_UP, 240, 300);
        // Idles long enough for the zoom animation to end before checking the scale.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(1f, photo.getScale(), 0.01f);
    }

    @Test
    public void theOptionsDoTheirWork() {
        ActivityController<RSSPhotoContentActivity> controller = openPhoto(1);
        RSSPhotoContentActivity screen = controller.get();
        shadowOf(screen).clickMenuItem(R.id.wallpaper);
        // The wallpaper is set from the full 300-wide photo.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(300, wallpaper.getWidth());

        shadowOf(screen).clickMenuItem(R.id.download_photo);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download request, for the opened photo's URL.
        assertEquals(1, downloads.getRequestCount());
        assertEquals("http://photos.example.org/b.png", shadowOf(downloads.getRequest(0)).getUri().toString());

        SlidingPanel panel = (SlidingPanel) screen.findViewById(R.id.text_panel);
        shadowOf(screen).clickMenuItem(R.id.photo_description);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel shows the description as plain text, without its markup.
        assertEquals("b text", ((TextView) screen.findViewById(R.id.photo_text)).getText().toString());
        // The open panel comes back open when the screen is made again, as on a rotation.
        controller.recreate();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.text_panel).getVisibility());
    }
}
