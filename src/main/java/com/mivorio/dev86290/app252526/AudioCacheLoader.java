package com.mivorio.dev86290.app252526;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the cache that AudioCacheSaver wrote to the private file FILENAME and answers LOADED with
 * it in AUDIO_CACHE (an empty cache for a file not written yet), or ERROR, with that file name.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String filename = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FILENAME");
		final Intent result = new Intent("com.mivorio.dev86290.app252526.AudioCacheLoader.broadcast.LOADED");
		final Parcel parcel = Parcel.obtain();
		try {
			// a file not written yet holds an empty cache
			AudioCacheMap cache = new AudioCacheMap();
			final File file = getFileStreamPath(filename);
			if (file.exists()) {
				final byte[] data = new byte[(int) file.length()];
				final DataInputStream in = new DataInputStream(openFileInput(filename));
				try {
					in.readFully(data);
				} finally {
					in.close();
				}
				parcel.unmarshall(data, 0, data.length);
				parcel.setDataPosition(0);
				cache = (AudioCacheMap) AudioCacheMap.CREATOR.createFromParcel(parcel);
			}
			result.putExtra("com.mivorio.dev86290.app252526.extra.AUDIO_CACHE", cache);
		} catch (IOException e) {
			e.printStackTrace();
			result.setAction("com.mivorio.dev86290.app252526.AudioCacheLoader.broadcast.ERROR");
		} finally {
			parcel.recycle();
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.mivorio.dev86290.app252526.extra.FILENAME", filename);
		sendBroadcast(result);
	}
}
