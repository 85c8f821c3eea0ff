/*
 * Builds the launcher list from the activity_titles array and, on a tap, starts the activity named
 * at the same index of activity_classes, so both arrays must stay in the same order. Each row's
 * icon loads asynchronously: getView queues an IconRequest on the shared IconLoader and starts a
 * thread on its loader task. The loaded icons are recycled when the screen is destroyed.
 */
package com.mivorio.dev86290.app252526;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The start screen: lists activity_titles with their activity_icons and opens activity_classes[i]
 * on a tap.
 */
public class StartActivity extends ListActivity {
    private IconLoader iconLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconLoader = new IconLoader(new LruIconCache(this), this);
        final String[] titles = getResources().getStringArray(R.array.activity_titles);
        // Resource id 0 does no harm here because getView builds every row itself and never
        // inflates one.
        setListAdapter(new ArrayAdapter<String>(this, 0, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is not reused, so each call creates a new row and a new icon
                // request.
                LinearLayout row = new LinearLayout(StartActivity.this);
                row.setPadding(16, 16, 16, 16);
                ImageView icon = new ImageView(StartActivity.this);
                icon.setTag(position);
                TextView title = new TextView(StartActivity.this);
                title.setText(titles[position]);
                title.setTextSize(20);
                title.setPadding(16, 0, 0, 0);
                row.addView(icon);
                row.addView(title);
                IconRequest request = new IconRequest(iconLoader);
                request.iconIndex = position;
                request.callback = new ImageViewTagCallback(icon, position);
                // The queue is shared with the loader thread, so it is filled under the task's
                // lock.
                synchronized (iconLoader.loaderTask) {
                    iconLoader.requestQueue.add(request);
                }
                // The loader drains the queue and ends, and a thread that is leaving may not see
                // this request, so each request gets a thread; the task's lock serialises them.
                iconLoader.loaderThread = new Thread(iconLoader.loaderTask);
                iconLoader.loaderThread.start();
                return row;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        String[] classes = getResources().getStringArray(R.array.activity_classes);
        // Entries are class names relative to the package: an entry Foo starts <package>.Foo.
        startActivity(new Intent().setClassName(this, getPackageName() + "." + classes[position]));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        iconLoader.recycleIcons();
    }
}
