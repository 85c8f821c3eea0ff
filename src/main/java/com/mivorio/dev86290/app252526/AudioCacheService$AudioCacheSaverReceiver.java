package com.mivorio.dev86290.app252526;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Accepts only results for savingFileName. Saved, cancelled and error all go on to load the
 * pending file, so a switch started by requestFile finishes even when the save fails.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService _owner) {
		service = _owner;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		final String action = intent.getAction();

		if ("com.mivorio.dev86290.app252526.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			// ignore files this service didn't request
			final String filename = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFileName)) {
				service.broadcastSaved(filename);
				service. saving = false;
				service.savingFileName = "";
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					// startLoad clears the pending name only when it starts the load. Clearing it
					// here also drops it when the load is skipped because that file is already
					// loading.
					service.startLoad(service.pendingFileName);

					service.pendingFileName = "";
				}
			}
		} else if ("com.mivorio.dev86290.app252526.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			// ignore files this service didn't request
			final String filename = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFileName)) {
				service.broadcastCancelled(filename);
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.startLoad(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		} else if ("com.mivorio.dev86290.app252526.AudioCacheSaver.broadcast.ERROR".equals(action)) {

			// ignore files this service didn't request
			final String filename = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFileName)) {
				service.broadcastError();
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.startLoad(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}
	}
}
