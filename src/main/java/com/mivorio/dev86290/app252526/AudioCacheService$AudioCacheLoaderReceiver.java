package com.mivorio.dev86290.app252526;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Accepts only results whose file name equals loadingFileName. Results for any other file,
 * including ones from before a reset, are dropped.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService _owner) {
		service = _owner;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		final String action = intent.getAction();

		if ("com.mivorio.dev86290.app252526.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			// ignore files this service didn't request
			final String filename = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFileName)) {
				service.loadedFileName = filename;
				// The whole cache is replaced by the parceled one. The old listener does not carry
				// over, so a new one is set below.
				service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app252526.extra.AUDIO_CACHE");
				if (service.loadedFileName.equals(service.pendingFileName)) {
					service.pendingFileName = "";
				}
				// The listener is attached before LOADED goes out, so changes made by LOADED
				// receivers reach it.
				service.cache.setListener(new CacheStateReceiverForwarder(this));
				service.broadcastLoaded(filename);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.mivorio.dev86290.app252526.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			// ignore files this service didn't request
			final String filename = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFileName)) {
				service.broadcastCancelled(filename);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.mivorio.dev86290.app252526.AudioCacheLoader.broadcast.ERROR".equals(action)) {

			// ignore files this service didn't request
			final String filename = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFileName)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
			}
		}
	}
}
