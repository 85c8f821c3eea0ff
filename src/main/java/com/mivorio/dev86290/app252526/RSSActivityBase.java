package com.mivorio.dev86290.app252526;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A feed screen: fetches the RSS feed at getFeedUrl into SQLite, gives createAdapter a Cursor over
 * the stored entries, and opens an entry in getDetailActivity. A fetch that fails keeps the
 * entries stored before.
 */
public abstract class RSSActivityBase extends SherlockActivity {
    private static final String TAG = "RSSActivityBase";

    private SQLiteDatabase db;
    private Cursor cursor;

    protected abstract DisplayMode getDisplayMode();

    protected abstract FeedAdapter createAdapter(Cursor cursor);

    protected abstract void putPhotoExtras(Intent intent);

    protected abstract void applyAdapter(FeedAdapter adapter);

    protected abstract boolean isRefreshable();

    protected abstract boolean isContentShown();

    protected abstract String getFeedUrl();

    protected abstract int getItemLayout();

    protected abstract ListView getListView();

    protected abstract String getFeedTitle();

    protected abstract void onFeedLoadStart();

    protected abstract void onFeedLoadEnd();

    protected abstract Class getDetailActivity();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getFeedTitle());
        db = openOrCreateDatabase("rss.db", MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS entry (_id INTEGER PRIMARY KEY, feed TEXT, title TEXT,"
                + " link TEXT, description TEXT, content TEXT, thumbnail TEXT)");
        // Loads once the screen is laid out: a subclass may attach adapters only after that.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh && isRefreshable()) {
            load();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Fetches the feed on a new thread, then hands the stored entries to a new adapter. */
    final void load() {
        onFeedLoadStart();
        final String url = getFeedUrl();
        new Thread() {
            @Override
            public void run() {
                try {
                    store(url);
                } catch (Exception e) {
                    Log.w(TAG, "feed not loaded: " + url, e);
                }
                final Cursor entries = db.query("entry", null, "feed = ?", new String[] { url }, null, null, "_id");
                // Runs the query here, off the main thread.
                entries.getCount();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Cursor old = cursor;
                        cursor = entries;
                        applyAdapter(createAdapter(entries));
                        if (old != null) {
                            old.close();
                        }
                        onFeedLoadEnd();
                    }
                });
            }
        }.start();
    }

    /** Parses the feed's items and replaces the entries stored for it. */
    private void store(String url) throws Exception {
        List<ContentValues> items = new ArrayList<ContentValues>();
        InputStream in = new URL(url).openStream();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Names keep their prefix, as in media:content.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            ContentValues item = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG && "item".equals(name)) {
                    item = new ContentValues();
                    item.put("feed", url);
                    // an element the item lacks is stored as an empty text, as an empty one is
                    for (String column : new String[] { "title", "link", "description", "content", "thumbnail" }) {
                        item.put(column, "");
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
                    items.add(item);
                    item = null;
                } else if (event != XmlPullParser.START_TAG || item == null) {
                    continue;
                } else if ("media:content".equals(name) || "media:thumbnail".equals(name)) {
                    item.put(name.substring(6), parser.getAttributeValue(null, "url"));
                } else if ("title".equals(name) || "link".equals(name) || "description".equals(name)) {
                    item.put(name, parser.nextText());
                }
            }
        } finally {
            in.close();
        }
        db.beginTransaction();
        try {
            db.delete("entry", "feed = ?", new String[] { url });
            for (ContentValues item : items) {
                db.insert("entry", null, item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private String get(String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /** Opens the entry at the position in the detail activity, with the subclass's extras. */
    protected final void show(int position) {
        cursor.moveToPosition(position);
        Intent intent = new Intent(this, getDetailActivity());
        intent.putExtra("TITLE", get("title"));
        intent.putExtra("DESCRIPTION", get("description"));
        intent.putExtra("CONTENT", get("content"));
        putPhotoExtras(intent);
        startActivity(intent);
    }

    /** Puts the link of the entry at the position on the clipboard. */
    protected final void addFlickrURL(int position) {
        cursor.moveToPosition(position);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(get("title"), get("link")));
    }
}
