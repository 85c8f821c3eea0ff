package com.mivorio.dev86290.app252526;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates only urls the cache already holds. startDownloadImpl adds the item before starting the
 * downloader, so downloads not queued through this cache are ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService _owner) {
		service = _owner;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		final String action = intent.getAction();

		if ("com.mivorio.dev86290.app252526.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

			final String url = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FROM_URI");
			if (url != null && url.length() > 0 && service.cache.hasItem(url)) {
				final String path = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.TO_PATH");
				service.cache.setState(url, CacheState.DOWNLOADING);
				service.broadcastDownloading(url, path);
			}
		}

		if ("com.mivorio.dev86290.app252526.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

			final String url = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FROM_URI");
			if (url != null && url.length() > 0 && service.cache.hasItem(url)) {
				final String path = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.TO_PATH");
				// The item is marked true before it becomes DOWNLOADED, so anything reacting to
				// the state change already sees that value.
				service.cache.putBoolean(url, true);
				service.cache.setState(url, CacheState.DOWNLOADED);
				final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app252526.extra.AUTOPLAY", false);
				service.broadcastDownloaded(url, path,autoplay);
			}
		} else if ("com.mivorio.dev86290.app252526.FileDownloader.broadcast.CANCELLED".equals(action)) {

			// don't care about tracks we didn't queue
			final String from = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FROM_URI");
			if (from != null && from.length() > 0 && service.cache.hasItem(from)) {
				// Only the item's state changes here. No AudioCache broadcast is sent for a
				// cancel.
				service.cache.setState(from, CacheState.CANCELLED);
			}
		} else if ("com.mivorio.dev86290.app252526.FileDownloader.broadcast.ERROR".equals(action)) {

			// don't care about tracks we didn't queue
			final String url = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FROM_URI");
			if (url != null && url.length() > 0 && service.cache.hasItem(url)) {
				// The item becomes ERROR whether or not a message came with the broadcast. Only
				// the outgoing broadcast depends on the message.
				service.cache.setState(url, CacheState.ERROR);
				final String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.ERROR_MESSAGE");

				if (errorMessage != null && errorMessage.length() > 0) {
					service.broadcastErrorFile(errorMessage);
				} else {
					service.broadcastError();
				}
			}
		}
	}
}
