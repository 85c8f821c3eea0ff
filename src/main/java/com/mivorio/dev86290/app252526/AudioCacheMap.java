/*
 * Holds per-url download and playback records, plus the root directory downloads go to. Writes go
 * through getOrCreateItem, so the first write for a url adds its item; reads go through getItem
 * and never add one. The single listener hears a state change only when the state really differs.
 * The whole map parcels to its root, a count and each item's fields; AudioCacheSaver stores that
 * parcel in a file and AudioCacheLoader reads it back through CREATOR.
 */
package com.mivorio.dev86290.app252526;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The CacheStore kept in memory: one CacheItem per url and the root directory downloads go to.
 * Writing a value creates the url's item; the listener hears of each change of state.
 */
public class AudioCacheMap implements CacheStore, Parcelable {

	public static final AudioCacheMap EMPTY = new AudioCacheMap();
	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private final String rootPath;
	private CacheStateListener listener;

	public AudioCacheMap() {
		rootPath = new File(Environment.getExternalStorageDirectory(), "com.mivorio.dev86290.app252526").getPath();
	}

	/**
	 * Reads in exactly the order writeToParcel writes: root, count, then for each item its url,
	 * position, path, saved as 0 or 1, and state by name. A renamed CacheState constant makes
	 * valueOf throw on a file saved before the rename.
	 */
	AudioCacheMap(Parcel in) {
		rootPath = in.readString();
		for (int n = in.readInt(); n > 0; n--) {
			final CacheItem item = new CacheItem();
			items.put(in.readString(), item);
			item.position = in.readInt();
			item.path = in.readString();
			item.saved = in.readInt() != 0;
			item.state = CacheState.valueOf(in.readString());
		}
	}

	private CacheItem getOrCreateItem(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	@Override
	public boolean hasItem(String key) {
		return items.containsKey(key);
	}

	@Override
	public CacheItem getItem(String key) {
		final CacheItem item = items.get(key);
		// An unknown url gets CacheItem.empty() back and is not added, so hasItem stays false
		// after a read.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public void putString(String key, String value) {
		getOrCreateItem(key).path = value;
	}

	@Override
	public String getString(String key) {
		return getItem(key).path;
	}

	@Override
	public void putInt(String key, int value) {
		getOrCreateItem(key).position = value;
	}

	@Override
	public void putIntAndState(String key, int value, CacheState state) {
		// The position is stored before the state, so a listener told of the change already sees
		// the new position.
		putInt(key, value);
		setState(key, state);
	}

	@Override
	public int getInt(String key) {
		return getItem(key).position;
	}

	@Override
	public void putBoolean(String key, boolean value) {
		getOrCreateItem(key).saved = value;
	}

	@Override
	public void setState(String key, CacheState state) {
		final CacheItem item = getOrCreateItem(key);
		// Setting the same state twice calls the listener once.
		if (item.state != state) {
			item.state = state;
			if (listener != null) {
				listener.onStateChanged(key, state);
			}
		}
	}

	@Override
	public CacheState getState(String key) {
		return getItem(key).state;
	}

	@Override
	public boolean isAvailable(String key) {
		return getItem(key).saved;
	}

	@Override
	public void setListener(CacheStateListener listener) {
		this.listener = listener;
	}

	/** The local path a download of the url goes to, in the root directory. */
	@Override
	public String getPath(String key) {
		// guessFileName takes the name from the url's last path segment, so a url ending in
		// /ep1.mp3 maps to rootPath/ep1.mp3.
		return new File(rootPath, URLUtil.guessFileName(key, null, null)).getPath();
	}

	/** The url whose file was downloaded to the path, or null. */
	@Override
	public String getUrl(String path) {
		// A linear scan that skips items with no path; if two urls share the path, the first in
		// HashMap order is returned.
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			if (entry.getValue().path != null && entry.getValue().path.equals(path)) {
				return entry.getKey();
			}
		}
		return null;
	}

	@Override
	public String getRootPath() {
		return rootPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(rootPath);
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			final CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeInt(item.position);
			out.writeString(item.path);
			out.writeInt(item.saved ? 1 : 0);
			out.writeString(item.state.name());
		}
	}
}
