/*
 * Runs each request on the IntentService worker thread: it marshals the cache's parcel to bytes,
 * replaces the private file with them, and always broadcasts a result, switching the action to
 * ERROR on an IOException.
 */
package com.mivorio.dev86290.app252526;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the cache in AUDIO_CACHE, as its parcel, to the private file FILENAME and answers SAVED
 * or ERROR with that file name.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String filename = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FILENAME");
		final AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev86290.app252526.extra.AUDIO_CACHE");
		final Intent result = new Intent("com.mivorio.dev86290.app252526.AudioCacheSaver.broadcast.SAVED");
		final Parcel parcel = Parcel.obtain();
		try {
			cache.writeToParcel(parcel, 0);
			final FileOutputStream out = openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				// AudioCacheLoader unmarshalls these bytes, so the file reads back only while
				// AudioCacheMap's parcel layout stays the same.
				out.write(parcel.marshall());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			result.setAction("com.mivorio.dev86290.app252526.AudioCacheSaver.broadcast.ERROR");
		} finally {
			// Recycled in finally, so the pooled parcel is returned even when the write fails.
			parcel.recycle();
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.mivorio.dev86290.app252526.extra.FILENAME", filename);
		sendBroadcast(result);
	}
}
