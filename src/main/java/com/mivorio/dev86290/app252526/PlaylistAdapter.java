/*
 * Feeds one two-line list row per Playlist item, with the title in the first line and a status
 * text in the second. The setters swap the playlist or CacheStore and call notifyDataSetChanged so
 * that visible rows are rebuilt.
 */
package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a playlist: each item's title, and below it the item's cache state, or the player's
 * state on the current track while the player is not stopped.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private Playlist playlist;
    private CacheStore cacheStore;

    PlaylistAdapter(Context context, Playlist playlist, CacheStore cacheStore) {
        this.context = context;
        this.playlist = playlist;
        this.cacheStore = cacheStore;
    }

    final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    final void setCacheStore(CacheStore cacheStore) {
        this.cacheStore = cacheStore;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Without a playlist the list is empty, so getView is not asked for a row.
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
        // An empty default clears any text left over in a recycled row.
        String state = "";
        // Without a CacheStore, every item counts as NONE.
        CacheState cacheState = cacheStore == null ? CacheState.NONE : cacheStore.getState(item.getUrl());
        // Player state takes priority: the current row shows, say, Paused whatever its cache
        // state. The NONE, STOPPED and READY cache states show nothing.
        if (playlist.isCurrentIndex(position) && playlist.getPlayerState() != PlayerState.Stopped) {
            state = playlist.getPlayerState().name();
        }
        else if (cacheState != CacheState.NONE && cacheState != CacheState.STOPPED && cacheState != CacheState.READY) {
            state = cacheState.toDisplayText(context);
        }
        ((TextView) row.findViewById(android.R.id.text2)).setText(state);
        return row;
    }
}
