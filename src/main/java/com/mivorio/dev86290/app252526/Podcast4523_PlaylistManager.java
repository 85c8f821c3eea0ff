/*
 * Runs playlist jobs on the IntentService worker thread and reports each outcome by broadcast. A
 * LOAD intent reads a saved playlist and checks its age. An EXPAND intent adds tracks from
 * string-array resources to a parcelled playlist, and can then save it. A SAVE intent writes a
 * playlist to a private file. Every status change is kept in the status field and committed to
 * shared preferences, where the static helpers read it back. A CANCEL intent is caught in
 * onStartCommand on the main thread, and it flags the shared file and expander that the worker
 * thread checks.
 */
package com.mivorio.dev86290.app252526;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast4523_PlaylistManager extends IntentService {
	// playlist loader and expander
	private volatile PlaylistFile file;
	/**
	 * Both are volatile because onStartCommand and onDestroy change them on the main thread while
	 * onHandleIntent is using them on the worker thread.
	 */
	private volatile PlaylistBuilder expander;

	/**
	 * Set only by a CANCEL intent and never cleared, so every later job on this instance takes its
	 * cancelled path.
	 */
	private volatile boolean cancelled;
	/**
	 * Used as the STATUS extra in error and not-loaded broadcasts, so it must be set before those
	 * broadcasts are sent.
	 */
	private volatile LoadState status;

	public Podcast4523_PlaylistManager() {
		// IntentService uses this name for its worker thread; the UNKNOWN status stays in memory
		// only, so shared preferences keep whatever status was last committed.
		super("Podcast4523_PlaylistManager");
		this.status = LoadState.UNKNOWN;
	}

	/**
	 * Returns null unless the load succeeds and the file is fresh; the reason is left in status
	 * (STALE, NOT_FOUND or ERROR_LOADING), and a cancelled or ERROR file leaves it unchanged.
	 */
	private Playlist loadPlaylist(final String filename,
			final long maxAgeMillis) {
		long now;
		long age;

		Playlist playlist;

		playlist = null;

		this.file = new PlaylistFile();
		if (this.file != null) {
			try {
				// hold the current time
				now = System.currentTimeMillis();

				// load the play list from the file
				this.file.load(this, filename);

				// check the load was not cancelled and did not fail
				if ((!this.file.isCancelled()) && this.file.state != JobState.ERROR) {
					// check the age of the playlist
					age = now - this.file.timestamp;

					// the playlist is stale if it is too old or if its
					// timestamp is later than the current time
					if (maxAgeMillis > 0
							&& (age < 0 || age > maxAgeMillis)) {
						// With the default day of 86,400,000 ms, a file stamped 90,000,000 ms ago
						// gives an age over the limit and is stale. A maxAgeMillis of zero or less
						// turns this check off.
						this.setStatus(LoadState.STALE);
					} else {
						// create the playlist from the loaded file
						playlist = new Playlist(this.file, this);
						this.setStatus(LoadState.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is caught before the general IOException, so it gets its own
				// NOT_FOUND status.
				this.setStatus(LoadState.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(LoadState.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * A success broadcasts PLAYLIST_SAVED and returns early. A null playlist, a null or empty
	 * filename, or a write failure all drop through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist,
			final String filename) {
		Intent intent;
		PlaylistFile playlistFile;
		DataOutputStream stream;

		if (playlist != null) {
			if (filename != null && !"".equals(filename)) {
				this.setStatus(LoadState.SAVING);
				// Stored in the field so that onDestroy and a CANCEL can see the job; onDestroy
				// leaves it alone while the status is SAVING.
				this.file = new PlaylistFile(playlist);
				playlistFile = this.file;

				try {
					if (playlistFile != null) {
						playlistFile.state = JobState.RUNNING;
						stream = null;
						try {
							// write the playlist to the private file
							stream = new DataOutputStream(
									new BufferedOutputStream(
											this.openFileOutput(filename,
													Context.MODE_PRIVATE)));
							playlistFile.write(stream);
							playlistFile.state = JobState.DONE;
						} catch (IOException e) {
							playlistFile.state = JobState.ERROR;
							// Rethrown after the file state is marked, so the outer catch sends
							// the code to the error report below.
							throw e;
						} finally {
							if (stream != null) {
								try {
									// The nested finally lets close run even when flush throws.
									stream.flush();
								} finally {
									stream.close();
								}
							}
						}

						this.setStatus(LoadState.SAVED);

						intent = new Intent();
						intent.setAction("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.broadcast.PLAYLIST_SAVED");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra(
								"com.mivorio.dev86290.app252526.PlaylistManager.extra.FILENAME",
								filename);
						this.sendBroadcast(intent);
					}
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		this.setStatus(LoadState.ERROR_SAVING);
		this.broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so a static helper called right after this sees the new status.
	 */
	private void setStatus(final LoadState status) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		this.status = status;

		prefs = this.getSharedPreferences(
				"com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The filename and playlist id extras are added only when they are not null, so a receiver
	 * must allow for either being missing.
	 */
	private void broadcastError(final String filename,
			final String playlistId) {
		Intent intent;

		intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
				"com.mivorio.dev86290.app252526.PlaylistManager.extra.STATUS",
				this.status.name());
		if (filename != null) {
			intent.putExtra(
					"com.mivorio.dev86290.app252526.PlaylistManager.extra.FILENAME",
					filename);
		}
		if (playlistId != null) {
			intent.putExtra(
					"com.mivorio.dev86290.app252526.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		this.sendBroadcast(intent);
	}

	static boolean isExpanding(final ContextWrapper context) {
		// Reads shared preferences instead of the field, so any component holding a context can
		// call it without a running service instance.
		return readStatus(context) == LoadState.EXPANDING;
	}

	static boolean isLoading(final ContextWrapper context) {
		LoadState state = readStatus(context);
		// EXPANDING counts as loading as well.
		return state == LoadState.LOADING
				|| state == LoadState.EXPANDING;
	}

	static boolean isSaving(final ContextWrapper context) {
		LoadState state = readStatus(context);
		// EXPANDING also counts as saving, since an expansion may end with a save.
		return state == LoadState.SAVING
				|| state == LoadState.EXPANDING;
	}

	private static LoadState readStatus(final ContextWrapper context) {
		LoadState state;
		SharedPreferences prefs;

		state = LoadState.UNKNOWN;

		prefs = context.getSharedPreferences(
				"com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager",
				Context.MODE_PRIVATE);
		// With no stored status this gives UNKNOWN; a stored name is passed to valueOf, which
		// throws if it matches no LoadState constant.
		if (prefs != null && prefs.contains("STATUS")) {
			state = LoadState.valueOf(prefs.getString("STATUS",
					LoadState.UNKNOWN.name()));
		}

		return state;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// if not already saving mark the playlist loader as cancelled as it may
		// be running
		if (this.status != LoadState.SAVING && this.file != null) {
			// only a pending or running playlist loader is cancelled
			if (this.file.state == JobState.PENDING
					|| this.file.state == JobState.RUNNING) {
				// Only PENDING or RUNNING jobs are marked, so a DONE or ERROR state stays as it is
				// for anyone reading it later.
				this.file.state = JobState.CANCELLED;
			}
		}
		// cancel a playlist expander ONLY if the playlist builder is assigned
		// AND it is pending or running
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent theIntent) {
		Intent intent;
		String action;

		boolean saveAfterExpanding;
		String filename;
		Playlist parcelledPlaylist;
		int filesResId;
		int titlesResId;
		int descriptionsResId;
		int trackTypesResId;
		long maxAgeMillis;
		String playlistId;

		String[] files;
		String[] titles;
		String[] descriptions;
		String[] types;
		Playlist playlist;
		Resources res;

		intent = theIntent;

		if (intent != null) {
			action = intent.getAction();
			if ("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.action.LOAD"
					.equals(action)) {
				// Committed before the filename is checked, so a missing name still moves LOADING
				// to ERROR_LOADING.
				this.setStatus(LoadState.LOADING);
				filename = intent
						.getStringExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.FILENAME");
				// defaults to one day
				maxAgeMillis = intent
						.getLongExtra(
								"com.mivorio.dev86290.app252526.PlaylistManager.extra.MAX_AGE_MILLISECS",
								DateUtils.DAY_IN_MILLIS);

				if (filename != null && !"".equals(filename)) {
					playlist = this.loadPlaylist(filename, maxAgeMillis);
					// Rechecked after the load because a CANCEL on the main thread can arrive
					// while the file is being read.
					if ((!this.cancelled)
							&& (this.file == null || (!this.file.isCancelled()))
							&& (this.expander == null || (!this.expander.isCancelled()))) {
						if (playlist != null) {
							if (playlist != null) {
								intent = new Intent();
								intent.setAction("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.broadcast.PLAYLIST_LOADED");
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.putExtra(
										"com.mivorio.dev86290.app252526.PlaylistManager.extra.PLAYLIST",
										playlist);
								intent.putExtra(
										"com.mivorio.dev86290.app252526.PlaylistManager.extra.FILENAME",
										filename);
								this.sendBroadcast(intent);
							}
						} else {
							// A null playlist that was not cancelled is reported with whatever
							// status loadPlaylist left, for example STALE or NOT_FOUND.
							intent = new Intent();
							intent.setAction("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.putExtra(
									"com.mivorio.dev86290.app252526.PlaylistManager.extra.STATUS",
									this.status.name());
							intent.putExtra(
									"com.mivorio.dev86290.app252526.PlaylistManager.extra.FILENAME",
									filename);
							this.sendBroadcast(intent);
						}
					} else {
						// A cancel is reported as an error broadcast, even when the load itself
						// succeeded.
						this.setStatus(LoadState.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
				} else {
					this.setStatus(LoadState.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.action.EXPAND"
					.equals(action)) {
				this.setStatus(LoadState.EXPANDING);

				// unwrap the playlist parcel
				parcelledPlaylist = intent
						.getParcelableExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.PLAYLIST");
				// Without a playlist parcel nothing can be expanded, so the else branch reports
				// ERROR_EXPANDING with no filename or id.
				if (parcelledPlaylist != null) {
					// and the play list id
					playlistId = parcelledPlaylist.getId();
					// unwrap the intent and find the resource ids of the track
					// files, titles, descriptions and track types
					filesResId = intent
							.getIntExtra(
									"com.mivorio.dev86290.app252526.PlaylistManager.extra.FILES_RES_ID",
									0);
					titlesResId = intent
							.getIntExtra(
									"com.mivorio.dev86290.app252526.PlaylistManager.extra.TITLES_RES_ID",
									0);
					descriptionsResId = intent
							.getIntExtra(
									"com.mivorio.dev86290.app252526.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					trackTypesResId = intent
							.getIntExtra(
									"com.mivorio.dev86290.app252526.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);

					// unwrap the intent and find the play list filename and if
					// the expanded playlist is to be written back to the file
					// again
					filename = intent
							.getStringExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.FILENAME");
					saveAfterExpanding = false;
					// A null filename still reads the flag; savePlaylist then refuses it and
					// reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent
								.getBooleanExtra(
										"com.mivorio.dev86290.app252526.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										false);
					}

					// A cancel that came before expansion starts is reported here, and no builder
					// is created.
					if (this.cancelled) {
						this.setStatus(LoadState.CANCELLED_EXPANDING);
						this.broadcastError(null, parcelledPlaylist.getId());
						playlist = null;
					} else {
						// check that the parcel could be unwrapped and recreate
						// the expanded playlist by expanding it and return the
						// expanded playlist
						if (parcelledPlaylist != null) {
							res = this.getResources();
							if (res != null) {
								this.expander = new PlaylistBuilder(
										parcelledPlaylist.getId(), parcelledPlaylist.getName());
								if (this.expander != null) {
									// retrieve the arrays of file titles,
									// descriptions and types for the play list
									files = res.getStringArray(filesResId);
									titles = res.getStringArray(titlesResId);
									descriptions = res
											.getStringArray(descriptionsResId);
									types = res.getStringArray(trackTypesResId);

									// The parcel's tracks, current index, play order and repeat
									// mode are copied first, and the resource tracks are added
									// after them.
									playlist = this.expander
											.setTracks(parcelledPlaylist.getTracks())
											.setCurrentIndex(parcelledPlaylist.getCurrentIndex())
											.setPlayOrder(parcelledPlaylist.getPlayOrder())
											.setRepeatMode(parcelledPlaylist.getRepeatMode())
											.addTracks(files, titles, descriptions, types)
											.build();
								} else {
									playlist = null;
								}
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}

					// report if the expansion was cancelled
					if (this.expander != null && this.expander.isCancelled()) {
						// The builder can be cancelled from the main thread during build, so a
						// cancel wins over any result it returned.
						this.setStatus(LoadState.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					} else if (playlist != null) {
						// broadcast the expanded playlist
						this.setStatus(LoadState.EXPANDED);
						if (playlist != null) {
							intent = new Intent();
							intent.setAction("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.putExtra(
									"com.mivorio.dev86290.app252526.PlaylistManager.extra.PLAYLIST",
									playlist);
							intent.putExtra(
									"com.mivorio.dev86290.app252526.PlaylistManager.extra.PLAYLIST_ID",
									playlist.getId());
							this.sendBroadcast(intent);
						}

						// check if the expanded playlist should be saved
						// immediately and save it
						if (saveAfterExpanding) {
							// Runs only after the EXPANDED broadcast, so receivers get the
							// playlist even if the save fails.
							this.savePlaylist(playlist, filename);
						}
					} else if (!this.cancelled) {
						// a cancel before any expander was reported above
						this.setStatus(LoadState.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					}
				} else {
					this.setStatus(LoadState.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if ("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.action.SAVE"
					.equals(action)) {
				// SAVING is committed before the extras are read, so it is in place even if
				// savePlaylist then rejects them.
				this.setStatus(LoadState.SAVING);
				parcelledPlaylist = intent
						.getParcelableExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.PLAYLIST");
				filename = intent
						.getStringExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.FILENAME");

				this.savePlaylist(parcelledPlaylist, filename);
			} else if ("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		if (intent != null) {
			if ("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.action.CANCEL"
					.equals(intent.getAction())) {
				// Runs on the main thread, so it can flag a job that onHandleIntent is running
				// right now, not only a queued one.
				this.cancelled = true;
				if (this.file != null) {
					this.file.state = JobState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				// Asks the service to stop, which reaches onDestroy and its own cancel checks.
				this.stopSelf();
			}
		}

		// The CANCEL intent is still passed on and queued, and onHandleIntent treats it as a
		// no-op.
		return super.onStartCommand(intent, flags, startId);
	}

}
