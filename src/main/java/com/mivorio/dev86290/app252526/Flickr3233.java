/*
 * Shows a photo RSS feed as a four-column grid and fills in the RSSActivityBase hooks: the feed
 * URL, the item layout, an adapter that loads images through Volley, the detail activity and the
 * photo option extras. Attaching the adapter is held back until the grid's first layout pass.
 * applyAdapter stores the adapter and attaches it only after layout, and the layout listener
 * attaches one that came earlier. A tap on a cell calls show and a long press calls addFlickrURL.
 */
package com.mivorio.dev86290.app252526;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Flickr3233 extends RSSActivityBase implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    // (int) Number of columns for grid view
    private final int columnCount = 4;

    // (boolean) Allows wallpaper selection for images.
    private final boolean wallpaperEnabled = true;

    // (boolean) Allows download for images.
    private final boolean downloadEnabled = true;

    // (boolean) Allows description text display for images.
    private final boolean textEnabled = true;

    private GridView gridView = null;

    /**
     * Set by the global layout listener. An adapter supplied before the first layout is stored in
     * mAdapter and attached by that first layout pass.
     */
    boolean layedOut = false;
    private boolean mbFeedStarted = true;
    private boolean contentShown = false;
    /**
     * Latest adapter given to applyAdapter, kept so the layout listener can attach it later.
     */
    FeedAdapter mAdapter = null;
    private boolean mbTextMode = false;
    private int mLastPosition = 0;
    private int mSelectedPosition = 0;
    int mFirstVisibleItem = 0;
    int mLastVisibleItem = 0;

    private ImageLoader mImageLoader = null;

    @Override
    protected final DisplayMode getDisplayMode() {
        return DisplayMode.SHOW_RSS_CONTENT;
    }

    @Override
    protected final FeedAdapter createAdapter(Cursor cursor) {
        // One ImageLoader is built per activity, on the first createAdapter call, and reused for
        // later adapters. Its cache comes from ImageCacheProvider.getCache.
        if (mImageLoader == null) {
            RequestQueue queue = Volley.newRequestQueue(this);
            mImageLoader = new ImageLoader(queue, ImageCacheProvider.getCache());
        }

        PhotoFeedAdapter adapter = new PhotoFeedAdapter(this, cursor,
                getItemLayout());
        // setImageLoader is called through the class, so each call replaces the loader used by
        // PhotoFeedAdapter with this activity's loader.
        PhotoFeedAdapter.setImageLoader(mImageLoader);
        return adapter;
    }

    @Override
    protected final void putPhotoExtras(Intent intent) {
        if (intent != null) {
            intent.putExtra("PHOTO_WALLPAPER", wallpaperEnabled);
            intent.putExtra("PHOTO_DOWNLOAD", downloadEnabled);
            intent.putExtra("PHOTO_TEXT", textEnabled);
        }
    }

    /**
     * Set the adapter in the GridView once the grid has been laid out.
     * 
     * @param adapter
     */
    @Override
    protected final void applyAdapter(FeedAdapter adapter) {
        mAdapter = adapter;

        // Before layout the adapter is only stored. After layout it is attached at once, so a
        // later adapter replaces the earlier one.
        if (gridView != null && layedOut) {
            gridView.setAdapter(mAdapter);
        }
    }

    @Override
    protected final boolean isRefreshable() {
        return true;
    }

    @Override
    protected final boolean isContentShown() {
        return contentShown;
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Flickr3233_rss_feed_url);
    }

    @Override
    protected final int getItemLayout() {
        // mbTextMode is never set to true here, so photo_feed_entry is the layout used.
        return mbTextMode ? R.layout.photo_feed_entry_text
                : R.layout.photo_feed_entry;
    }

    @Override
    protected final ListView getListView() {
        // Returns null because the feed is shown in a GridView, not a ListView.
        return null;
    }

    @Override
    protected final String getFeedTitle() {
        return "RSS Photo Feed";
    }

    @Override
    protected final void onFeedLoadStart() {
    }

    @Override
    protected final void onFeedLoadEnd() {
    }

    @Override
    protected final Class getDetailActivity() {
        return RSSPhotoContentActivity.class;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView and the grid setup come before super.onCreate, so the views and listeners
        // exist by the time the base setup runs.
        setContentView(R.layout.photo_feed_grid);

        layedOut = false;
        gridView = (GridView) findViewById(R.id.gridview);

        if (gridView != null) {
            gridView.setOnItemClickListener(this);
            gridView.setOnItemLongClickListener(this);
            gridView.setNumColumns(columnCount);
            // The listener is never removed. It sets layedOut on every layout pass, not only the
            // first, and the first attaches an adapter that came before it.
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Only the first pass attaches an adapter. Once layedOut is true, any
                            // later adapter goes through applyAdapter.
                            if (!layedOut && mAdapter != null) {
                                gridView.setAdapter(mAdapter);
                            }
                            layedOut = true;
                        }
                    });
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        // The result comes from super, which gets the menu after this inflation.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position,
            long id) {
        show(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent,
            View v, int position, long id) {
        addFlickrURL(position);
        // Returning true consumes the long press, so a tap is not also handled for the same touch.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

}
