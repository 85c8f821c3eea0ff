/*
 * Shows one feed photo. The CONTENT url is fetched through a Volley ImageLoader backed by the
 * shared image cache, and the bitmap it delivers is shown in the zoomable view and kept for the
 * wallpaper option. TITLE becomes the screen title and DESCRIPTION is rendered as HTML into the
 * sliding text panel. The options menu shows only the actions the launching intent enabled, and
 * the download option fetches the CONTENT url again through DownloadManager rather than reusing
 * the bitmap.
 */
package com.mivorio.dev86290.app252526;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.IOException;

/**
 * One photo of a feed, zoomable, with the options its extras allow: PHOTO_WALLPAPER sets it as the
 * wallpaper, PHOTO_DOWNLOAD downloads it into Pictures, PHOTO_TEXT slides its description up.
 */
public class RSSPhotoContentActivity extends SherlockActivity implements ImageLoader.ImageListener {
    private static final String TAG = "RSSPhotoContentActivity";

    private ImageViewTouch photo;
    private SlidingPanel textPanel;
    /**
     * Stays null until a response carries a bitmap; the wallpaper option does nothing before then.
     */
    private Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_photo_content);
        photo = (ImageViewTouch) findViewById(R.id.photo);
        textPanel = (SlidingPanel) findViewById(R.id.text_panel);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("TITLE"));
        ((TextView) findViewById(R.id.photo_text)).setText(Html.fromHtml(intent.getStringExtra("DESCRIPTION")));
        new ImageLoader(Volley.newRequestQueue(this), ImageCacheProvider.getCache())
                .get(intent.getStringExtra("CONTENT"), this);
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley calls back at once with no bitmap when the image is not cached, then again once
        // the image arrives; only a real bitmap is kept.
        if (response.getBitmap() != null) {
            bitmap = response.getBitmap();
            photo.setImage(new BitmapHolder(bitmap), true);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.w(TAG, "photo not loaded", error);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.photo_options_menu, menu);
        Intent intent = getIntent();
        // Each extra defaults to false, so an option stays hidden unless the caller sets it.
        menu.findItem(R.id.wallpaper).setVisible(intent.getBooleanExtra("PHOTO_WALLPAPER", false));
        menu.findItem(R.id.download_photo).setVisible(intent.getBooleanExtra("PHOTO_DOWNLOAD", false));
        menu.findItem(R.id.photo_description).setVisible(intent.getBooleanExtra("PHOTO_TEXT", false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.wallpaper:
            try {
                if (bitmap != null) {
                    WallpaperManager.getInstance(this).setBitmap(bitmap);
                }
            } catch (IOException e) {
                Log.w(TAG, "wallpaper not set", e);
            }
            return true;
        case R.id.download_photo:
            Uri uri = Uri.parse(getIntent().getStringExtra("CONTENT"));
            // The file is named after the url's last path segment, so a url ending in
            // /photos/cat.jpg is saved as Pictures/cat.jpg, and a notification shows when the
            // download completes.
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.getLastPathSegment())
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
            return true;
        case R.id.photo_description:
            // Opens the panel when it is not visible and closes it otherwise.
            textPanel.setOpen(textPanel.getVisibility() != View.VISIBLE, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
