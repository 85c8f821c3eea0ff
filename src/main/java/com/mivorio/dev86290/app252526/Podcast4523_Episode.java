/*
 * Shows one podcast episode from a playlist and drives its playback and download. The activity
 * binds to an audio service and a cache service in onStart and releases both in onStop, together
 * with three broadcast receivers whose callbacks come back through static helpers such as
 * displayTrack, applyPlayerState and showStatus. showTrack fills the views for trackIndex and then
 * syncs status, saved position, menus and play buttons with whichever services are bound. Every
 * service call is guarded, because either service may still be null. Playback starts by sending an
 * intent to the audio service, while the cache service keeps per-URL download state and the last
 * seek position.
 */
package com.mivorio.dev86290.app252526;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast4523_Episode extends SherlockActivity {
    /**
     * Bundle key under which onSaveInstanceState stores trackIndex and onCreate reads it back.
     */
    private static final String KEY_TRACK_INDEX = "Track";

    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Looked up on first use by showDownloadProgress and hideDownloadProgress, then reused.
     */
    ProgressBar downloadProgress;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    /**
     * Position of this screen's entry in the activity_classes array, found in onCreate; -1 means
     * no entry matched, and the action bar then falls back to the app name.
     */
    int activityIndex = -1;
    Playlist playlist;
    /**
     * Index into playlist of the episode on screen; stays -1 until showTrack accepts an index that
     * has an item behind it.
     */
    int trackIndex = -1;
    private boolean showShare = false;
    private ImageView frostingView;
    private MenuItem gotoCurrentTrackItem;
    private View buttonsView;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
	/**
	 * Overwritten from preferences in each onStart and used by the plain Play context action,
	 * where any mode other than STREAM downloads an uncached item instead of streaming it.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * serviceBinding marks a bind request that has been sent but is not yet known to be done;
	 * onStart binds only when both flags are clear, and onStop unbinds when either is set and then
	 * clears both.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	/**
	 * Null until the service is bound and again after onStop, so each use is guarded.
	 */
	AudioService audioService;
	boolean blinkVisible;
	/**
	 * The same pair of flags for the cache service connection, handled the same way in onStart and
	 * onStop.
	 */
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	AudioCacheService audioCacheService;
	private EpisodeAudioServiceReceiver audioServiceReceiver;
	private EpisodeFileDownloaderReceiver fileDownloaderReceiver;
	private EpisodeAudioCacheServiceReceiver audioCacheReceiver;
	final Handler handler = new Handler();
	/**
	 * Click handlers for play and pause; updatePlayButtons swaps which one the buttons area uses
	 * as playback starts and stops.
	 */
	private EpisodePlayListener playListener = new EpisodePlayListener(this);
	private EpisodeClickListener pauseListener = new EpisodeClickListener(this);
	/**
	 * The same connection instance has to be passed to bindService and later to unbindService, so
	 * these are created once and kept.
	 */
	private ServiceConnection audioServiceConnection = new EpisodeServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new EpisodeCacheConnection(this);
	/**
	 * The holder's running flag keeps startBlinking from posting the runnable twice.
	 */
	private ItemHolder blinkTimer = new ItemHolder(new EpisodeBlinkRunnable(this));
	/**
	 * Posted on the seek bar for one second later by updateProgress while the service is playing
	 * this track.
	 */
	Runnable progressUpdater = new EpisodeProgressRunnable(this);

	/**
	 * Finds the seek bar on the first call and caches it; onStop clears the field, so the next
	 * call after a restart looks it up again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Prefers the cache service's state for the URL and falls back to defaultStatus when there is
	 * no cache service or it reports NONE. For example, a playing track whose state is NONE shows
	 * PLAYING, but one whose state is STREAMING keeps STREAMING.
	 */
	final CacheState statusOrDefault(String currentUrl, CacheState defaultStatus) {
		CacheState status;
		if (audioCacheService != null) {
			status = audioCacheService.getState(currentUrl);
		} else {
			status = CacheState.NONE;
		}
		if (status == CacheState.NONE) {
			status = defaultStatus;
		}
		return status;
	}

	/**
	 * Does nothing without a playlist or without an item at index, so trackIndex only ever changes
	 * to an index that has an item. After filling the text views it restores status and saved
	 * position, sets the seek-bar range and refreshes both menus. If the audio service is bound,
	 * it then repeats the same per-state handling as applyPlayerState.
	 */
	private void showTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				trackIndex = index;
				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";
				// A date that DateParser can read is shown relative to now at minute resolution
				// and abbreviated; an unreadable date is shown as the raw string, and an empty
				// date hides the date view.
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date parsed = DateParser.parse(item.getDate());
					Date now = new Date();
					if (parsed != null) {
						date = DateUtils.getRelativeTimeSpanString(
								parsed.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					} else {
						date = item.getDate();
					}
				}
				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// Track numbers are shown counting from 1, so trackIndex 0 in a playlist of 12
					// passes 1 and 12 to the x_of_y format.
					String trackString = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackString);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}
				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (description != null) {
						descriptionText.setText(description);
					} else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}
				String artist = "";
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				// Status comes first, then the position saved in the cache service, so the seek
				// bar shows where this URL was last left before any live service data replaces it.
				updateStatusFor(item.getUrl());
				restoreProgressFor(item.getUrl());
				// A duration of 0 or less leaves the total time text and the seek-bar range as
				// they were.
				if (item.getDurationSeconds() > 0) {
					setTotalTime(TimeFormatter.formatDuration(item.getDurationSeconds()));
					if (getSeekBar() != null) {
						// The seek bar counts milliseconds, so an 1800-second episode gets a
						// maximum of 1,800,000.
						seekBar.setMax(item.getDurationSeconds() * 1000);
					}
				}
				updateMenuItems();
				updateDownloadMenu();
				if (audioService != null) {
					// The buttons first follow the service's overall playing state; in the Playing
					// case updateProgress then sets them again, counting only playback of this
					// track.
					updatePlayButtons(audioService.isPlaying());
					PlayerState playerState = audioService.getPlayerState();
					if (playerState == PlayerState.Playing) {
						updateProgress();
						stopBlinking();
						setStatus(statusOrDefault(getCurrentUrl(), CacheState.PLAYING));
					} else if (playerState == PlayerState.Paused) {
						startBlinking();
						setStatus(CacheState.PAUSED);
					} else if (playerState == PlayerState.Stopped) {
						resetProgress();
						stopBlinking();
						setStatus(statusOrDefault(getCurrentUrl(), CacheState.STOPPED));
					} else if (playerState == PlayerState.Preparing) {
						stopBlinking();
						if (playlist != null) {
							item = playlist.getItem(trackIndex);
							// Buffering is shown only for a downloadable item that the cache does
							// not already hold; for a cached file the status text is left alone.
							if (item != null && item.isDownloadable() && (audioCacheService == null || !audioCacheService.isAvailable(item.getUrl()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
				// Analytics event labelled with this screen's activity name and the episode title.
				Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityName(this, activityIndex) + ")", "Show Track", title);
			}
		}
	}

	/**
	 * The service is always started, so it keeps running after this screen unbinds. Binding
	 * happens only when not yet bound; when already bound, the seek bar is refreshed straight
	 * away.
	 */
	private void startPlaybackService(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateProgress();
		}
	}

	/**
	 * Skips ids already in the menu, so the same action is never listed twice.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleResourceId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, titleResourceId);
		}
	}

	// Entry points for the receivers and listeners, which live in their own classes.
	static void displayTrack(Podcast4523_Episode episode, int index) {
		episode.showTrack(index);
	}

	/**
	 * The bar hides itself once progress reaches max: 40 of 100 is shown, and 100 of 100 is gone.
	 */
	static void showDownloadProgress(Podcast4523_Episode episode, int progress, int max) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(max);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	static void startPlayback(Podcast4523_Episode episode, Intent intent) {
		episode.startPlaybackService(intent);
	}

	/**
	 * Playing resyncs progress and stops blinking, Paused starts the blink timer and shows PAUSED,
	 * Stopped zeroes the progress, and Preparing may show buffering. Any other state only updates
	 * the buttons.
	 */
	static void applyPlayerState(Podcast4523_Episode episode, PlayerState state) {
		episode.updatePlayButtons(state == PlayerState.Playing);
		if (state == PlayerState.Playing) {
			episode.updateProgress();
			episode.stopBlinking();
			// Reuses the cache state when there is one, so a streaming track keeps showing
			// STREAMING rather than PLAYING.
			episode.setStatus(episode.statusOrDefault(episode.getCurrentUrl(), CacheState.PLAYING));
		} else if (state == PlayerState.Paused) {
			episode.startBlinking();
			episode.setStatus(CacheState.PAUSED);
		} else if (state == PlayerState.Stopped) {
			episode.resetProgress();
			episode.stopBlinking();
			episode.setStatus(episode.statusOrDefault(episode.getCurrentUrl(), CacheState.STOPPED));
		} else if (state == PlayerState.Preparing) {
			episode.stopBlinking();
			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null && item.isDownloadable() && (episode.audioCacheService == null || !episode.audioCacheService.isAvailable(item.getUrl()))) {
					episode.setStatusText(episode.getString(R.string.buffering));
				}
			}
		}
	}

	static void showStatus(Podcast4523_Episode episode, CacheState status) {
		episode.setStatus(status);
	}

	static void playWith(Podcast4523_Episode episode, PlayMode mode) {
		episode.playWithMode(mode);
	}

	/**
	 * Stores status for fromUri, together with the audio service's current position when a service
	 * is bound; with no audio service only the state is stored. Without a URL, a cache service or
	 * a playlist it does nothing.
	 */
	static void saveCacheState(Podcast4523_Episode episode, String fromUri, CacheState status) {
		if (fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
			int position;
			if (episode.audioService != null) {
				position = episode.audioService.getPosition();
			} else {
				position = -1;
			}
			if (position != -1) {
				episode.audioCacheService.putIntAndState(fromUri, position, status);
			} else {
				episode.audioCacheService.setState(fromUri, status);
			}
		}
	}

	/**
	 * STOPPED and READY clear the status text instead of showing a label; every other state shows
	 * its display text.
	 */
	private void setStatus(CacheState status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheState.STOPPED || status == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.toDisplayText(this));
			}
		}
	}

	/**
	 * Needs a valid trackIndex, and hands the playlist to the audio service with autoplay on
	 * before choosing a path. Local or remote items play at once. A downloadable, uncached item
	 * plays if the cache already has the file, streams in STREAM mode, and otherwise starts a
	 * download.
	 */
	private void playWithMode(PlayMode mode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.prepare();
				audioService.setAutoplay(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isLocal() || item.isRemote()) {
					Intent intent = new Intent("com.mivorio.dev86290.app252526.audio.action.PLAY", null, this, AudioService.class);
					intent.putExtra("com.mivorio.dev86290.app252526.extra.TRACK_INDEX", trackIndex);
					// Player type 2 is the value EpisodeAudioServiceReceiver checks, so state
					// broadcasts for this playback are applied to this screen.
					intent.putExtra("com.mivorio.dev86290.app252526.extra.PLAYER_TYPE", 2);
					// Playback resumes from the seek bar's position, and the same value is stored
					// under the URL so that a later restoreProgressFor finds it.
					int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev86290.app252526.extra.SEEK_TO", seekTo);
					if (audioCacheService != null) {
						audioCacheService.putInt(item.getUrl(), seekTo);
					}
					setStatus(CacheState.PLAYING);
					startPlaybackService(intent);
				} else if (!item.isCached() && item.isDownloadable()) {
					if (audioCacheService != null) {
						if (audioCacheService.isAvailable(item.getUrl())) {
							Intent intent = new Intent("com.mivorio.dev86290.app252526.audio.action.PLAY", null, this, AudioService.class);
							intent.putExtra("com.mivorio.dev86290.app252526.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev86290.app252526.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							intent.putExtra("com.mivorio.dev86290.app252526.extra.SEEK_TO", seekTo);
							audioCacheService.putInt(item.getUrl(), seekTo);
							// If the service is already streaming this same file, the status shows
							// STREAMING instead of PLAYING.
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
								setStatus(CacheState.STREAMING);
							} else {
								setStatus(CacheState.PLAYING);
							}
							startPlaybackService(intent);
						} else {
							if (mode == PlayMode.STREAM) {
								Intent intent = new Intent("com.mivorio.dev86290.app252526.audio.action.PLAY", null, this, AudioService.class);
								intent.putExtra("com.mivorio.dev86290.app252526.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev86290.app252526.extra.PLAYER_TYPE", 2);
								int seekTo = getSeekPosition();
								intent.putExtra("com.mivorio.dev86290.app252526.extra.SEEK_TO", seekTo);
								audioCacheService.putInt(item.getUrl(), seekTo);
								// The reverse case: when the service is already playing this file
								// from cache the status reads PLAYING, otherwise STREAMING.
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isCachedPlaying()) {
									setStatus(CacheState.PLAYING);
								} else {
									setStatus(CacheState.STREAMING);
								}
								startPlaybackService(intent);
							} else {
								// Downloads only when canDownload allows it and the URL is
								// non-empty; the seek position is saved first so it is kept for
								// this URL.
								if (canDownload(item.getUrl())) {
									String fromUri = item.getUrl();
									if (fromUri != null && fromUri.length() > 0) {
										if (NetworkChecker.isStorageAvailable()) {
											audioCacheService.putInt(item.getUrl(), getSeekPosition());
											// A false return from startDownload is reported in a
											// long toast, and nothing else changes.
											if (!audioCacheService.startDownload(fromUri, false, true)) {
												Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					} else {
						Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Play and pause are shown one at a time, and the buttons area gets the listener for the
	 * opposite action: pause while playing, play otherwise.
	 */
	private void updatePlayButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseListener : playListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False when the cache service is missing. Otherwise true for every state except QUEUED,
	 * DOWNLOADING, DOWNLOADED and PLAYING, so NONE, PAUSED or STREAMING still allow a download.
	 */
	private boolean canDownload(String fromUri) {
		boolean can = false;
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getState(fromUri);
			can = (status != CacheState.QUEUED && status != CacheState.DOWNLOADING &&
					status != CacheState.DOWNLOADED && status != CacheState.PLAYING);
		}
		return can;
	}

	/**
	 * True when the bound service holds this screen's playlist, whatever track it is on; used to
	 * gate stop, rewind and the go-to-current-track item.
	 */
	private boolean serviceHasPlaylist() {
		return audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId());
	}

	/**
	 * Pending means QUEUED or DOWNLOADING; false without a cache service.
	 */
	private boolean isPendingDownload(String fromUri) {
		boolean pending = false;
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getState(fromUri);
			pending = (state == CacheState.QUEUED || state == CacheState.DOWNLOADING);
		}
		return pending;
	}

	static void hideDownloadProgress(Podcast4523_Episode episode) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Narrower than serviceHasPlaylist, because the service's track must also be the one shown. It
	 * does not check that anything is playing, so a paused or stopped track on the service also
	 * counts.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId()) && (audioService.getTrackIndex() == trackIndex);
	}

	/**
	 * Null and empty names never match, so the empty URL that getCurrentUrl returns when there is
	 * no track is never treated as current.
	 */
	final boolean isCurrentFile(String filename) {
		return filename != null && filename.length() > 0 && filename.equals(getCurrentUrl());
	}

	/**
	 * Marks the URL PAUSED in the cache before sending PAUSE, and does nothing unless the service
	 * is on this screen's track.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null && isPlayingCurrentTrack()) {
			if (audioCacheService != null) {
				audioCacheService.setState(getCurrentUrl(), CacheState.PAUSED);
			}
			startService(new Intent("com.mivorio.dev86290.app252526.audio.action.PAUSE", null, this, AudioService.class));
		}
	}

	final void setStatusText(String status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(status);
		}
	}

	/**
	 * Returns 0 when the seek bar cannot be found, which starts playback from the beginning.
	 */
	private int getSeekPosition() {
		int position = 0;
		if (getSeekBar() != null) {
			position = seekBar.getProgress();
		}
		return position;
	}

	/**
	 * Without a cache service the status text is left unchanged.
	 */
	final void updateStatusFor(String fromUri) {
		if (audioCacheService != null) {
			setStatus(audioCacheService.getState(fromUri));
		}
	}

	/**
	 * Returns "" without a playlist or without an item at trackIndex.
	 */
	final String getCurrentUrl() {
		return playlist != null && playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex).getUrl() : "";
	}

	/**
	 * Only positive saved positions are applied, so a stored value of 0 or less leaves the seek
	 * bar as it is.
	 */
	final void restoreProgressFor(String fromUri) {
		if (audioCacheService != null) {
			int millis = audioCacheService.getInt(fromUri);
			if (millis > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(millis);
					setCurrentTime(TimeFormatter.format(millis));
				}
			}
		}
	}

	/**
	 * Shows go-to-current-track while the service holds this playlist and the playlist's current
	 * index is some other track, for example current index 3 while track 5 is shown. The menu is
	 * invalidated only when the visibility actually changes.
	 */
	final void updateMenuItems() {
		if (gotoCurrentTrackItem != null) {
			boolean gotoCurrentTrackVisible = gotoCurrentTrackItem.isVisible();
			boolean showGotoCurrentTrack = audioService != null && trackIndex != -1 && serviceHasPlaylist() &&
					!(playlist != null && playlist.getCurrentIndex() == trackIndex);
			if (gotoCurrentTrackVisible != showGotoCurrentTrack) {
				gotoCurrentTrackItem.setVisible(showGotoCurrentTrack);
				// Makes onPrepareOptionsMenu run again, which recomputes this item with its own
				// rule.
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	/**
	 * Download shows for a downloadable item that the cache does not hold and canDownload allows,
	 * cancel only while the state is DOWNLOADING, and delete once the cache holds the file.
	 * Without a cache service or playlist all three are hidden. The menu is invalidated once at
	 * the end, and only if some visibility changed.
	 */
	final void updateDownloadMenu() {
		boolean invalidate = false;
		if (audioCacheService != null && playlist != null) {
			String fromUri = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean isDownloadable = item != null && item.isDownloadable() && !audioCacheService.isAvailable(fromUri);
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean showDownloadItem = isDownloadable && canDownload(fromUri);
				if (visible != showDownloadItem) {
					downloadItem.setVisible(showDownloadItem);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean cancelVisible = isDownloadable && audioCacheService != null && audioCacheService.getState(fromUri) == CacheState.DOWNLOADING;
				if (visible != cancelVisible) {
					cancelDownloadItem.setVisible(cancelVisible);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean deleteVisible = item != null && item.isDownloadable() && audioCacheService.isAvailable(getCurrentUrl());
				if (visible != deleteVisible) {
					deleteItem.setVisible(deleteVisible);
					invalidate = true;
				}
			}
		} else {
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					invalidate = true;
				}
			}
		}
		if (invalidate) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	/**
	 * Also fills the shared seekBar field, so getSeekBar reuses what is found here.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Always looks the seek bar up again. For the shown track on a seekable service it copies
	 * position and duration from the service and, while playing, posts progressUpdater for one
	 * second later; otherwise it shows the position saved in the cache for this URL. It then
	 * reattaches the seek listener and shows pause only when the service plays this track, and
	 * does nothing without a seek bar or an audio service.
	 */
	final void updateProgress() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isCurrentTrack = playlist != null && playlist.hasId(audioService.getPlaylistId()) &&
					audioService.getTrackIndex() == trackIndex;
			if (audioService.isSeekable() && isCurrentTrack) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				// A position of 0 or less shows 0:00, and the same holds for the duration below.
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.format(duration));
				} else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
				}
			} else {
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(trackIndex);
				}
				if (audioCacheService != null && item != null) {
					int millis = audioCacheService.getInt(item.getUrl());
					if (millis > 0) {
						seekBar.setProgress(millis);
						setCurrentTime(TimeFormatter.format(millis));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
			updatePlayButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}

	final void startBlinking() {
		if (blinkTimer != null) {
			ItemHolder timer = blinkTimer;
			if (!timer.running) {
				timer.handler.postDelayed(timer.runnable, timer.delay);
				timer.running = true;
			}
		}
	}

	/**
	 * Does nothing until currentTimeText has been found, leaving the timer flag untouched.
	 * Otherwise it cancels pending blinks, clears the flag so startBlinking can post again, and
	 * makes the time visible.
	 */
	final void stopBlinking() {
		if (blinkTimer != null && currentTimeText != null) {
			ItemHolder timer = blinkTimer;
			timer.handler.removeCallbacks(timer.runnable);
			timer.running = false;
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used when a state broadcast concerns another track.
	 */
	static void showPlayButton(Podcast4523_Episode episode) {
		episode.updatePlayButtons(false);
	}

	@Override
	public void onBackPressed() {
		// Lets ActivityHooks react before the activity finishes.
		ActivityHooks.handleBackPressed(this);
		finish();
	}

	/**
	 * Handles the ids 11 to 19 that onCreateContextMenu adds. Download and delete actions go to
	 * the bound cache service or, when it is not bound, to an intent started on AudioCacheService
	 * that carries the current URL.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		Intent intent;
		switch (item.getItemId()) {
			// 11 downloads with AUTOPLAY true and 12 with it false; 13 cancels and needs a bound
			// cache service.
			case 11:
				if (audioCacheService != null) {
					audioCacheService.startDownload(getCurrentUrl(), false, true);
				} else {
					intent = new Intent("com.mivorio.dev86290.app252526.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
					intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev86290.app252526.extra.AUTOPLAY", true);
					startService(intent);
				}
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4523");
				break;
			case 12:
				if (audioCacheService != null) {
					audioCacheService.startDownload(getCurrentUrl(), false, false);
				} else {
					intent = new Intent("com.mivorio.dev86290.app252526.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
					intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev86290.app252526.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case 13:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUrl());
				}
				break;
			// 14 always streams, while 15 uses the playMode read from preferences in onStart.
			case 14:
				playWithMode(PlayMode.STREAM);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4523");
				break;
			case 15:
				playWithMode(playMode);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4523");
				break;
			case 16:
				if (isPlayingCurrentTrack()) {
					pausePlayback();
				}
				break;
			case 17:
				if (serviceHasPlaylist()) {
					startService(new Intent("com.mivorio.dev86290.app252526.audio.action.STOP", null, this, AudioService.class));
				}
				break;
			// Rewind seeks the service to 0 and stores 0 for the playlist's current item, which
			// may differ from the shown track; the seek bar here is zeroed only if the shown track
			// is the one on the service.
			case 18:
				if (serviceHasPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem start = playlist.getCurrentItem();
						if (start != null) {
							audioCacheService.putInt(start.getUrl(), 0);
						}
					}
					if (getSeekBar() != null) {
						if (isPlayingCurrentTrack()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				break;
			case 19:
				if (audioCacheService != null) {
					audioCacheService.deleteItem(getCurrentUrl());
				} else {
					intent = new Intent("com.mivorio.dev86290.app252526.AudioCache.action.DELETE", null, this, AudioCacheService.class);
					intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Sets up views, listeners and the action bar title; onStart loads the playlist from the
	 * PLAYLIST extra and shows a track.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast4523);
		Analytics.init(this);
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			// Each button gets its click listener and is registered for the long-press context
			// menu; the buttons area only gets the context menu here, and updatePlayButtons sets
			// its click listener.
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		// Finds which entry in activity_classes, prefixed with the package name, names this
		// screen; activityIndex stays -1 when none does.
		if (activityIndex == -1) {
			String[] values = getResources().getStringArray(R.array.activity_classes);
			String prefix = getPackageName() + ".";
			int index = -1;
			for (int i = 0, length = values.length; i < length; i++) {
				if ("com.mivorio.dev86290.app252526.Podcast4523".equals(prefix + values[i])) {
					index = i;
					break;
				}
			}
			activityIndex = index;
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeAsUp(actionBar, true);
			if (activityIndex >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityName(this, activityIndex));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		// The restored index stays in trackIndex, so onStart shows it instead of the intent's
		// TRACK_INDEX.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt(KEY_TRACK_INDEX);
			if (playlist != null) {
				if (trackIndex != -1) {
					showTrack(trackIndex);
				}
			}
		}
		if (playlist != null) {
			if (trackIndex == -1) {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					playlist = intent.getParcelableExtra("PLAYLIST");
					showTrack(trackIndex);
				}
			}
		}
		ActivityHooks.onCreate(this);
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				boolean isDownloadable = item != null && item.isDownloadable() && !audioCacheService.isAvailable(getCurrentUrl());
				if (isDownloadable) {
					if (canDownload(getCurrentUrl())) {
						addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.podcast_context_menu_download);
					}
					if (isPendingDownload(getCurrentUrl())) {
						addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
					}
					String fromUri = getCurrentUrl();
					CacheState status = null;
					// Streaming is offered only when the state is not streaming, downloading,
					// downloaded, playing or paused; status is assigned inside the condition and
					// read only after the cache-service check has passed.
					boolean canStream = audioCacheService != null && (status = audioCacheService.getState(fromUri)) != CacheState.STREAMING &&
							status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING &&
							status != CacheState.PAUSED;
					if (canStream) {
						addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
					}
					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						// Play is offered unless this exact track is already playing on the
						// service.
						if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.podcast_context_menu_play);
						}
						if (isPlayingCurrentTrack() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
						}
						if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
						}
					} else {
						if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.podcast_context_menu_play);
						}
					}
				}
				if (seekBar != null) {
					if (seekBar.getProgress() > 0) {
						addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
					}
				}
				if (audioCacheService.isAvailable(getCurrentUrl())) {
					addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
				}
			}
		}
	}

	/**
	 * Dialog id 0 comes from DialogFactory and is refreshed by DialogFactory.prepare in
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Keeps references to the four items that can be toggled, so that updateMenuItems,
	 * updateDownloadMenu and onPrepareOptionsMenu can change them later. The share item is
	 * configured only when showShare is set, and removed otherwise.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (showShare) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				// The share text starts with the listening_to string and the track title, may add
				// artist, album and date in parentheses, and ends with the track URL; with no
				// playlist it uses the screen title instead.
				String title = "";
				String listeningTo = getString(R.string.listening_to);
				String activityTitle = getTitle().toString();
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						title = listeningTo + " " + track.getTitle();
						String artist = track.getArtist();
						String album = track.getAlbum();
						String date = track.getDate();
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;
						if (hasArtist || hasAlbum || hasDate) {
							title += " (";
							if (hasArtist) {
								title += artist;
								if (hasAlbum) {
									title += ", " + album;
								}
								if (hasDate) {
									Date parsed = DateParser.parse(date);
									if (parsed != null) {
										title += ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else {
								if (hasAlbum) {
									title += album;
									if (hasDate) {
										Date parsed = DateParser.parse(date);
										if (parsed != null) {
											title += ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
							}
							if (hasDate) {
								Date parsed = DateParser.parse(date);
								if (parsed != null) {
									title += DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							title += ")";
						}
						title += " " + track.getUrl();
					}
				} else {
					title = listeningTo + " " + activityTitle;
				}
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
				provider.setShareIntent(intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addDefaultItems(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the frosting view's drawables and the reference, so the view no longer holds the
		// images.
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Replaces the playlist only when the new intent carries one, then shows its TRACK_INDEX if
	 * given; the local trackIndex hides the field, which showTrack sets itself.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist list = intent.getParcelableExtra("PLAYLIST");
			if (list != null) {
				playlist = list;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	/**
	 * Options-menu counterparts of the context actions, except that download here never autoplays.
	 * Go-to-current-track shows the playlist's current index, or a toast when there is no playlist
	 * or no current index.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.download:
				if (audioCacheService != null) {
					audioCacheService.startDownload(getCurrentUrl(), false, false);
				} else {
					Intent intent = new Intent("com.mivorio.dev86290.app252526.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
					intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev86290.app252526.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case R.id.cancel_download:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUrl());
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1) {
						showTrack(currentIndex);
					} else {
						Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			// Stop and rewind need the service to hold this playlist; rewind behaves as it does in
			// the context menu.
			case R.id.stop:
				if (serviceHasPlaylist()) {
					startService(new Intent("com.mivorio.dev86290.app252526.audio.action.STOP", null, this, AudioService.class));
				}
				break;
			case R.id.rewind:
				if (serviceHasPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem start = playlist.getCurrentItem();
						if (start != null) {
							audioCacheService.putInt(start.getUrl(), 0);
						}
					}
					if (getSeekBar() != null) {
						if (isPlayingCurrentTrack()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				break;
			case R.id.delete:
				if (audioCacheService != null) {
					audioCacheService.deleteItem(getCurrentUrl());
				} else {
					Intent intent = new Intent("com.mivorio.dev86290.app252526.AudioCache.action.DELETE", null, this, AudioCacheService.class);
					intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
			default:
				if (!ActionBarHelper.handleMenuItem(this, item)) {
					handled = super.onOptionsItemSelected(item);
				}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityHooks.onPause();
		ActivityHooks.flushHooks();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 0:
				DialogFactory.prepare(dialog);
				break;
		}
	}

	/**
	 * Recomputes the same items on every prepare. Go-to-current-track needs the service on this
	 * playlist and a current index that is neither -1 nor the shown track; cancel here shows for
	 * QUEUED as well as DOWNLOADING, through isPendingDownload.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.hasId(audioService.getPlaylistId());
				int currentIndex = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible(isCurrentPlaylist && currentIndex != -1 && (currentIndex != trackIndex));
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		if (audioCacheService != null && playlist != null) {
			String fromUri = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean isDownloadable = item != null && item.isDownloadable() && !audioCacheService.isAvailable(fromUri);
			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable && canDownload(fromUri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isDownloadable && isPendingDownload(fromUri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isAvailable(getCurrentUrl()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves trackIndex, including -1 when no track has been shown yet.
		outState.putInt(KEY_TRACK_INDEX, trackIndex);
	}

	/**
	 * Loads the playlist if none is held, shows the saved or requested track, reads the play mode,
	 * starts binding both services and registers the three receivers that feed this screen. Each
	 * step is guarded, so a repeated onStart without onStop does not bind or register twice. It
	 * ends with updateProgress, which has an effect only once the audio service is bound.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart();
		// A playlist already held is kept across starts; onNewIntent is where a new one replaces
		// it.
		if (playlist == null) {
			playlist = getIntent().getParcelableExtra("PLAYLIST");
		}
		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (newTrackIndex != -1) {
						showTrack(newTrackIndex);
					}
				}
			}
		}
		playMode = PodcastPreferences.getPlayMode(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev86290.app252526.audio.action.START", null, this, AudioService.class);
			// Player type 2 is also what the receiver requires before applying state broadcasts to
			// this screen.
			intent.putExtra("com.mivorio.dev86290.app252526.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev86290.app252526.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The receiver fields also serve as registration flags: onStop unregisters them and sets
		// them to null, so the next onStart registers fresh ones.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252526.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev86290.app252526.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev86290.app252526.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev86290.app252526.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev86290.app252526.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new EpisodeAudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252526.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app252526.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev86290.app252526.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app252526.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new EpisodeFileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252526.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new EpisodeAudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		updateProgress();
		Analytics.activityStart(this, "Podcast Episode");
	}

	/**
	 * Asks the cache service to save its state to Podcast4523_cache.dat, directly when bound or
	 * through a SAVE_CACHE intent otherwise. It then undoes what onStart set up: both services are
	 * unbound, their flags and fields cleared, and the receivers unregistered. The cached
	 * statusText and seekBar are cleared so they are looked up again after the next start.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Saving comes first, while the cache service reference is still set.
		if (audioCacheService != null) {
			audioCacheService.startSave("Podcast4523_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev86290.app252526.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
			intent.putExtra("com.mivorio.dev86290.app252526.extra.FILENAME", "Podcast4523_cache.dat");
			startService(intent);
		}
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheServiceBound || cacheServiceBinding) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		statusText = null;
		seekBar = null;
		ActivityHooks.onStop();
		Analytics.activityStop(this);
	}
}
