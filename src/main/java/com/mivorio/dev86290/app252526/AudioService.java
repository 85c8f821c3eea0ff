package com.mivorio.dev86290.app252526;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays the tracks of the playlist it holds on a MediaPlayer. Screens bind to it and send it
 * intents with the action strings of the getters; it answers with broadcasts. A live stream's url
 * is resolved, retried and polled for its status on a worker thread; the player runs on the main
 * thread.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener, ServiceConnection {

    static final long MIN_RETRY_DELAY_FAST = 5000L;
    static final long MIN_RETRY_DELAY_SLOW = 15000L;
    static final long FAILED_RETRY_DELAY_FAST = 30000L;
    static final long FAILED_RETRY_DELAY_SLOW = 90000L;
    static final int MAX_RETRIES_FAST = 5;
    static final int MAX_RETRIES_SLOW = 3;
    static final long STREAM_INFO_DELAY_FAST = 15000L;
    static final long STREAM_INFO_DELAY_SLOW = 30000L;

    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev86290.app252526.extra.TRACK_INDEX";
    private static final String EXTRA_SEEK_TO = "com.mivorio.dev86290.app252526.extra.SEEK_TO";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev86290.app252526.extra.PLAYER_TYPE";

    PlaybackState playbackState = PlaybackState.Stopped;
    PlayerState playerState = PlayerState.Stopped;
    AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;
    AudioFocusHelper focusManager;
    // Set while the player is prepared; null while stopped or preparing.
    MediaControls controls;
    AudioItem currentItem = AudioItem.empty();
    // The live stream being played, as the playlist has it (its url is the one to resolve).
    AudioItem streamSource;
    int retryCount;

    private MediaPlayer player;
    // The download cache, bound so that a downloaded track plays from its file.
    private CacheStore cache;
    private Playlist playlist;
    private int playerType;
    private int seekPosition;
    // True when the data source is a file on the device rather than the network.
    private boolean localSource;
    private boolean autoplay;
    private boolean userRequested;
    private boolean clientVisible;
    private String nowPlayingText;
    private CancelableTask metadataLoader;
    private volatile HttpURLConnection resolveConnection;
    private Runnable retryTask;
    private boolean streamInfoPending;
    private final Runnable updateTask = new ServiceUpdateTask(this);
    private final Handler handler = new Handler();
    private HandlerThread workerThread;
    private Handler worker;

    // --------------------------------------------------------------
    // action strings; a subclass answers its own

    public String getPlayAction() {
        return "com.mivorio.dev86290.app252526.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.mivorio.dev86290.app252526.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.mivorio.dev86290.app252526.audio.action.STOP";
    }

    public String getSkipAction() {
        return "com.mivorio.dev86290.app252526.audio.action.SKIP";
    }

    public String getRewindAction() {
        return "com.mivorio.dev86290.app252526.audio.action.REWIND";
    }

    public String getNextAction() {
        return "com.mivorio.dev86290.app252526.audio.action.NEXT";
    }

    public String getPreviousAction() {
        return "com.mivorio.dev86290.app252526.audio.action.PREVIOUS";
    }

    /** The player type reported for a play intent that names none. */
    int getKind() {
        return 2;
    }

    /** The player type reported for a url opened outside the playlist. */
    int getAlternateKind() {
        return 1;
    }

    // --------------------------------------------------------------
    // service life

    @Override
    public void onCreate() {
        super.onCreate();
        focusManager = new AudioFocusHelper(this, this);
        nowPlayingText = getString(R.string.no_track);
        workerThread = new HandlerThread("AudioService");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
        bindService(new Intent("com.mivorio.dev86290.app252526.AudioCache.action.START", null, this, AudioCacheService.class),
                this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof ServiceBinder) {
            cache = (CacheStore) ((ServiceBinder) binder).getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        cache = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /** START only creates the service; every other action is a command. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (getPlayAction().equals(action)) {
            play(intent);
        } else if (getPauseAction().equals(action)) {
            // a pause asked for, unlike one a focus loss makes, stays when the focus comes back
            userRequested = true;
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action) || getSkipAction().equals(action)) {
            skip();
        } else if (getPreviousAction().equals(action)) {
            previous();
        } else if (getRewindAction().equals(action)) {
            rewind();
        } else if ("com.mivorio.dev86290.app252526.audio.action.URL".equals(action)) {
            openUrl(intent);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
        workerThread.quit();
        unbindService(this);
        super.onDestroy();
    }

    // --------------------------------------------------------------
    // commands

    /**
     * Plays TRACK_INDEX (default: the current track) from SEEK_TO. The track already in the player
     * is resumed, and moved to SEEK_TO when the intent has one; without a playlist (a track opened by
     * its url) only that track is.
     */
    void play(Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, getKind());
        int index = playlist != null ? intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex()) : -1;
        int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, 0);
        if (controls != null && currentItem != null && (playlist == null
                || index == playlist.getCurrentIndex() && currentItem.isSameAs(playlist.getItem(index)))) {
            if (intent.hasExtra(EXTRA_SEEK_TO)) {
                seekTo(seekTo);
            }
            if (playbackState == PlaybackState.Paused) {
                acquireFocus();
                setState(PlaybackState.Playing);
                notifyListeners();
                onPlaybackStart();
            }
        } else if (playlist != null) {
            playlist.setCurrentIndex(index);
            playTrack(seekTo);
        }
    }

    void pause() {
        if (playbackState == PlaybackState.Playing) {
            onTrackProgress(currentItem.getUrl(), getPosition());
            setState(PlaybackState.Paused);
            notifyListeners();
            onPlaybackPause();
        }
    }

    void stop() {
        reset();
        if (playbackState != PlaybackState.Stopped) {
            if (controls != null) {
                onTrackProgress(currentItem.getUrl(), getPosition());
            }
            setState(PlaybackState.Stopped);
            notifyListeners();
            if (focusState == AudioFocusState.Focused && focusManager.abandonFocus()) {
                focusState = AudioFocusState.NoFocusNoDuck;
            }
            onPlaybackStop();
        }
    }

    /** Ends the stream's retries and status polls and the loading of tags. */
    private void reset() {
        streamSource = null;
        prepareRetry();
        worker.removeCallbacks(updateTask);
        streamInfoPending = false;
        HttpURLConnection connection = resolveConnection;
        if (connection != null) {
            connection.disconnect();
        }
        if (metadataLoader != null) {
            metadataLoader.cancel(true);
            metadataLoader = null;
        }
    }

    /** Moves on to the next track, wrapping after the last, and plays it. */
    void skip() {
        if (playlist != null && playlist.next(AdvanceMode.MANUAL) != -1) {
            playTrack(0);
        }
    }

    void previous() {
        if (playlist != null && playlist.previous() != -1) {
            playTrack(0);
        }
    }

    void rewind() {
        seekTo(0);
    }

    /** Plays the url in the intent's data, outside the playlist. */
    void openUrl(Intent intent) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.url = intent.getDataString();
        builder.title = intent.getData().getLastPathSegment();
        playerType = getAlternateKind();
        reset();
        currentItem = builder.build();
        seekPosition = 0;
        acquireFocus();
        notifyTrackChanged();
        playUrl(currentItem.getUrl());
    }

    /** Moves the prepared player; before that, the point is kept for when it is prepared. */
    public void seekTo(int msec) {
        if (controls != null && controls.supports(MediaCommand.SEEK_TO)) {
            controls.seekTo(msec);
            onTrackProgress(currentItem.getUrl(), msec);
        } else {
            seekPosition = msec;
        }
    }

    // --------------------------------------------------------------
    // playback

    /** Creates the player, once. */
    public void prepare() {
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
    }

    /** Starts the playlist's current track from the seek point. */
    private void playTrack(int seekTo) {
        AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            stop();
            return;
        }
        reset();
        currentItem = item;
        seekPosition = seekTo;
        retryCount = 0;
        acquireFocus();
        notifyTrackChanged();
        if (item.isRadio()) {
            // a live stream is resolved on the worker, then played by playResolvedStream
            streamSource = item;
            setState(PlaybackState.Preparing);
            notifyListeners();
            worker.post(new ReloadUrlTask(this, item.getUrl()));
        } else {
            if (item.isAsset()) {
                try {
                    MetadataLoaderTask loader = new MetadataLoaderTask(new MetadataResultListener(this));
                    metadataLoader = loader;
                    loader.execute(new AssetFileDescriptor[] {openAsset(item)});
                } catch (IOException e) {
                    metadataLoader = null;
                }
            }
            playUrl(item.getUrl());
        }
    }

    private AssetFileDescriptor openAsset(AudioItem item) throws IOException {
        String folder = playlist != null ? playlist.getFolder() : "";
        return getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUrl() : item.getUrl());
    }

    /** Hands the url, or its downloaded file, to the player and prepares it; onPrepared starts it. */
    void playUrl(String url) {
        prepare();
        player.reset();
        controls = null;
        try {
            if (currentItem.isAsset()) {
                AssetFileDescriptor afd = openAsset(currentItem);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                localSource = true;
            } else if (cache != null && cache.isAvailable(url)) {
                player.setDataSource(cache.getString(url));
                localSource = true;
            } else {
                player.setDataSource(url);
                localSource = currentItem.isLocal();
            }
            setState(PlaybackState.Preparing);
            notifyListeners();
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            broadcastError("Unable to play " + getTrackName());
            setState(PlaybackState.Stopped);
            notifyListeners();
        }
    }

    /**
     * Drives the player into the state: Playing starts it, Paused pauses it, Stopped resets it.
     * The playlist follows.
     */
    void setState(PlaybackState state) {
        if (state == PlaybackState.Playing) {
            controls = new MediaControls(player);
            player.start();
        } else if (state == PlaybackState.Paused) {
            player.pause();
        } else if (state == PlaybackState.Stopped && player != null) {
            controls = null;
            player.reset();
        }
        playbackState = state;
        playerState = PlayerState.valueOf(state.name());
        if (playlist != null) {
            playlist.setPlayerState(playerState);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (seekPosition > 0) {
            mp.seekTo(seekPosition);
        }
        setState(PlaybackState.Playing);
        updateStatus(getTrackName());
        notifyListeners();
        onPlaybackStart();
    }

    /** The track ended: its resume point goes back to the start. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        onTrackProgress(currentItem.getUrl(), 0);
        setState(PlaybackState.Stopped);
        notifyListeners();
        onPlaybackComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        broadcastError("Unable to play " + getTrackName());
        setState(PlaybackState.Stopped);
        notifyListeners();
        return true;
    }

    // --------------------------------------------------------------
    // audio focus

    /** Requests focus for a lasting play if not already focused. */
    void acquireFocus() {
        if (focusState != AudioFocusState.Focused && focusManager != null
                && focusManager.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            focusState = AudioFocusState.Focused;
        }
    }

    /** A loss that may duck lowers the volume; any other loss pauses. */
    @Override
    public void onFocusLost(boolean canDuck) {
        focusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        if (canDuck) {
            if (player != null) {
                player.setVolume(0.1f, 0.1f);
            }
        } else if (playbackState == PlaybackState.Playing) {
            userRequested = false;
            pause();
        }
    }

    /** Full volume again; a pause that the loss made, not the user, is resumed. */
    @Override
    public void onFocusGained() {
        focusState = AudioFocusState.Focused;
        if (player != null) {
            player.setVolume(1.0f, 1.0f);
        }
        if (playbackState == PlaybackState.Paused && !userRequested) {
            setState(PlaybackState.Playing);
            notifyListeners();
            onPlaybackStart();
        }
    }

    // --------------------------------------------------------------
    // live streams: resolving, retries and status, on the worker

    /** Finds the stream behind a playlist url; a url that is a stream already stands for itself. */
    void reloadUrl(String url) {
        String[] found = new String[2];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            resolveConnection = connection;
            // an audio type other than a playlist is the stream itself, which is not read
            String type = String.valueOf(connection.getContentType());
            if (!type.startsWith("audio/") || type.contains("mpegurl") || type.contains("scpls")) {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                for (String line; found[1] == null && (line = in.readLine()) != null; ) {
                    // a pls line reads File1=http://...; an m3u line is the url itself
                    line = line.startsWith("File") ? line.substring(line.indexOf('=') + 1).trim() : line.trim();
                    if (line.startsWith("http")) {
                        found[found[0] == null ? 0 : 1] = line;
                    }
                }
                in.close();
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                found[0] = url;
            }
        } catch (IOException e) {
            // unresolved: the listener retries
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (streamSource != null) {
            new FallbackListener(this).onStreamResolved(found[0], found[1]);
        }
    }

    /** Plays the resolved stream unless the player has it already, and polls its status. */
    void playResolvedStream(boolean networkIsFast) {
        if (playbackState != PlaybackState.Playing || controls == null) {
            handler.post(new PlayUrlTask(this, currentItem.getUrl()));
        }
        scheduleStreamInfoUpdate(currentItem.getSource(), networkIsFast
                ? STREAM_INFO_DELAY_FAST : STREAM_INFO_DELAY_SLOW);
    }

    /** The resolve has ended; stop has no connection to close any more. */
    void endResolve() {
        resolveConnection = null;
    }

    /** Drops a pending retry. */
    void prepareRetry() {
        if (retryTask != null) {
            worker.removeCallbacks(retryTask);
            retryTask = null;
        }
    }

    /** Resolves the stream again after the delay: a failed one to retry, a playing one to keep it up. */
    void scheduleRetry(StreamFormat source, long delay) {
        if (streamSource != null && !source.isLocal()) {
            retryTask = new ReloadUrlTask(this, streamSource.getUrl());
            worker.postDelayed(retryTask, delay);
        }
    }

    void scheduleStreamInfoUpdate(StreamFormat source, long delay) {
        if (!streamInfoPending && !source.isLocal()) {
            streamInfoPending = true;
            worker.postDelayed(updateTask, delay);
        }
    }

    void handleStreamInfoReceived() {
        streamInfoPending = false;
    }

    /** Reads the status of the stream being played. */
    void runScheduledUpdate() {
        AudioItem item = currentItem;
        if (streamSource != null && item != null) {
            new TrackChangeListener(this).onStreamInfo(StreamInfo.read(item.getUrl()));
        } else {
            handleStreamInfoReceived();
        }
    }

    // --------------------------------------------------------------
    // track information

    TrackMetadata buildTrackInfo() {
        return new TrackMetadataBuilder().setTitle(currentItem.getTitle()).setArtist(currentItem.getArtist())
                .setAlbum(currentItem.getAlbum()).build();
    }

    /** Shows the track as "title - artist", or the title alone. */
    void applyTrackInfo(TrackMetadata info) {
        updateStatus(info.getArtist().length() > 0 ? info.getTitle() + " - " + info.getArtist() : info.getTitle());
    }

    void notifyTrackChanged() {
        onTrackEvent(getTrackName());
    }

    /** The tags of an asset track have been applied; nothing is loading any more. */
    void endMetadataLoad() {
        metadataLoader = null;
    }

    String getTrackName() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    // --------------------------------------------------------------
    // broadcasts; a subclass may silence the track and playback events

    /** Sets the now-playing text and broadcasts it. */
    void updateStatus(String text) {
        nowPlayingText = text;
        sendBroadcast(new Intent("com.mivorio.dev86290.app252526.broadcast.NOW_PLAYING_TEXT_CHANGED"));
    }

    void notifyListeners() {
        sendBroadcast(new Intent("com.mivorio.dev86290.app252526.broadcast.STATE_CHANGED")
                .putExtra("com.mivorio.dev86290.app252526.extra.STATE", playerState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType)
                .putExtra("com.mivorio.dev86290.app252526.extra.CURRENT_ITEM", currentItem));
    }

    /** With no screen showing, the message is also shown as a toast. */
    void broadcastError(String message) {
        if (!clientVisible) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        sendBroadcast(new Intent("com.mivorio.dev86290.app252526.broadcast.ERROR")
                .putExtra("com.mivorio.dev86290.app252526.extra.ERROR_MESSAGE", message));
    }

    protected void onTrackEvent(String trackName) {
        sendBroadcast(new Intent("com.mivorio.dev86290.app252526.broadcast.TRACK_CHANGED")
                .putExtra(EXTRA_TRACK_INDEX, getTrackIndex()));
    }

    /** The position of the file, sent on seek, pause, stop and end; screens keep it as its resume point. */
    protected void onTrackProgress(String url, long position) {
        sendBroadcast(new Intent("com.mivorio.dev86290.app252526.broadcast.POSITION_CHANGED")
                .putExtra("com.mivorio.dev86290.app252526.extra.FILE", url)
                .putExtra("com.mivorio.dev86290.app252526.extra.SEEK_POSITION", (int) position));
    }

    // hooks for a subclass
    protected void onPlaybackStart() {
    }

    protected void onPlaybackStop() {
    }

    protected void onPlaybackPause() {
    }

    /** Goes on with the next track when asked to play on or to repeat. */
    protected void onPlaybackComplete() {
        if (playlist != null && (autoplay || playlist.getRepeatMode() != RepeatMode.OFF)
                && playlist.next(AdvanceMode.AUTOMATIC) != -1) {
            playTrack(0);
        }
    }

    // --------------------------------------------------------------
    // what the bound screens read and set

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Marks the service's current track and state in its playlist while a track is loaded. */
    public void refreshPlaylist() {
        if (playlist != null && currentItem != null && playbackState != PlaybackState.Stopped) {
            int index = playlist.indexOfPath(currentItem.getUrl());
            if (index != -1) {
                playlist.setCurrentIndex(index);
            }
            playlist.setPlayerState(playerState);
        }
    }

    public String getPlaylistId() {
        return playlist != null ? playlist.getId() : null;
    }

    public int getTrackIndex() {
        return playlist != null ? playlist.getCurrentIndex() : -1;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    /** The ordinal of the playback state: 2 while playing. */
    public int getState() {
        return playbackState.ordinal();
    }

    public PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isStreaming() {
        return isPlaying() && !localSource;
    }

    public boolean isCachedPlaying() {
        return isPlaying() && localSource;
    }

    public boolean isSeekable() {
        return controls != null && controls.supports(MediaCommand.SEEK_TO);
    }

    /** In milliseconds; -1 while no track is prepared. */
    public int getPosition() {
        return controls != null ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return controls != null ? player.getDuration() : 0;
    }

    public boolean isNowPlayingAvailable() {
        return nowPlayingText != null && nowPlayingText.length() > 0;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /** Continue with the next track when one ends. */
    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    /** The next pause is the user's, so regaining audio focus does not resume it. */
    public void setUserRequested(boolean userRequested) {
        this.userRequested = userRequested;
    }

    public void setClientVisible(boolean clientVisible) {
        this.clientVisible = clientVisible;
    }
}
