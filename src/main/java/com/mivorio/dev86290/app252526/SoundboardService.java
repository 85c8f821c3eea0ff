package com.mivorio.dev86290.app252526;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Soundboard variant of AudioService: it restarts a clip that is already playing, ignores track
 * and playback events, and uses its own action strings.
 */
public class SoundboardService extends AudioService {

    // modify parent methods to add SoundboardService specific
    // behaviour.  These modifications are minimal so in most
    // cases we'll just call through immediately to the parent class.
    
    @Override
    final void play(Intent intent) {

        // if a track is already playing and the controls can seek,
        // rewind it to the start before playing
        if (this.playbackState == PlaybackState.Playing &&
            this.controls != null &&
            this.controls.supports(MediaCommand.SEEK_TO)) {
        
            // Pressing play during playback rewinds the clip to the start before super.play runs;
            // without seek support the call goes straight to the parent.
            this.controls.seekTo(0);
        }
        
        // call the parent class implementation
        super.play(intent);
    }
    
    // unique customizations specific to SoundboardService go here

    // track events do nothing in SoundboardService
    @Override
    protected final void onTrackEvent(String trackName) {
    }
    @Override
    protected final void onTrackProgress(String url, long position) {
    }

    // playback events that do nothing
    @Override
    protected final void onPlaybackStart() {
    }
    @Override
    protected final void onPlaybackStop() {
    }
    @Override
    protected final void onPlaybackPause() {
    }
    @Override
    protected final void onPlaybackComplete() {
    }

    @Override
    final int getKind() {
        return 1;
    }
    @Override
    final int getAlternateKind() {
        return 2;
    }

    // define the "magic strings" for the actions
    // understood by the service
    
    @Override
    public final String getPlayAction() {
        // These strings must match the actions of Intents sent to this service, since
        // onStartCommand compares them with equals.
        return "com.mivorio.dev86290.app252526.soundboard.action.PLAY";
    }
    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev86290.app252526.soundboard.action.PAUSE";
    }
    @Override
    public final String getStopAction() {
        return "com.mivorio.dev86290.app252526.soundboard.action.STOP";
    }
    @Override
    public final String getSkipAction() {
        return "com.mivorio.dev86290.app252526.soundboard.action.SKIP";
    }
    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev86290.app252526.soundboard.action.REWIND";
    }
    
    /**
     * Requests audio focus for the music stream if not already focused.
     */
    @Override
    final void acquireFocus() {
        
        // Once focused, no new request is made. A refused request or a null focusManager leaves
        // the state unchanged, so the next call tries again.
        if (this.focusState != AudioFocusState.Focused) {
            
            if (this.focusManager != null) {
                if (this.focusManager.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
                    this.focusState = AudioFocusState.Focused;
                }
            }
        }
    }
    
    // --------------------------------------------------------------
    // implement the MediaPlayer callbacks we're interested in
    
    /**
     * Called when the media file is ready for playback.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        // The state becomes Playing before the status text and listeners are updated, so listeners
        // see Playing.
        this.setState(PlaybackState.Playing);
        this.updateStatus(this.getTrackName() + " (playing)");
        this.notifyListeners();
    }

    // --------------------------------------------------------------
    // implement binding, if necessary
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns a new binder.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // Expects an intent with a non-null action; actions that match none of the branches are
        // ignored.
        String action = intent.getAction();
        if (action.equals(this.getPlayAction())) {

            this.play(intent);
        }
        else if (action.equals(this.getPauseAction())) {
            
            this.pause();
        }
        else if (action.equals(this.getSkipAction())) {
            
            this.skip();
        }
        else if (action.equals(this.getStopAction())) {
            
            this.stop();
        }
        else if (action.equals(this.getRewindAction())) {
            
            this.rewind();
        }
        else if (action.equals("com.mivorio.dev86290.app252526.soundboard.action.URL")) {
            
            // The URL action has no getter, so its string is written out here.
            this.openUrl(intent);
        }
        
        // START_NOT_STICKY means "do not recreate the service automatically"
        return Service.START_NOT_STICKY;
    }
}
