/*
 * Shows a podcast's episode list, plays episodes through a bound audio service and downloads them
 * through a bound cache service, keeping the screen in step with both through broadcast receivers.
 * onCreate either asks the playlist manager service to load a saved playlist file, when the
 * playlist is expandable, or builds the playlist at once; the manager replies with broadcasts that
 * PlaylistManagerReceiver handles by swapping in the new playlist and rebinding the list adapter.
 * onStart binds both services and registers four receivers, and onStop undoes all of it, so the
 * service fields can be null at any time and handlers check them first. Context menu items carry
 * the adapter position as item id and the action as group id, which onContextItemSelected decodes.
 * Dialog 3 shows progress while a task fetches track details, and dialog 2 then shows them; their
 * state is saved across rotation.
 */
package com.mivorio.dev86290.app252526;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast4523 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Resolved in onCreate through ActionBarHelper; used for the action bar background and as the
	 * activity name that share text falls back to when a track gives no description.
	 */
	int activityIndex = -1;
	
	private PlayMode playMode = PlayMode.STREAM;
	
	/**
	 * Created once by setRepeatMode and reused, so quick repeat-mode presses replace the text of
	 * one toast instead of queueing several.
	 */
	private Toast toast = null;
	
	/**
	 * Together with serviceBinding this gates bindPlayer and playTrack so only one bind to the
	 * audio service is outstanding; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	// Set while a bind to the audio service is in progress.
	private boolean serviceBinding = false;
	
	/**
	 * Non-null only while the audio service is connected and the activity hasn't been destroyed;
	 * handlers test it for null before sending commands.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	
	/**
	 * These flags gate context groups 1 to 4 in onContextItemSelected. onCreateContextMenu adds
	 * only the share group, and only when shareAllowed is set.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;

	// True if the share item is shown in the options menu.
	private boolean shareMenuVisible = false;
	
	private SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Moved by AudioServiceReceiver on POSITION_CHANGED broadcasts; onStop sets it to null and the
	 * receiver skips the update in that case.
	 */
	SeekBar seekBar;
	
	/**
	 * Looked up lazily by setCurrentTime the first time it is needed.
	 */
	TextView timeCurrentView;
	
	/**
	 * onDestroy clears its drawables and drops the reference.
	 */
	private ImageView albumArtView;
	
	/**
	 * Cached by setTrackTitle; playTrack and onStop set it back to null so the next call finds the
	 * view again.
	 */
	private TextView trackTitleView;
	
	/**
	 * Last text passed to setTrackTitle, such as a playback error; saved as StatusText so onCreate
	 * can show it again after recreation.
	 */
	private String statusText;
	
	/**
	 * Added to an adapter position to get a playlist index in the click and context-menu handlers;
	 * with an offset of 0, row 3 is playlist index 3.
	 */
	private int listOffset;
	
	// Content view of the track information dialog.
	private View trackInfoView;

	// -----------------------------------------------------------------------
	// Track information
	// Track information is cached so it can be redisplayed on rotation.
	
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the details dialog, read from its scroll view in onSaveInstanceState and
	 * restored in onCreate.
	 */
	int trackInfoScrollY;
	
	/**
	 * Each string fills one section of dialog 2 in onPrepareDialog; a null or empty value hides
	 * that section's heading, divider line and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	// -----------------------------------------------------------------------

	// Track whose information is being fetched.
	AudioItem pendingTrack;
	
	/**
	 * The task started by onPrepareDialog for dialog 3; onDestroy cancels it and
	 * clearTrackInfoTask drops it.
	 */
	CancelableTask trackInfoLoader;
	
	CacheStore playlistSource;
	/**
	 * The most recent task from refreshCacheState; onStop cancels it.
	 */
	CacheRefreshTask cacheLoadTask;
	
	/**
	 * Records that progress was requested before the refresh menu item existed;
	 * onCreateOptionsMenu then starts it. Saved as StartProgressWhenActionReady.
	 */
	private boolean refreshSpinning;
	
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set when the playlist is
	 * expandable.
	 */
	private boolean needsRefresh;

	/**
	 * When set, the playlist comes from and goes back to the playlist manager service, and onStop
	 * saves it.
	 */
	private boolean playlistExpandable;

	// -----------------------------------------------------------------------
	// Playlist related variables.
	
	Playlist playlist;
	/**
	 * Null while the cache service is unbound; the context menu adds download, stream, rewind and
	 * delete items only when it is set.
	 */
	AudioCacheService audioCache;
	
	/**
	 * With cacheBinding this keeps onStart from binding the cache service twice;
	 * onCacheDisconnected clears cacheBinding so a later onStart binds again.
	 */
	boolean cacheBound;
	private boolean cacheBinding;
		
	/**
	 * Both receivers are registered in onStart only when null and unregistered and nulled in
	 * onStop, so a second onStart never registers them twice.
	 */
	private AudioCacheServiceReceiver cacheReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	
	// ---------------------------------------------------------------------------------
	
	boolean blinkVisible = false;
	
	/**
	 * Used by onPrepareDialog to post error and failure runnables so they run on the main thread
	 * after dialog preparation returns.
	 */
	private final Handler mainHandler = new Handler();
	
	// Used to save the scroll position when the activity changes.
	private Parcelable listState;
	
	private boolean configChanging;
	
	// Shows the progress of a playlist refresh.
	private MenuItem refreshItem;
	
	/**
	 * The same connection object must be passed to bindService and to unbindService in onStop for
	 * the unbind to match the bind.
	 */
	private ServiceConnection playerConnection = new PodcastServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	
	private ItemHolder blinkTimer = new ItemHolder(new VisibilityBlinker(this));
	
	Runnable progressUpdater = new ProgressUpdater(this);
	
	private String describeItem(AudioItem item)
	{
		// Returns an empty string for a null item or one with neither title nor URL; callers then
		// fall back to the activity name.
		String description = "";
		
		if (item != null)
		{
			// With a title the text reads "listening_to title (artist, album, date) url"; for
			// example title T, artist A and a date give "listening_to T (A, date) url", with no
			// album part.
			String listeningTo = getString(R.string.listening_to);
			
			final String title = item.getTitle();
			
			if (title != null && title.length() > 0)
			{
				String songDesc = listeningTo + " " + title;
				
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getDate();
				
				// A part counts only when it is non-null and non-empty.
				boolean gotArtist = artist != null && artist.length() > 0;
				boolean gotAlbum = album != null && album.length() > 0;
				boolean gotYear = year != null && year.length() > 0;
				
				// The parentheses are added only when at least one part exists, so an item with a
				// title alone gives "listening_to T url" with no empty "()".
				if (gotArtist || gotAlbum || gotYear)
				{
					songDesc += " (";

					if (gotArtist)
					{
						songDesc += artist;
						if (gotAlbum)
							songDesc += ", " + album;
						if (gotYear)
							songDesc += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					else if (gotAlbum)
					{
						songDesc += album;
						if (gotYear)
							songDesc += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					else if (gotYear)
					{
						songDesc += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}

					songDesc += ")";
				}
				// songDesc already holds listening_to and the title here, so a single space always
				// separates it from the URL.
				if (songDesc.length() > 0)
					songDesc += " ";
				songDesc += item.getUrl();
				description = songDesc;
			}
			else
			{
				// Without a title the text is just listening_to followed by the URL, or nothing
				// when the URL is empty.
				String trackLink = item.getUrl();
				if (trackLink != null && trackLink.length() > 0)
					description = listeningTo + " " + item.getUrl();
			}
		}
		
		return description;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// Restores dialog, status and refresh-menu state first, then either starts a playlist load
		// through the manager service or builds the playlist directly, and finally applies the
		// volume stream, hooks and theme.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		Analytics.init(this);
	
		// activityIndex starts at -1, so it is resolved once for each activity instance.
		if (activityIndex == -1)
			activityIndex = ActionBarHelper.getActivityIndex(this);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setHomeAsUp(actionBar, false);
			ActionBarHelper.setBackground(actionBar, activityIndex);
		}
		
		ListView listView = getListView();
		
		registerForContextMenu(listView);
		
		View frost = findViewById(R.id.background_frosting);
		if (frost != null)
		{
			// 0x7F333333, translucent dark grey
			frost.setBackgroundColor(2134061875);
		}

		// Set when the details dialog was showing or a fetch was pending; it changes the maximum
		// age passed to the playlist load below.
		boolean restoringTrackInfo = false;
		
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			if (showingTrackInfo)
				restoringTrackInfo = true;
			
			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrack != null)
				restoringTrackInfo = true;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");				
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			// Showing the saved status text again keeps an error message visible across rotation.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			
			// These three flags may be overwritten below when no load is in progress.
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			
			needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// When a load is already running, for example after rotation during a load, another
		// request is not sent; the running one will still broadcast its result to the receiver
		// registered in onStart.
		if (!Podcast4523_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this);
			if (playlistExpandable)
			{
				needsRefresh = true;
				
				// A saved playlist older than a day is reloaded, unless track
				// information is being restored.
				long maxAge = restoringTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS;
				
				// The manager answers with PLAYLIST_LOADED, which installs the playlist, or
				// PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist to build it
				// from resources.
				Intent intent = new Intent("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.action.LOAD", null, this, Podcast4523_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.FILENAME", "Podcast4523_playlist.json"); 
				intent.putExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			}
			else
			{
				// A non-expandable playlist is built synchronously from its path and resources and
				// attached to the list at once by restoreListState.
				playlist = new PlaylistBuilder(this).setPlaylistPath("Podcast4523/podcast_playlist_252526_86290_4523").
						withResources(this).setUpdateMode(UpdateMode.MANUAL).
						setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setActivityClassName("com.mivorio.dev86290.app252526.Podcast4523_Episode").
						build();
				restoreListState(listView);
			}
		}
		else
		{
			// After recreation the saved flags are kept; only a fresh start asks Playlist whether
			// the list is expandable.
			if (savedInstanceState == null)
				needsRefresh = playlistExpandable = Playlist.isExpandable(this);
			
			// The options menu doesn't exist yet, so showRefreshProgress only sets refreshSpinning
			// and onCreateOptionsMenu starts the spinner later.
			if (Podcast4523_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		
		// Volume keys then adjust the music stream while this screen has focus.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this);
		
		ThemeHelper.apply(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Dispatches the transport buttons by view id; every command needs a bound audio service
		// except prev and next, which can move the local playlist cursor alone.
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// The service gets this screen's playlist before the play command so
					// TRACK_INDEX refers to it; the index is the playlist's current one, or 0
					// without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null)
						trackIndex = playlist.getCurrentIndex();
					intent.putExtra("com.mivorio.dev86290.app252526.extra.TRACK_INDEX", trackIndex);					
					intent.putExtra("com.mivorio.dev86290.app252526.extra.PLAYER_TYPE", 2);
					startService(intent);
					
					Analytics.trackEvent("Podcast", "Play", "Podcast4523");
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			else if (id == R.id.prev)
			{
				// When the service is playing this playlist the command goes to the service;
				// otherwise only the local cursor moves and the rows are redrawn, so the
				// highlighted row changes without any playback.
				if (serviceHasPlaylist())
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.next)
			{
				if (serviceHasPlaylist())
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				else if (playlist != null)
				{
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				PlayOrder mode = getPlayOrder();
				if (mode == PlayOrder.SEQUENTIAL)
					mode = PlayOrder.SHUFFLE;
				else
					mode = PlayOrder.SEQUENTIAL;
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Each press advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a
				// playlist the cycle starts from OFF, so the first press selects ONE_TRACK.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				
				switch (mode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
						break;
						
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
						break;
						
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, "Repeat is off.");
						break;
						
					default:
						break;
				}
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View listView, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, listView, menuInfo);
		
		// Context menu items carry the adapter position as their item id and the action as their
		// group id. onContextItemSelected adds listOffset back to get the playlist index, so both
		// sides must use info.position, not playlistIndex.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Index within the playlist.
		final int playlistIndex = listOffset + info.position;
		
		// An invalid index adds no header and no items.
		if (playlist != null && playlist.isValidIndex(playlistIndex))
		{
			AudioItem selected = playlist.getItem(playlistIndex);
			if (selected != null)
				menu.setHeaderTitle(selected.getTitle());
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (audioCache != null)
			{
				// Downloadable, non-radio items that the cache doesn't hold get download and
				// stream choices; every other item, cached or not downloadable, gets play, pause,
				// stop, rewind and delete choices in the else branch.
				if (selected != null && selected.isDownloadable() && !selected.isRadio() && !audioCache.isAvailable(selected.getUrl()))
				{
					String path = selected.getUrl();
					boolean canQueueDownload = false;
					if (audioCache != null)
					{
						CacheState state = audioCache.getState(path);
						// Queuing a download is offered unless the file is queued, downloading,
						// downloaded or playing; a STREAMING file can still be downloaded (group
						// 12) but not downloaded-and-played (group 11).
						canQueueDownload = state != CacheState.QUEUED && state != CacheState.DOWNLOADING && 
										   state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
					}
					
					if (canQueueDownload)
					{
						if (audioCache.getState(selected.getUrl()) != CacheState.STREAMING)
							menu.add(11, info.position, 0, R.string.podcast_context_menu_download_and_play);		
						
						menu.add(12, info.position, 0, R.string.podcast_context_menu_download);
					}
					
					path = selected.getUrl();
					// Cancel is offered only while the download is running.
					boolean isDownloading = audioCache != null && audioCache.getState(path) == CacheState.DOWNLOADING;
					if (isDownloading)
						menu.add(13, info.position, 0, R.string.podcast_context_menu_cancel_download);		
	
					path = selected.getUrl();
					boolean canStream = false;
					if (audioCache != null)
					{
						CacheState state = audioCache.getState(path);
						// Streaming is offered unless the file is already streaming, downloading,
						// downloaded or playing.
						canStream = (state != CacheState.STREAMING
							&& state != CacheState.DOWNLOADING
							&& state != CacheState.DOWNLOADED
							&& state != CacheState.PLAYING);
					}
					
					if (canStream)
						menu.add(14, info.position, 0, R.string.podcast_context_menu_stream);
					
					boolean controllable = false;
					// A row is controllable only when the service holds this same playlist and the
					// row is its current track, because pause, stop and rewind act on whatever the
					// service is playing.
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
						controllable = playlist.isCurrentIndex(playlistIndex);
					
					if (controllable && audioService.isPlaying())
						menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
					
					if (controllable && (audioService.isPlaying() || audioService.isPaused()))
					{
						menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);

						// Rewind appears when the playing track has moved past 0; otherwise it
						// appears when the cache holds a saved resume position above 0 for the
						// URL, the same value playTrack sends as SEEK_TO.
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
					}
					else if (audioCache.getInt(selected.getUrl()) > 0)
						menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
				}
				else
				{
					boolean controllable = false;
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
						controllable = playlist.isCurrentIndex(playlistIndex);
					
					// The state comes from the local playlist, not from the service.
					PlayerState playerState = playlist.getPlayerState();
					
					// Play is offered on every row except the one that is currently playing.
					boolean canPlay = !controllable || playerState != PlayerState.Playing;
					if (canPlay)
						menu.add(15, info.position, 0, R.string.podcast_context_menu_play);

					if (controllable)
					{
						if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing)
							menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
						
						// Stop is offered in any state other than Stopped, including paused.
						if (playerState != PlayerState.Stopped)
							menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
						
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
					}
					else
					{
						int position = audioCache.getInt(selected.getUrl());
						if (position > 0)
							menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
					}
					
					// Delete is offered only when the cache reports the file available.
					if (selected != null && audioCache.isAvailable(selected.getUrl()))
						menu.add(19, info.position, 0, R.string.podcast_context_menu_delete);
				}
			}
			
			// Share sits outside the cache check, so any valid row gets it even while the cache
			// service is unbound.
			if (shareAllowed)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu is rebuilt from the resource on each call; items this state doesn't support are
		// removed after inflating.
		MenuInflater factory = getSupportMenuInflater();
		factory.inflate(R.menu.podcast_list_options_menu, menu);
		
		// The share provider's intent is built from the playback state at the moment the menu is
		// created.
		if (shareMenuVisible)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(buildShareIntent());
			}
		}
		else
			menu.removeItem(R.id.share); 
		
		ActionBarHelper.addDefaultItems(factory, menu);

		// refreshItem is kept so showRefreshProgress and hideRefreshProgress can swap its action
		// view, and a spinner requested before the menu existed starts now.
		if (needsRefresh)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshSpinning)
				showRefreshProgress();
		}
		else
		{
			// With the item gone, later showRefreshProgress calls only record the request.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem currentItem = menu.findItem(R.id.goto_current_track);
		if (currentItem != null)
		{
			// The current-track item shows only when the service is playing this playlist and the
			// playlist has a current index; -1 means none.
			if (playlist != null && audioService != null)
			{
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				currentItem.setVisible(samePlaylist && currentIndex != -1);
			}
			else
				currentItem.setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				handled = true;
				break;
				
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
				
			case R.id.refresh:
				// The scroll position is saved first so restoreListState can return to it when the
				// expanded playlist replaces the adapter's data.
				saveListPosition();
				expandPlaylist();
				// Two events are sent: one labelled with this podcast and one without a label.
				Analytics.trackEvent("Podcast", "Refresh", "Podcast4523");
				Analytics.trackEvent("Podcast", "Refresh", null);
				handled = true;
				break;
				
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
				
			case R.id.shuffle_mode_on:
				// Returning false passes these items on to ActionBarHelper and the superclass.
				handled = false;
				break;
				
			case R.id.shuffle_mode_off:
				handled = false;
				break;
				
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					// Menu choices change the mode silently; a null message skips the toast.
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				else
					handled = false;
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				else
					handled = false;
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				else
					handled = false;
				break;
				
			case R.id.goto_current_track:
				if (playlist != null && audioService != null)
				{
					boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentIndex = playlist.getCurrentIndex();
					if (samePlaylist && currentIndex != -1)
					{
						// CLEAR_TOP reuses an episode screen already in the task instead of
						// stacking another; the whole playlist goes along with the index.
						Intent intent = new Intent(this, Podcast4523_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentIndex);
						intent.putExtra("PLAYLIST", playlist);
						startActivity(intent);
					}
					else
						Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				handled = true;
				break;
				
			default:
				handled = false;
				break;
		}
		
		// Items not handled here are tried with ActionBarHelper and then the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// The pending loader is cancelled with interruption allowed, and the service and image
		// references are dropped once the activity is destroyed.
		if (trackInfoLoader != null)
		{
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		
		pendingTrack = null;

		audioService = null;
		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View itemView, int position, long rowId)
	{
		// Opens the episode screen for the tapped row when the playlist index is not negative.
		int playlistIndex = listOffset + position;
		
		if (playlistIndex >= 0)
		{
			Intent intent = new Intent(this, Podcast4523_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			intent.putExtra("TRACK_INDEX", playlistIndex);
			intent.putExtra("PLAYLIST", playlist);
			startActivity(intent);
		}
		
		super.onListItemClick(listView, itemView, position, rowId);
	}
	
	@Override
	public void onBackPressed()
	{
		// Shared hooks see the back press before the default handling finishes the activity.
		ActivityHooks.handleBackPressed(this);
		
		super.onBackPressed();
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean processed = true;
		
	   	// An item id of -1 means the item didn't come from the list rows, so it goes to the
	   	// superclass.
	   	int position = item.getItemId();
    	if (position != -1)
    	{
			// The item id is the list position; add the offset to get the
			// playlist index.
	    	final int playlistIndex = listOffset + position;
    		
	    	int groupId = item.getGroupId();
	    	switch(groupId)
	    	{
	    		// ----------------------------------------------
	    		// Ringtone, alarm, notification, and share
	    		// ----------------------------------------------
	    		
		    	case 1:
					// Groups 1 to 3 pick the RingtoneManager type passed to setRingtone, and each
					// does nothing while its permission flag is clear.
					if (ringtoneAllowed)
					{
						setRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				
		    	case 2:
					if (notificationAllowed)
					{
						setRingtone(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				
		    	case 3:
					if (alarmAllowed)
					{
						setRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
					
		    	case 4:
					if (shareAllowed)
					{
						Intent intent = null;			
						
						if (playlist != null)
						{
							AudioItem selected = playlist.getItem(playlistIndex);
							if (selected != null)
							{
								// Uses the same text as the share menu item; an empty description
								// falls back to "listening_to" plus the activity name.
								String songDesc = describeItem(selected);
								
								if (songDesc.length() == 0)
								{
									String activityName = ActionBarHelper.getActivityName(this, activityIndex);
									songDesc = getString(R.string.listening_to) + " " + activityName;
								}
								
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT,songDesc);				
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
						
						if (intent != null)
							startActivity(intent);
					}
	    		break;
	    		
	    		// -----------------------------------
	    		// Track information
	    		// -----------------------------------
	    		
		    	case 6:
		    	{
		    		if (playlist != null)
		    		{
		    			AudioItem selected = playlist.getItem(playlistIndex);
		    			if (selected != null)
		    			{
		    				selected.getTrackType().isStream();
		    				// The progress dialog reads pendingTrack in onPrepareDialog to decide
		    				// which loader to start.
		    				pendingTrack = selected;
		    				showDialog(3);
		    			}
		    		}
		    		break;
		    	}
					
	    		// -----------------------------------
	    		// Download and stream option handling
	    		// -----------------------------------
	    		
	    		case 11:
	    		{
	    			if (playlist != null)
	    			{
	    				AudioItem selected = playlist.getItem(playlistIndex);
	    				// The item is checked again against the playlist as it is now, since the
	    				// playlist can be replaced between building the menu and choosing an item.
	    				if (selected != null && selected.isDownloadable() && !selected.getTrackType().isStream())
	    				{
	    					if (audioCache != null)
	    					{
	    						// Play the file once it's downloaded.
	    						audioCache.startDownload(selected.getUrl(), false, true);
	    					}
	    					else
	    					{
	    						// Without a bound cache the download is requested by starting the
	    						// cache service; with AUTOPLAY set, its DOWNLOADED broadcast makes
	    						// AudioCacheServiceReceiver start playback.
	    						Intent intent = new Intent("com.mivorio.dev86290.app252526.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
	    						intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI", selected.getUrl());
	    						intent.putExtra("com.mivorio.dev86290.app252526.extra.AUTOPLAY", true);
	    						startService(intent);
	    					}
	    					
							Analytics.trackEvent("Podcast", "Play", "Podcast4523");
	    				}
	    			}
	    			break;
	    		}
	    		
	    		case 12:
	    		{
	    			if (playlist != null)
	    			{
	    				AudioItem selected = playlist.getItem(playlistIndex);
	    				if (selected != null && selected.isDownloadable() && !selected.getTrackType().isStream())
	    				{
							if (audioCache != null)
    						{
	    						// Same as group 11 but without playing once the download finishes.
	    						audioCache.startDownload(selected.getUrl(), false, false);
    						}
    						else
    						{
    							Intent intent = new Intent("com.mivorio.dev86290.app252526.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
    							intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI", selected.getUrl());
    							intent.putExtra("com.mivorio.dev86290.app252526.extra.AUTOPLAY", false);
    							startService(intent);
    						}
	    				}
	    			}
	    			break;
	    		}
	    		
	    		case 13:
	    		{
	    			// Cancelling needs the bound cache service; there is no intent fallback as
	    			// there is for downloads.
	    			if (playlist != null && audioCache != null)
	    			{
	    				AudioItem selected = playlist.getItem(playlistIndex);
	    				if (selected != null)
	    				{
							audioCache.cancelDownload(selected.getUrl());
	    				}
	    			}
	    			break;
	    		}
	    		
	    		case 14:
	    		{
					// Streaming and playing both go through playTrack; how the service gets the
					// audio is decided there.
					playTrack(playlistIndex);	    			
					Analytics.trackEvent("Podcast", "Play", "Podcast4523");	    			
	    			break;
	    		}
	    			
    		// ------------------------------------
    		// Playback control
    		// ------------------------------------
    			
	    	case 15:
	    	{
				playTrack(playlistIndex);	    			
				Analytics.trackEvent("Podcast", "Play", "Podcast4523");
	    		break;
	    	}
    	
	    	case 16:
	    	{
	    		// Pause, stop and rewind act only on the service's current track of this playlist;
	    		// refreshPlaylist and setUserRequested are called before each command.
	    		boolean controllable = false;
	    		
	    		if (audioService != null && playlist != null)
		    		if (playlist.isSamePlaylist(audioService.getPlaylist()))
		    			controllable = playlist.isCurrentIndex(playlistIndex);
	    		
	    		if (controllable)
	    		{
	    			audioService.refreshPlaylist();
	    			audioService.setUserRequested(true);
	    			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
	    		}
	    		
	    		break;
	    	}
	    		
	    	case 17:
	    	{
	    		boolean controllable = false;
	    		
	    		if (audioService != null && playlist != null)
		    		if (playlist.isSamePlaylist(audioService.getPlaylist()))
		    			controllable = playlist.isCurrentIndex(playlistIndex);
	    		
	    		if (controllable)
	    		{
	    			audioService.refreshPlaylist();
	    			audioService.setUserRequested(true);
	    			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	    		}
	    		
	    		break;
	    	}    		
	    	
	    	case 18:
	    	{
	    		boolean changed = false;
	    		if (audioService != null && playlist != null)
	    		{
		    		// For the playing track the service seeks to 0 and the saved resume position
		    		// is cleared; for any other track only the saved position in the cache is
		    		// cleared. The rows are then redrawn so the change shows.
		    		boolean controllable = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex);
		    		if (controllable)
		    		{
		    			audioService.refreshPlaylist();
		    			audioService.setUserRequested(true);
		    			audioService.seekTo(0);
		    			if (audioCache != null)
		    				audioCache.putInt(playlist.getPathAt(playlistIndex), 0);

		    			changed = true;
		    		}
		    		else if (audioCache != null)
		    		{
		    			audioCache.putInt(playlist.getPathAt(playlistIndex), 0);
		    			changed = true;
		    		}
	    		}
	    		
	    		if (changed)
	    		{
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
	    		}
	    		
	    		break;
	    	}
	    	
	    	case 19:
	    	{
	    		if (playlist != null)
	    		{
	    			AudioItem selected = playlist.getItem(playlistIndex);
	    			if (selected != null)
	    			{
	    				// With a bound cache the file is deleted directly, otherwise through a
	    				// DELETE intent; either way the DELETED broadcast leads to a toast in
	    				// AudioCacheServiceReceiver.
	    				if (audioCache != null)
	    					audioCache.deleteItem(selected.getUrl());
	    				else
	    				{
	    					Intent intent = new Intent("com.mivorio.dev86290.app252526.AudioCache.action.DELETE", null, this, AudioCacheService.class);
	    					intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI", selected.getUrl());
	    					startService(intent);
	    				}
	    			}
	    		}
	    		break;
	    	}
	    	
    		default:
    			// Unknown groups return the superclass result directly.
    			return super.onContextItemSelected(item);
	    	}
    	}
    	else
    	{
			processed = super.onContextItemSelected(item);
    	}
    	
		return processed;
	}
	
	private void setRingtone(final int position, final int ringtoneType)
	{
		// Needs mounted external storage and a file-based track; streams are refused with a toast.
		// The request goes to SetRingtoneService with the item, the playlist folder and the type,
		// and replies come back as RINGTONE_SET or ERROR broadcasts.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem selected = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (selected != null)
				{
					boolean streamed = selected.getTrackType().isStream();
					if (!streamed)
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev86290.app252526.SetRingtoneService.AUDIO_ITEM", selected);
						intent.putExtra("com.mivorio.dev86290.app252526.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev86290.app252526.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);						
					}
					else
					{
						// getRingtoneTypeName throws for any type other than the three
						// RingtoneManager constants, so only those may be passed here.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();		
	}
	
	/** The REPEAT_MODE that setRepeatMode saved, or OFF. */
	final RepeatMode getSavedRepeatMode()
	{
		// Same preference file and key that setRepeatMode writes; valueOf throws
		// IllegalArgumentException if the stored text isn't an enum constant name.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app252526.SoundBoardActivity", Context.MODE_PRIVATE);
		return RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}
	
	private void setRepeatMode(RepeatMode mode, String message)
	{
		// The mode goes to the service and the local playlist, then is committed synchronously so
		// getSavedRepeatMode sees it when the next playlist loads.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		
		if (playlist != null)
			playlist.setRepeatMode(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app252526.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		/**
		 * The owning activity is held explicitly and reached through this field for its list,
		 * services and playlist.
		 */
		final Podcast4523 podcast;
		
		public AudioCacheServiceReceiver(Podcast4523 owner)
		{
			super();
			
			podcast = owner;
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// A status change only redraws the rows so each one shows its new cache state.
			if ("com.mivorio.dev86290.app252526.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev86290.app252526.AudioCache.broadcast.DOWNLOADED".equals(action) || 
					 "com.mivorio.dev86290.app252526.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				// A finished or already-cached file is matched to its playlist index; a path not
				// in this playlist (-1) is ignored, as is a file without AUTOPLAY.
				String path = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FROM_URI");
				if (path != null && path.length() > 0)
				{
					int trackToPlay = -1;
					if (podcast.playlist != null)
						trackToPlay = podcast.playlist.indexOfPath(path);
					
					if (trackToPlay != -1)
					{
						boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app252526.extra.AUTOPLAY", false);
						if (autoPlay)
						{						
							if (podcast.audioService != null)
							{
								podcast.audioService.setPlaylist(podcast.playlist);
								podcast.audioService.refreshPlaylist();
								podcast.audioService.setUserRequested(true);
							}							
							
							// The PLAY intent is explicit to AudioService, so it works even when
							// this screen isn't bound; for a path at index 2 it carries
							// TRACK_INDEX 2. bindPlayer then connects so audioService is filled
							// in.
							Intent playIntent = new Intent("com.mivorio.dev86290.app252526.audio.action.PLAY", null, podcast, AudioService.class);
							playIntent.putExtra("com.mivorio.dev86290.app252526.extra.TRACK_INDEX", trackToPlay);
							playIntent.putExtra("com.mivorio.dev86290.app252526.extra.PLAYER_TYPE", 2);
							podcast.startService(playIntent);
							podcast.bindPlayer();
						}
					}
				}
			}
			else if ("com.mivorio.dev86290.app252526.AudioCache.broadcast.DELETED".equals(action))
			{
				String path = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FROM_URI");
				if (path != null && path.length() > 0)
				{
					int trackIndex = -1;
					if (podcast.playlist != null)
						trackIndex = podcast.playlist.indexOfPath(path);
					
					if (trackIndex != -1)
					{
						Toast.makeText(podcast, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}				
			}
			else if ("com.mivorio.dev86290.app252526.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FILENAME");
				// Only the load of this podcast's cache file triggers a cache-state refresh and a
				// redraw.
				if (filename != null && filename.equals("Podcast4523_cache.dat"))
				{
					podcast.refreshCacheState();
	
					BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev86290.app252526.AudioCache.broadcast.CANCELLED".equals(action))
			{
			}
			else if ("com.mivorio.dev86290.app252526.AudioCache.broadcast.ERROR".equals(action))
			{
			}
		}
	}
	
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		
		final Podcast4523 podcast;
		
		public AudioServiceReceiver(Podcast4523 owner)
		{
			super();
			
			podcast = owner;
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			// Every broadcast is ignored unless the service is playing this screen's playlist, so
			// events about another playlist leave this screen unchanged.
			if (podcast.serviceHasPlaylist())
			{
				if ("com.mivorio.dev86290.app252526.broadcast.STATE_CHANGED".equals(action))
				{
					// Update the play list icon.
					BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else if ("com.mivorio.dev86290.app252526.broadcast.POSITION_CHANGED".equals(action))
				{
					if (podcast.seekBar != null)
					{
						// The position defaults to 0 when absent and is shown both on the seek bar
						// and as formatted text.
						int progress = intent.getIntExtra("com.mivorio.dev86290.app252526.extra.SEEK_POSITION", 0);
						podcast.seekBar.setProgress(progress);
						podcast.setCurrentTime(TimeFormatter.format(progress));
					}
				}
				else if ("com.mivorio.dev86290.app252526.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
				}
				else if ("com.mivorio.dev86290.app252526.broadcast.TRACK_CHANGED".equals(action))
				{
				}
				else if ("com.mivorio.dev86290.app252526.broadcast.ERROR".equals(action))
				{
					// The error text goes through setTrackTitle, which also stores it so it
					// survives rotation.
					String message = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.ERROR_MESSAGE");
					if (message != null)
						podcast.setTrackTitle(message);
				}
			}
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver
	{		
		/**
		 * The owning activity is held explicitly, like the other receivers.
		 */
		final Podcast4523 podcast;
		
		public SetRingtoneReceiver(Podcast4523 owner)
		{
			super();
			
			podcast = owner;
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev86290.app252526.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.mivorio.dev86290.app252526.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
		
	}
	
	// ---- Helper methods for receivers, ServiceConnections, and dialogs ----
	
	private void setTrackTitle(String text)
	{
		// The text is stored before the view lookup, so it is saved even when the title view isn't
		// in the layout.
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}
	
	final void setCurrentTime(String text)
	{
		// The view is found once and cached; nothing changes when the layout has no such view.
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}
	
	// True while a podcast screen is started.
	static boolean isVisible()
	{
		// Delegates to ActivityHooks.
		return ActivityHooks.isVisible();
	}
	
	// Syncs the rows' cache states with storage and the player.
	final void refreshCacheState()
	{
		// Each call starts a new task and replaces the reference, so onStop cancels only the
		// latest one.
		cacheLoadTask = new CacheRefreshTask(this);
		cacheLoadTask.execute();
	}
	
	// Lets the next onStart bind the cache again.
	final void onCacheDisconnected()
	{
		cacheBinding = false;
	}
	
	// The fields are shown by onPrepareDialog when dialog 2 is shown next.
	final void updateTrackInfoDialog()
	{
	}
	
	final void resetTrackInfoState()
	{
		// With no pending track, onSaveInstanceState stops saving GettingTrackInfo.
		pendingTrack = null;
	}
	
	final void clearTrackInfoTask()
	{
		trackInfoLoader = null;
	}
	
	// True if the given track has already been downloaded to the cache.
	boolean isFileCached(String path)
	{
		// False when the cache is unbound or the path is empty; otherwise checks that the cache's
		// local file for the URL exists on disk.
		return audioCache != null && path != null && path.length() > 0 && new File(audioCache.getPath(path)).exists();
	}
	
	private void playTrack(int position)
	{
		if (playlist != null)
		{
			// The playlist cursor moves even when the service is unbound, so the row is
			// highlighted though nothing plays.
			playlist.setCurrentIndex(position);
		}
		
		// The item is read from the list adapter at the same position that is used as the playlist
		// index.
		AudioItem selected = (AudioItem)getListAdapter().getItem(position);
		if (selected != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setUserRequested(true);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				
				intent.putExtra("com.mivorio.dev86290.app252526.extra.TRACK_INDEX", position);				
				
				// Resume from the saved position, if any.
				if (audioCache != null)
				{
					// The cache's saved resume position is sent as SEEK_TO whenever it is 0 or
					// more, so a rewound track explicitly starts at 0.
					int startPosition = audioCache.getInt(selected.getUrl());
					if (startPosition >= 0)
						intent.putExtra("com.mivorio.dev86290.app252526.extra.SEEK_TO", startPosition);
				}
				
				startService(intent);
				
				// Dropping the cached view makes the next setTrackTitle look it up again.
				trackTitleView = null;
				
				// The play intent doubles as the bind intent; serviceBinding stops bindPlayer from
				// starting a second bind meanwhile.
				if (!serviceBound)
				{
					serviceBinding = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}
	
	// Hands a newly loaded playlist to the audio service, keeping the
	// service's current track selected in it.
	private void attachPlaylistToService(Playlist newPlaylist)
	{
		// Does nothing without a bound service or a new playlist; when the service has no playlist
		// yet the new one is simply handed over.
		if (audioService != null && newPlaylist != null)
		{
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null)
			{
				Playlist.ensureInitialized();
				// Callers store the new playlist in the field before calling, so this compares the
				// service's playlist with the new one. A different playlist returns early and the
				// service keeps what it plays.
				if (!oldPlaylist.isIdentical(playlist))
				{
					if (!oldPlaylist.isSamePlaylist(newPlaylist))
						return;
					
					// The service's old index is kept when it still points at the service's
					// current item; otherwise the item is looked up in the new playlist, first as
					// an item, then by URL. For example, if it moved from index 3 to 5, index 5
					// becomes current.
					int newPlaylistIndex = oldPlaylist.getCurrentIndex();
					
					if (newPlaylistIndex == -1 ||
						!AudioItem.isSame(oldPlaylist.getItem(newPlaylistIndex), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							newPlaylistIndex = newPlaylist.indexOf(currentItem);
							if (newPlaylistIndex == -1)
								newPlaylistIndex = newPlaylist.indexOfPath(currentItem.getUrl());
						}
						else
							newPlaylistIndex = -1;
					}

					// An index that isn't valid, such as -1, leaves the new playlist's current
					// index unchanged.
					if (newPlaylist.isValidIndex(newPlaylistIndex))
						newPlaylist.setCurrentIndex(newPlaylistIndex);
				}
				
				// The new playlist takes over the service's player state so row icons match what
				// is actually playing.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	private String getRingtoneTypeName(int type)
	{
		String result = null;
		
		// Maps the three RingtoneManager types to display names; any other value throws
		// IllegalArgumentException.
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return result;
	}
	
	final void expandPlaylist()
	{
		// The base playlist is built without resources and sent with the ids of the file, title,
		// description and type arrays; the manager builds the full list and, with
		// SAVE_AFTER_EXPANDING set, also saves it.
		Intent intent = new Intent("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.action.EXPAND", null, this, Podcast4523_PlaylistManager.class);
		
		PlaylistBuilder builder = new PlaylistBuilder(this).setPlaylistPath("Podcast4523/podcast_playlist_252526_86290_4523").
	    		setUpdateMode(UpdateMode.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setActivityClassName("com.mivorio.dev86290.app252526.Podcast4523_Episode");			
		// This local playlist shadows the field; the field is replaced only when PLAYLIST_EXPANDED
		// arrives.
		Playlist playlist = builder.build();
		if (playlist != null)
		{
			intent.putExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4523_track_files);
			intent.putExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4523_track_titles);
			intent.putExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4523_track_descriptions);
			intent.putExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4523_track_types);
			intent.putExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.FILENAME", "Podcast4523_playlist.json");
			intent.putExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);			
			
			startService(intent);
			// The spinner stops on PLAYLIST_EXPANDED or on an ERROR broadcast with
			// ERROR_EXPANDING.
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			// When no playlist can be built, the list is redrawn with whatever playlist the field
			// holds.
			restoreListState(getListView());
		}
	}
	
	private void restoreListState(ListView listView)
	{
		if (listView != null)
		{
			// The adapter is created once; later calls give the same adapter the new playlist, so
			// the list view keeps one adapter.
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, audioCache));
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
					// The cache store is set only while the cache is bound; onStop clears it to
					// null.
					if (audioCache != null)
						adapter.setCacheStore(audioCache);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				// Restores the row and pixel offset saved by saveListPosition; for example index
				// 12 with top -30 puts row 12 with 30 pixels scrolled above the top edge. Without
				// saved values the list starts at the top.
				int adapterIndex = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(adapterIndex, top);
			}
		}
	}
	
	private void saveListPosition()
	{
		int adapterIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// The first child's top is its offset from the list's edge, 0 when the list has no rows.
		int top = firstChild == null ? 0 : firstChild.getTop();
		
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", adapterIndex);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					// The playlist's player state and current index are stored next to the scroll
					// position.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are on disk before the activity goes
				// on pausing.
				editor.commit();
			}
		}
	}
	
	final void savePlaylist()
	{
		// Sends the current playlist to the manager to write to the same file onCreate loads from.
		Intent intent = new Intent("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.action.SAVE", null, this, Podcast4523_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.FILENAME", "Podcast4523_playlist.json");
		intent.putExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}
	
	final void bindPlayer()
	{
		// Bind to the audio service unless bound or already binding.
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			
			Intent startIntent = new Intent("com.mivorio.dev86290.app252526.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev86290.app252526.extra.PLAYER_TYPE", 2);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	final PlayOrder getPlayOrder()
	{
		PlayOrder order = PlayOrder.SEQUENTIAL;
		
		if (order == null)
		{
			if (playlist != null)
				order = playlist.getPlayOrder();
			else if (audioService != null)
				order = audioService.getPlayOrder();
			else
				order = PlayOrder.SEQUENTIAL;
		}
		
		return order;
	}
	
	final boolean serviceHasPlaylist()
	{
		// True only when both exist and the service holds the same playlist as this screen; prev,
		// next and the audio receiver rely on it.
		return audioService != null &&
			   playlist != null &&
			   playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private Intent buildShareIntent()
	{
		String songDesc = "";
		
		// When the service offers now-playing text, it and the current item's URL are used; text
		// that is empty or equal to the no_track string is dropped, leaving just the URL.
		if (audioService != null && audioService.isNowPlayingAvailable())
		{
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
				songDesc = getString(R.string.listening_to) + " " + nowPlaying;
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (songDesc.length() > 0)
					songDesc += " ";
				songDesc += item.getUrl();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			// Otherwise the local playlist's current track is described the same way as the
			// context menu's share.
			songDesc = describeItem(playlist.getCurrentItem());
		}

		if (songDesc.length() == 0)
		{
			// An empty result falls back to "listening_to" plus the activity name, so the shared
			// text is never empty.
			String activityName = ActionBarHelper.getActivityName(this, activityIndex);
			songDesc = getString(R.string.listening_to) + " " + activityName;
		}
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT,songDesc);
		
		return intent;
	}
	
	private void showRefreshProgress()
	{
		// If the menu isn't ready yet, start the progress once it is.
		if (refreshItem != null)
		{
			// Puts an indeterminate progress layout in place of the refresh icon and clears the
			// pending request.
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		}
		else
			refreshSpinning = true;			
	}
	
	final void hideRefreshProgress()
	{
		// Removes the progress view and clears any pending request so the next menu creation
		// doesn't start the spinner again.
		if (refreshItem != null)
			refreshItem.setActionView(null);
		
		refreshSpinning = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// The scroll position is saved on every pause so restoreListState can return to it on the
		// next load.
		saveListPosition();
		
		ActivityHooks.flushHooks();
		ActivityHooks.onPause();
		
		configChanging = false;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// The list state is kept and applied in onResume rather than here.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Applied once and then cleared, so later resumes don't reset the scroll.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityHooks.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		configChanging = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Keys written here must match those read in onCreate and onRestoreInstanceState.
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrack != null)
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The dialog's scroll is read only while it is showing; otherwise the last stored value is
		// saved.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		// Saves the refresh and expandable flags so a recreated activity can rebuild its menu
		// before the manager replies.
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needsRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		ActivityHooks.onStart();
		
		// Binds the audio and cache services and registers the receivers; each step is guarded so
		// a repeated onStart neither binds nor registers twice.
		ActionBarHelper.setBackground(getSupportActionBar(), activityIndex);
		
		// Read again on each start so a change made on the preferences screen applies on return.
		playMode = PodcastPreferences.getPlayMode(this);
		
		bindPlayer();
		
		if (!cacheBound && !cacheBinding)
		{
			cacheBinding = true;
			bindService(new Intent("com.mivorio.dev86290.app252526.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (cacheReceiver == null)
		{
			// The filters cover every action the receivers test for; each receiver is unregistered
			// in onStop.
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252526.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app252526.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
				registerReceiver(cacheReceiver, filter);
		}
		
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252526.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev86290.app252526.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev86290.app252526.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev86290.app252526.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev86290.app252526.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}
		
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252526.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev86290.app252526.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
		
		Analytics.activityStart(this, "Podcast");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// The playlist is saved unless the manager is already saving it.
		if (playlistExpandable && !Podcast4523_PlaylistManager.isSaving(this))
			savePlaylist();
		
		if (cacheLoadTask != null)
		{
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		
		// Unbinding also covers a bind still in progress; both flags are cleared so onStart can
		// bind again.
		if (serviceBound || serviceBinding)
		{
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
		// The adapter stops using the cache store before the cache service is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null)
			adapter.setCacheStore(null);
		
		if (cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
		}
		
		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// The views are dropped so they are found again after the next start.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		ActivityHooks.onStop();
		
		Analytics.activityStop(this);
	}
	
	// ========================================================================
	//   Track information
	// ------------------------------------------------------------------------

		@Override
		protected Dialog onCreateDialog(int id)
		{
			// Dialog 0 comes from DialogFactory, dialog 2 shows track details in an inflated view,
			// and dialog 3 is a progress dialog whose cancel listener is CancelTaskListener.
			Dialog dialog;
			
			switch (id)
			{
				case 0:
					dialog = DialogFactory.create(this);
					break;
					
				case 2:
					// The view is kept because onPrepareDialog fills it and onSaveInstanceState
					// reads its scroll position.
					trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
					dialog = new AlertDialog.Builder(this)
					    .setTitle(R.string.track_info_dialog_title)
					    .setView(trackInfoView)
					    .setPositiveButton(R.string.ok, new DialogClickListener(this))
					    .setOnCancelListener(new DialogCancelListener(this))
					    .create();
					break;
							
				case 3:
					ProgressDialog progress = new ProgressDialog(this);
					progress.setMessage(getString(R.string.getting_track_info));
					progress.setIndeterminate(true);
					progress.setOnCancelListener(new CancelTaskListener(this));
					dialog = progress;
					break;
					
				default:
					dialog = super.onCreateDialog(id);
					break;
			}
			
			return dialog;
		}
		
		@Override
		protected void onPrepareDialog(int id, Dialog dialog)
		{
			// Dialog 2 is filled from the cached strings and dialog 3 starts the loader for
			// pendingTrack; dialog 0 is prepared by DialogFactory.
			super.onPrepareDialog(id, dialog);
			
			if (id == 2)
			{
				// Nothing is filled unless the details are marked as showing.
				if (showingTrackInfo && trackInfoView != null)
				{
					TextView displayText;
					
					displayText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (displayText != null)
					{
						// An empty title shows the no_title string instead of hiding the row.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
							displayText.setText(trackInfoTitle);
						else
							displayText.setText(getString(R.string.no_title));							
					}
					
					View title = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					displayText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					
					// Artist, album, year, shoutcast and description each show heading, line and
					// text when the value is non-empty and hide all three otherwise.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (title != null)
							title.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (displayText != null)				
						{
							displayText.setText(trackInfoArtist);
							displayText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (title != null)
							title.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (displayText != null)				
							displayText.setVisibility(View.GONE);
					}
					
					title = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					displayText = (TextView)trackInfoView.findViewById(R.id.album_text);
					
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (title != null)
							title.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (displayText != null)				
						{
							displayText.setText(trackInfoAlbum);
							displayText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (title != null)
							title.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (displayText != null)				
							displayText.setVisibility(View.GONE);
					}
					
					title = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					displayText = (TextView)trackInfoView.findViewById(R.id.year_text);
					
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (title != null)
							title.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (displayText != null)				
						{
							displayText.setText(trackInfoYear);
							displayText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (title != null)
							title.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (displayText != null)				
							displayText.setVisibility(View.GONE);
					}
					
					title = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					displayText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (title != null)
							title.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (displayText != null)				
						{
							displayText.setText(trackInfoShoutcast);
							displayText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (title != null)
							title.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (displayText != null)				
							displayText.setVisibility(View.GONE);
					}					
					
					title = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					displayText = (TextView)trackInfoView.findViewById(R.id.description_text);
					
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (title != null)
							title.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (displayText != null)				
						{
							displayText.setText(trackInfoDescription);
							displayText.setVisibility(View.VISIBLE);

							// Scroll to the saved position.
							final ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollview != null)
								scrollview.post(new ScrollToRunnable(this, scrollview));
						}
					}
					else
					{
						if (title != null)
							title.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (displayText != null)				
							displayText.setVisibility(View.GONE);
					}
				}
			}
			else if (id == 3)
			{
				AudioItem selected = pendingTrack;
				if (selected != null)
				{
					// Streams are read by LocalInfoTask with a TrackInfoCallback; other tracks get
					// a TrackMetadataCallback with a loader chosen by where the file lives.
					if (selected.getTrackType().isStream())
					{
						pendingTrack = selected;
						TrackInfoCallback callback = new TrackInfoCallback(this, selected);
						
						LocalInfoTask task = new LocalInfoTask(callback);
						trackInfoLoader = task;
						task.execute(selected.getUrl());
					}				
					else
					{
						pendingTrack = selected;
						TrackMetadataCallback callback = new TrackMetadataCallback(this, selected);
						
						// Bundled tracks are read from the assets.
						if (selected.isAsset())
						{
							MetadataLoaderTask task = new MetadataLoaderTask(callback);
							trackInfoLoader = task;
							try
							{
								// The asset path is the URL prefixed with the playlist folder when
								// there is one; folder pod with file e1.mp3 gives pod/e1.mp3.
								String assetName = selected.getUrl();
								String folder = playlist.getFolder();
								if (folder != null && !"".equals(folder))
									assetName = folder + "/" + assetName;
								task.execute(getAssets().openFd(assetName));
							}
							catch (IOException e)
							{
								// When the asset can't be opened, the loader and pending track are
								// cleared and an error runnable is posted to run after this method
								// returns.
								e.printStackTrace();
								trackInfoLoader = null;
								pendingTrack = null;
								
								if (mainHandler != null)
									mainHandler.post(new TrackInfoErrorRunnable(this, selected));
							}
						}
						else
						{
							// Files that aren't assets are read from their URL by StreamInfoTask.
							StreamInfoTask task = new StreamInfoTask(callback);
							trackInfoLoader = task;
							task.execute(selected.getUrl());
						}
					}
				}
				else
				{
					// Without a pending track a failure toast is posted and an analytics event
					// records the error.
					if (mainHandler != null)
						mainHandler.post(new TrackInfoFailureToast(this));
					
					Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
				}
			}
			else if (id == 0)
				DialogFactory.prepare(dialog);
		}
	
	// ========================================================================
	
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{		
		/**
		 * The owning activity, whose playlist, list and services each reply updates.
		 */
		final Podcast4523 podcast;
		
		public PlaylistManagerReceiver(Podcast4523 owner)
		{
			super();
			
			podcast = owner;
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusStr = intent.getStringExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.STATUS");
				if (statusStr != null)
				{
					// valueOf throws if the status isn't an enum constant name; only
					// ERROR_EXPANDING acts, stopping the refresh spinner.
					LoadState state = LoadState.valueOf(statusStr);
					switch (state)
					{
						case ERROR_EXPANDING:
							podcast.hideRefreshProgress();
							break;
	
						default:
							break;
					}
				}						
			}
			else if ("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No saved playlist, so build it from the resources.
				podcast.expandPlaylist();
			}
			else if ("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before the field is replaced: playback follows the new playlist when
				// the service has no playlist or was playing this screen's previous one.
				boolean shouldPlay = podcast.audioService != null && (podcast.audioService.getPlaylist() == null ||
						                  podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
	
				// The saved repeat mode and the current play order are applied to the loaded
				// playlist.
				RepeatMode repeatMode = podcast.getSavedRepeatMode();
				
				PlayOrder order = podcast.getPlayOrder();
				
				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.PLAYLIST");
				
				if (playlist != null)
				{
					podcast.playlist = playlist;
					
					podcast.playlist.setRepeatMode(repeatMode);
					podcast.playlist.setPlayOrder(order);
	
					podcast.attachPlaylistToService(podcast.playlist);
					
					podcast.restoreListState(podcast.getListView());
					
					// The loaded playlist is written back through the manager.
					podcast.savePlaylist();
					
					if (shouldPlay)
					{
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.refreshPlaylist();
					}
					
					// The menu is rebuilt so the current-track and refresh items match the new
					// playlist.
					podcast.invalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same steps as PLAYLIST_LOADED without the save, since the expand request asked
				// the manager to save.
				boolean shouldPlay = podcast.audioService != null && (podcast.audioService.getPlaylist() == null ||
										podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
	
				RepeatMode repeatMode = podcast.getSavedRepeatMode();
				PlayOrder order = podcast.getPlayOrder();
	
				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev86290.app252526.PlaylistManager.extra.PLAYLIST");
				
				if (playlist != null)
				{
					podcast.playlist = playlist;
					
					podcast.playlist.setRepeatMode(repeatMode);
					podcast.playlist.setPlayOrder(order);
	
					podcast.attachPlaylistToService(podcast.playlist);
					
					podcast.restoreListState(podcast.getListView());
					
					if (shouldPlay)
					{
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.refreshPlaylist();
					}
					
					podcast.invalidateOptionsMenu();
				}
				
				// The spinner stops even when the broadcast carries no playlist.
				podcast.hideRefreshProgress();
			}
			else if ("com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}		
		}		
	}
	
}
