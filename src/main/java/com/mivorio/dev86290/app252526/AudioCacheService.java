/*
 * Keeps a store of audio download records and serves the CacheStore calls from it, while loads,
 * saves and downloads run as separate started services whose results come back as broadcasts. The
 * three receivers registered in onCreate match those broadcasts against the loading and saving
 * file names and the cache items, update the state, and re-broadcast the results under AudioCache
 * actions. requestFile switches cache files in two steps: it saves the loaded file first, and the
 * saver receiver then starts the pending load. The receivers, the start commands and the public
 * methods all read and change the same fields and cache. onDestroy unregisters the receivers and
 * saves the loaded file.
 */
package com.mivorio.dev86290.app252526;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {

	/**
	 * Name of the file whose contents are in cache. Only the loader receiver sets it, on LOADED.
	 * While it is empty, requestFile loads directly without saving first.
	 */
	String loadedFileName = "";
	/**
	 * File to load once the current save finishes. The saver receiver consumes it on SAVED,
	 * CANCELLED or ERROR, and startLoad clears it when it starts that same file.
	 */
	String pendingFileName = "";

	/**
	 * Set when a load or save service is started. They are cleared when its matching result
	 * broadcast arrives, or when the receivers are created or torn down.
	 */
	boolean loading, saving;
	/**
	 * Name of the load or save in flight. Receivers ignore result broadcasts for any other name.
	 * startLoad and startSave refuse to restart a name while it is still set.
	 */
	String loadingFileName, savingFileName;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private FileDownloaderReceiver downloaderReceiver;

	private final Handler handler;

	/**
	 * Becomes null after onDestroy, and the CacheStore methods then return fallback values. The
	 * loader receiver replaces it whole on LOADED.
	 */
	CacheStore cache;
	/**
	 * setListener stores the listener here and does not pass it to cache. The cache's own listener
	 * is a forwarder set in onCreate and on load.
	 */
	CacheStateListener listener;

	public AudioCacheService() {
		// An empty map is created here, so the delegating methods work before onCreate runs.
		cache = new AudioCacheMap();
		handler = new Handler();
	}

	// CacheStore implementation, delegated to the current cache
	@Override
	public final CacheItem getItem(String url) {
		// Each read below falls back to an empty or neutral value when cache is null, for example
		// CacheItem.empty(), "", false, -1 or CacheState.NONE.
		return cache != null ? cache.getItem(url) : CacheItem.empty();
	}

	@Override
	public final String getRootPath() {
		return cache != null ? cache.getRootPath() : "";
	}

	@Override
	public final void setListener(CacheStateListener listener) {
		this.listener = listener;
	}

	@Override
	public final boolean hasItem(String url) {
		return cache != null ? cache.hasItem(url) : false;
	}

	@Override
	public final boolean isAvailable(String url) {
		return cache != null ? cache.isAvailable(url) : false;
	}

	@Override
	public final int getInt(String url) {
		return cache != null ? cache.getInt(url) : -1;
	}

	@Override
	public final CacheState getState(String url) {
		return cache != null ? cache.getState(url) : CacheState.NONE;
	}

	@Override
	public final String getString(String url) {
		return cache != null ? cache.getString(url) : "";
	}

	@Override
	public final String getPath(String url) {
		return cache != null ? cache.getPath(url) : "";
	}

	@Override
	public final String getUrl(String filePath) {
		return cache != null ? cache.getUrl(filePath) : "";
	}

	@Override
	public final void putInt(String url, int value) {
		// Writes are silently dropped while cache is null.
		if (cache != null) {
			cache.putInt(url, value);
		}
	}

	@Override
	public final void putIntAndState(String url, int value, CacheState state) {
		if (cache != null) {
			cache.putIntAndState(url, value, state);
		}
	}

	@Override
	public final void setState(String url, CacheState state) {
		if (cache != null) {
			cache.setState(url, state);
		}
	}

	@Override
	public final void putString(String url, String value) {
		if (cache != null) {
			cache.putString(url, value);
		}
	}

	@Override
	public final void putBoolean(String url, boolean value) {
		if (cache != null) {
			cache.putBoolean(url, value);
		}
	}

	// end impl

	final void startSave(String filename) {
		// Needs a non-empty name, a live cache and no save of the same name already in flight. For
		// example, a second startSave("a.dat") before SAVED for "a.dat" arrives is ignored. The
		// cast requires cache to be an AudioCacheMap, because it travels to the saver as a
		// parcelable extra.
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFileName)) {
			final Intent service = new Intent(this, AudioCacheSaver.class);
			service.putExtra("com.mivorio.dev86290.app252526.extra.AUDIO_CACHE", (AudioCacheMap) cache);
			service.putExtra("com.mivorio.dev86290.app252526.extra.FILENAME", filename);
			// The flags are set before the service starts, so the saver receiver can match the
			// result broadcast against savingFileName.
			saving = true;
			savingFileName = filename;
			startService(service);
		}
	}

	final void startLoad(String filename) {
		// Same guard as startSave, keyed on loadingFileName. The loader gets only the file name,
		// and the loaded map comes back in the LOADED broadcast.
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFileName)) {
			final Intent service = new Intent(this, AudioCacheLoader.class);
			service.putExtra("com.mivorio.dev86290.app252526.extra.FILENAME", filename);
			loading = true;
			loadingFileName = filename;
			startService(service);
			// A direct load of the pending file satisfies the pending request, so it must not run
			// a second time after a save.
			if (filename.equals(pendingFileName)) {
				pendingFileName = "";
			}
		}
	}

	/**
	 * Three cases. If nothing is loaded, the file loads at once. If a different file is loaded, it
	 * is saved first. For example, with "a" loaded, requestFile("b") sets pending to "b" and saves
	 * "a", and the SAVED broadcast for "a" then starts the load of "b".
	 */
	public final void requestFile(String filename) {
		if (filename != null && filename.length() > 0) {
			if (loadedFileName == null || loadedFileName.length() == 0) {
				startLoad(filename);
			} else if (!filename.equals(loadedFileName)) {
				pendingFileName = filename;

				// first save current cache to its own file
				startSave(loadedFileName);
			} else {
				// The requested file is already loaded, so any queued switch is dropped.
				pendingFileName = "";
			}
		}
	}

	/**
	 * Returns true when a download was started or the file was found already on disk. It returns
	 * false for a null cache, an empty url, or when startDownloadImpl finds no network.
	 */
	public final boolean startDownload(String url, boolean overwrite, boolean playOnceLoaded) {
		if (cache != null && url != null && url.length() > 0) {
			// An overwrite, or an item not marked available, always goes to the downloader without
			// checking the disk.
			if (overwrite || !cache.isAvailable(url)) {
				return startDownloadImpl(url, playOnceLoaded);
			}

			// is available @ cache path?
			final String path = cache.getString(url);
			// The item is marked available and its stored path still exists, so it is set READY
			// and ALREADY_IN_CACHE is announced instead of downloading. If the file has vanished,
			// execution falls through to a fresh download.
			if (new File(path).exists()) {
				cache.setState(url, CacheState.READY);
				final Intent intent = new Intent();
				intent.setAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI", url);
				intent.putExtra("com.mivorio.dev86290.app252526.extra.TO_PATH", path);
				intent.putExtra("com.mivorio.dev86290.app252526.extra.AUTOPLAY", playOnceLoaded);

				sendBroadcast(intent);
				return true;
			}

			return startDownloadImpl(url, playOnceLoaded);
		}

		return false;
	}

	private boolean startDownloadImpl(String url, boolean playOnceLoaded) {
		// With no network it returns false and leaves the item's state and stored path unchanged.
		if (NetworkChecker.isAvailable()) {
			// QUEUED is set before the service starts. cancelDownload deliberately leaves QUEUED
			// items alone, so only the DOWNLOADING broadcast makes an item cancellable.
			cache.setState(url, CacheState.QUEUED);
			// Creates the cache root directory, so the target path's parent exists before the
			// downloader writes to it.
			new File(cache.getRootPath()).mkdirs();
			// The value from getPath(url) is stored as the item's string. startDownload and
			// deleteItem read it back as the file path, and it is sent as TO_PATH below.
			cache.putString(url, cache.getPath(url));

			final Intent service = new Intent(this, FileDownloader.class);
			service.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI", url);
			service.putExtra("com.mivorio.dev86290.app252526.extra.TO_PATH", cache.getString(url));
			service.putExtra("com.mivorio.dev86290.app252526.extra.ACCEPT_HEADER", "audio/*");
			service.putExtra("com.mivorio.dev86290.app252526.extra.AUTOPLAY", playOnceLoaded);
			// The downloader always gets OVERWRITE false here, whatever overwrite value
			// startDownload received.
			service.putExtra("com.mivorio.dev86290.app252526.extra.OVERWRITE", false);
			final ArrayList<String> mimetypes = new ArrayList<String>();
			mimetypes.add("text/html");
			service.putStringArrayListExtra("com.mivorio.dev86290.app252526.extra.UNACCEPTABLE_MIME_TYPES", mimetypes);
			startService(service);
			return true;
		}
		return false;
	}

	/**
	 * Only an item in DOWNLOADING gets a CANCEL request to FileDownloader. The later CANCELLED
	 * broadcast from the downloader is what sets the item's state to CANCELLED.
	 */
	public final void cancelDownload(String url) {
		if (cache != null && url != null && url.length() > 0) {
			final CacheState state = cache.getState(url);
			if (state == CacheState.QUEUED) {
				// queued downloads are not cancelled here
			} else if (state == CacheState.DOWNLOADING) {
				final Intent intent = new Intent("com.mivorio.dev86290.app252526.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
				intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI", url);
				startService(intent);
			}
		}
	}

	/**
	 * Returns true whenever the guard passes, even if the stored path is empty and nothing is
	 * done. The guard also requires the network to be available. An existing file is deleted
	 * asynchronously through FileDeleteTask, and the FileDeleteCallback receives this service, the
	 * url and the path.
	 */
	public final boolean deleteItem(String url) {
		boolean didSomething = false;
		if (cache != null && url != null && url.length() > 0 && NetworkChecker.isAvailable() && cache.isAvailable(url)) {
			didSomething = true;
			final String path = cache.getString(url);
			if (path != null && path.length() > 0) {
				if (new File(path).exists()){
					new FileDeleteTask(new FileDeleteCallback(this, url, path)).execute(new String[] { path });
				} else {
					// The file is already gone, so only the record is updated: the boolean is set
					// false and the state returns to READY.
					cache.putBoolean(url, false);
					cache.setState(url, CacheState.READY);
				}
			}
		}
		return didSomething;
	}

	/**
	 * Each broadcast helper below sends an implicit intent in CATEGORY_DEFAULT under an AudioCache
	 * action. FROM_URI and TO_PATH carry the url and the local path.
	 */
	final void broadcastDownloading(String from, String to) {
		// update broadcast
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI", from);
		intent.putExtra("com.mivorio.dev86290.app252526.extra.TO_PATH",to);
		sendBroadcast(intent);
	}

	final void broadcastDownloaded(String from, String to, boolean autoPlay) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI", from);
		intent.putExtra("com.mivorio.dev86290.app252526.extra.TO_PATH",to);
		intent.putExtra("com.mivorio.dev86290.app252526.extra.AUTOPLAY", autoPlay);
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String from, String to) {
		// update broadcast
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI", from);
		intent.putExtra("com.mivorio.dev86290.app252526.extra.TO_PATH", to);
		sendBroadcast(intent);
	}

	/**
	 * A generic error carries an empty FILE extra. The loader and saver receivers use it for
	 * failures, and the downloader receiver uses it when no message is supplied.
	 */
	final void broadcastError() {
		// update broadcast
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app252526.extra.FILE", "");
		sendBroadcast(intent);
	}

	/**
	 * The downloader receiver also calls this with an error message, so FILE can hold message text
	 * rather than a file name.
	 */
	final void broadcastErrorFile(String filename) {
		// update broadcast
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app252526.extra.FILE", filename);
		sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String url, String errorMessage) {
		// update broadcast
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app252526.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI", url);
		sendBroadcast(intent);
	}

	final void broadcastCancelled(String filename) {
		// update broadcast
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app252526.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String filename) {
		// update broadcast
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app252526.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	final void broadcastSaved(String filename) {
		// update broadcast
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app252526.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	/**
	 * STATUS holds the enum constant's name(), so state must be non-null here.
	 */
	final void broadcastStatusChange(String url, CacheState state) {
		// update broadcast
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app252526.extra.STATUS", state.name());
		intent.putExtra("com.mivorio.dev86290.app252526.extra.FILE", url);
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new ServiceBinder that wraps this service.
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		// NetworkChecker receives the application context before any download or delete checks the
		// network.
		NetworkChecker.context = getApplicationContext();

		// Replaces a null cache, or the AudioCacheMap.EMPTY instance, with a fresh map before the
		// listener is attached.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		// The forwarder attached here lasts until a LOADED broadcast swaps in a new cache, which
		// gets a CacheStateReceiverForwarder instead.
		cache.setListener(new CacheStateForwarder(this));

		// Each receiver is created and registered once. The null fields let onDestroy know which
		// ones to unregister.
		if (downloaderReceiver == null) {
			// init receiver
			final IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev86290.app252526.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.mivorio.dev86290.app252526.FileDownloader.broadcast.DOWNLOADING");
			downloaderFilter.addAction("com.mivorio.dev86290.app252526.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.mivorio.dev86290.app252526.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, downloaderFilter);

			}
		}

		if (saverReceiver == null) {
			// init receiver
			final IntentFilter saverFilter = new IntentFilter("com.mivorio.dev86290.app252526.AudioCacheSaver.broadcast.SAVED");
			saverFilter.addAction("com.mivorio.dev86290.app252526.AudioCacheSaver.broadcast.CANCELLED");
			saverFilter.addAction("com.mivorio.dev86290.app252526.AudioCacheSaver.broadcast.ERROR");
			saverFilter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, saverFilter);

				// Clears any leftover in-flight save state, because results that arrived before
				// registration cannot be matched.
				saving = false;
				savingFileName = "";
			}
		}
		if (loaderReceiver == null) {
			// init receiver
			final IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev86290.app252526.AudioCacheLoader.broadcast.LOADED");
			loaderFilter.addAction("com.mivorio.dev86290.app252526.AudioCacheLoader.broadcast.CANCELLED");
			loaderFilter.addAction("com.mivorio.dev86290.app252526.AudioCacheLoader.broadcast.ERROR");
			loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, loaderFilter);

				loading = false;
				loadingFileName = "";
			}
		}
	}

	/**
	 * From API 33 the receiver is registered as not exported, so it takes no broadcasts from other
	 * apps. Older versions use the plain two-argument registration.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			// Unregistering before the final save means this instance never sees that save's SAVED
			// result.
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;

			loading = false;
			loadingFileName = "";
		}

		// stop listening & save cache
		startSave(loadedFileName);

		if (cache != null) {
			cache.setListener(null);
		}
		cache = null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind for later binds.
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start intent must carry an action, because equals is called on it directly.
		final String action = intent.getAction();
		if (action.equals("com.mivorio.dev86290.app252526.AudioCache.action.START")) {
			// starting the service is all this action does
		} else if (action.equals("com.mivorio.dev86290.app252526.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				// SAVE_CACHE and LOAD_CACHE both fall back to the same default file name when
				// FILENAME is missing or empty.
				filename = "com.mivorio.dev86290.app252526_cache.dat";
			}
			startSave(filename);
		} else if (action.equals("com.mivorio.dev86290.app252526.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				filename = "com.mivorio.dev86290.app252526_cache.dat";
			}
			startLoad(filename);
		} else if (action.equals("com.mivorio.dev86290.app252526.AudioCache.action.SET_ITEM")) {
			// not handled by this service
		} else if (action.equals("com.mivorio.dev86290.app252526.AudioCache.action.DOWNLOAD")) {
			final String url = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FROM_URI");
			final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app252526.extra.OVERWRITE", false);
			final boolean playOnceLoaded = intent.getBooleanExtra("com.mivorio.dev86290.app252526.extra.AUTOPLAY", false);
			// A missing FROM_URI gives null, which startDownload rejects and returns false.
			startDownload(url, overwrite, playOnceLoaded);
		} else if (action.equals("com.mivorio.dev86290.app252526.AudioCache.action.DELETE")) {
			final String url = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FROM_URI");
			deleteItem(url);
		}
		// After being killed, the service is not recreated until another start command arrives.
		return START_NOT_STICKY;
	}

	/**
	 * Handles results from the loader service. The loadingFileName check drops results for loads
	 * this service did not start or has already settled.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev86290.app252526.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				// ignore files this service didn't request
				final String filename = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FILENAME");
				if (filename != null && filename.equals(service.loadingFileName)) {
					service.loadedFileName = filename;
					// The parcelled map replaces the whole cache, so entries added since the last
					// load are not merged into it.
					service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app252526.extra.AUDIO_CACHE");
					if (service.loadedFileName.equals(service.pendingFileName)) {
						service.pendingFileName = "";
					}
					// The new cache needs its own forwarder, because the listener attached in
					// onCreate belonged to the previous map.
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

	/**
	 * On SAVED, CANCELLED and ERROR alike, the saver receiver clears the save state and then
	 * starts any pending load. A failed save therefore does not block a requested switch.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev86290.app252526.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				// ignore files this service didn't request
				final String filename = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FILENAME");
				if (filename != null && filename.equals(service.savingFileName)) {
					service.broadcastSaved(filename);
					service.saving = false;
					service.savingFileName = "";
					if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
						// startLoad clears pendingFileName itself when it starts that file. The
						// assignment after it also clears the name when startLoad refused it.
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

	/**
	 * Downloader results are applied only to urls that already have an item in cache, so
	 * broadcasts for untracked urls are ignored.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			final String action = intent.getAction();

			// This test is a separate if rather than part of the else-if chain below, but the
			// actions differ, so at most one branch runs.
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
					// The boolean is set true before the state changes, so a state-change listener
					// already sees the item as stored.
					service.cache.putBoolean(url, true);
					service.cache.setState(url, CacheState.DOWNLOADED);
					final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app252526.extra.AUTOPLAY", false);
					service.broadcastDownloaded(url, path,autoplay);
				}
			} else if ("com.mivorio.dev86290.app252526.FileDownloader.broadcast.CANCELLED".equals(action)) {

				// don't care about tracks we didn't queue
				final String url = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FROM_URI");
				if (url != null && url.length() > 0 && service.cache.hasItem(url)) {
					// A cancel updates the state only and sends no AudioCache broadcast of its
					// own.
					service.cache.setState(url, CacheState.CANCELLED);
				}
			} else if ("com.mivorio.dev86290.app252526.FileDownloader.broadcast.ERROR".equals(action)) {

				// don't care about tracks we didn't queue
				final String url = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FROM_URI");
				if (url != null && url.length() > 0 && service.cache.hasItem(url)) {
					service.cache.setState(url, CacheState.ERROR);
					final String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.ERROR_MESSAGE");

					// A non-empty downloader message is forwarded in the FILE extra. Otherwise the
					// generic error with an empty FILE is sent.
					if (errorMessage != null && errorMessage.length() > 0) {
						service.broadcastErrorFile(errorMessage);
					} else {
						service.broadcastError();
					}
				}
			}
		}
	}
}
