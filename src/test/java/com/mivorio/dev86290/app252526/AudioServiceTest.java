/*
 * Exercises AudioService and SoundboardService as the screens use them: explicit intents with int
 * extras go in, and the tests check both broadcasts and the service's getters. send starts the
 * service, lets Host run the queued work and returns the running instance. last picks the newest
 * broadcast of a kind from Robolectric's recorded list. Host.advance moves play time on in
 * seconds, which the position checks rely on. Audio focus, data-source failures, cached files,
 * playlist resolution and the soundboard's separate actions are each driven directly.
 */
package com.mivorio.dev86290.app252526;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

/** The player as the screens drive it: their intents in, its broadcasts out. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix for every action, extra and broadcast name.
     */
    private static final String P = "com.mivorio.dev86290.app252526.";
    private Application app;
    private Playlist playlist;

    @Before
    public void start() {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        // Three FILE tracks titled One, Two and Three at indexes 0 to 2; the third array holds
        // empty strings.
        playlist = new PlaylistBuilder("Test/list", "list").addTracks(
                new String[] {"http://audio.example.org/1.mp3", "http://audio.example.org/2.mp3", "http://audio.example.org/3.mp3"},
                new String[] {"One", "Two", "Three"}, new String[] {"", "", ""}, new String[] {"FILE", "FILE", "FILE"}).build();
    }

    /**
     * Extras come as name/value pairs and every value is cast to Integer; for example,
     * "TRACK_INDEX", 1, "SEEK_TO", 5000 adds P + "extra.TRACK_INDEX" = 1 and P + "extra.SEEK_TO" =
     * 5000.
     */
    private <T extends AudioService> T send(Class<T> type, String action, Object... extras) {
        Intent intent = new Intent(action, null, app, type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(P + "extra." + extras[i], (Integer) extras[i + 1]);
        }
        app.startService(intent);
        Host.run();
        return Host.service(type);
    }

    /**
     * Scans from the newest broadcast backwards and returns null when none has the action, which
     * lets a test assert that one was never sent.
     */
    private Intent last(String broadcast) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ((P + "broadcast." + broadcast).equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void playsTrackTwoFromSeekPointPausesResumesMovesAndStops() {
        // The playlist is set on the service instance before any PLAY intent refers to a track
        // index.
        Host.service(AudioService.class).setPlaylist(playlist);
        AudioService service = send(AudioService.class, P + "audio.action.PLAY", "TRACK_INDEX", 1, "SEEK_TO", 5000, "PLAYER_TYPE", 2);
        assertTrue(service.isPlaying());
        assertEquals(5000, service.getPosition());
        assertEquals(1, last("TRACK_CHANGED").getIntExtra(P + "extra.TRACK_INDEX", -1));
        Intent state = last("STATE_CHANGED");
        assertEquals("Playing", state.getStringExtra(P + "extra.STATE"));
        assertEquals(2, state.getIntExtra(P + "extra.PLAYER_TYPE", 0));
        assertEquals(playlist.getItem(1), state.getParcelableExtra(P + "extra.CURRENT_ITEM"));
        assertEquals("Two", service.getNowPlayingText());

        // Two seconds of play carry the position from 5000 to 7000, which the pause then reports.
        Host.advance(2);
        send(AudioService.class, P + "audio.action.PAUSE");
        assertTrue(service.isPaused());
        assertEquals(PlayerState.Paused, playlist.getPlayerState());
        assertEquals("Paused", last("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
        Intent position = last("POSITION_CHANGED");
        assertEquals("http://audio.example.org/2.mp3", position.getStringExtra(P + "extra.FILE"));
        assertEquals(7000, position.getIntExtra(P + "extra.SEEK_POSITION", 0));

        // PLAY on the paused track resumes at 7000 instead of restarting.
        send(AudioService.class, P + "audio.action.PLAY", "TRACK_INDEX", 1);
        assertTrue(service.isPlaying());
        assertEquals(7000, service.getPosition());

        // NEXT moves from index 1 to 2 and starts that track at position 0; PREVIOUS then reports
        // index 1 again.
        send(AudioService.class, P + "audio.action.NEXT");
        assertEquals(2, service.getTrackIndex());
        assertEquals("Three", service.getCurrentItem().getTitle());
        assertEquals(0, service.getPosition());
        send(AudioService.class, P + "audio.action.PREVIOUS");
        assertEquals(1, last("TRACK_CHANGED").getIntExtra(P + "extra.TRACK_INDEX", -1));
        assertTrue(service.isPlaying());

        send(AudioService.class, P + "audio.action.STOP");
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertEquals("Stopped", last("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
        // Once stopped, the position reads -1.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void focusLossPausesAndItsReturnResumes() {
        Host.service(AudioService.class).setPlaylist(playlist);
        AudioService service = send(AudioService.class, P + "audio.action.PLAY", "TRACK_INDEX", 0);
        // The listener comes from the last focus request the shadow AudioManager recorded; calling
        // it directly plays the part of the system.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(
                android.content.Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());

        // a pause the user asked for stays paused
        send(AudioService.class, P + "audio.action.PAUSE");
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPaused());
    }

    @Test
    public void endOfTrackAdvancesOnlyWhenAskedFailuresAreBroadcastAndDownloadsPlayFromFile() {
        AudioService service = Host.service(AudioService.class);
        service.setPlaylist(playlist);
        // Index 2 is the last track; after 61 seconds it has ended, and with autoplay off the
        // player stops and reports position 0.
        send(AudioService.class, P + "audio.action.PLAY", "TRACK_INDEX", 2);
        Host.advance(61);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertEquals(0, last("POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", -1));

        // With autoplay on, the end of track 1 moves play on to index 2.
        service.setAutoplay(true);
        send(AudioService.class, P + "audio.action.PLAY", "TRACK_INDEX", 1);
        Host.advance(61);
        assertTrue(service.isPlaying());
        assertEquals(2, service.getTrackIndex());

        // Makes setting this data source throw IOException, so the ERROR broadcast names the track
        // by its title.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://audio.example.org/1.mp3"), new IOException("gone"));
        send(AudioService.class, P + "audio.action.PLAY", "TRACK_INDEX", 0);
        assertFalse(service.isPlaying());
        assertEquals("Unable to play One", last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));

        // a downloaded track plays from its file
        AudioCacheService cache = Host.service(AudioCacheService.class);
        // A recorded path plus the available flag make the player use the file instead of
        // streaming the url.
        cache.putString("http://audio.example.org/1.mp3", "/sdcard/1.mp3");
        cache.putBoolean("http://audio.example.org/1.mp3", true);
        send(AudioService.class, P + "audio.action.PLAY", "TRACK_INDEX", 0);
        assertTrue(service.isCachedPlaying());
        assertFalse(service.isStreaming());
    }

    @Test
    public void liveStreamIsResolvedAndItsSongTitleShown() {
        // A pls with two entries: the first becomes the track's url and the second is the
        // fallback.
        Host.serve("/live.pls", "[playlist]\nFile1=http://radio.example.org/stream\nFile2=http://radio.example.org/backup\n".getBytes());
        // A status page whose last comma-separated field, Song A, is expected to become the title.
        Host.serve("/7.html", "<html><body>3,1,9,100,2,128,Song A</body></html>".getBytes());
        Playlist radio = new PlaylistBuilder("Radio/list", "list").addTracks(new String[] {"http://radio.example.org/live.pls"},
                new String[] {"Radio"}, new String[] {""}, new String[] {"STREAM"}).build();
        AudioService service = Host.service(AudioService.class);
        service.setPlaylist(radio);
        send(AudioService.class, P + "audio.action.PLAY", "TRACK_INDEX", 0);
        // Resolving the playlist reads from the server first, so the test waits until playing
        // rather than running once.
        Host.runUntil(service::isPlaying);
        assertEquals("http://radio.example.org/stream", service.getCurrentItem().getUrl());
        assertTrue(service.isStreaming());

        // A scheduled update replaces the title with the song and keeps the resolved url.
        service.runScheduledUpdate();
        assertEquals("Song A", service.getCurrentItem().getTitle());
        assertEquals("http://radio.example.org/stream", service.getCurrentItem().getUrl());
        assertEquals("Song A", service.getNowPlayingText());

        // tags read from a file name its title, not its url
        new MetadataResultListener(service).onMetadataLoaded(new TrackMetadataBuilder().setTitle("Tagged").build());
        assertEquals("Tagged", service.getCurrentItem().getTitle());
        assertEquals("http://radio.example.org/stream", service.getCurrentItem().getUrl());
    }

    @Test
    public void soundboardRestartsItsClipAndAnswersOnlyItsOwnActions() {
        // Soundboard actions have their own prefix, separate from "audio.action.".
        String own = P + "soundboard.action.";
        Host.service(SoundboardService.class).setPlaylist(playlist);
        SoundboardService board = send(SoundboardService.class, own + "PLAY", "TRACK_INDEX", 0);
        assertTrue(board.isPlaying());
        assertEquals("One (playing)", board.getNowPlayingText());
        Host.advance(3);
        assertEquals(3000, board.getPosition());
        // Playing the same clip again restarts it at 0, and the soundboard sends no TRACK_CHANGED.
        send(SoundboardService.class, own + "PLAY", "TRACK_INDEX", 0);
        assertTrue(board.isPlaying());
        assertEquals(0, board.getPosition());
        assertNull(last("TRACK_CHANGED"));

        // The player's PAUSE action is ignored by the soundboard; only its own PAUSE pauses it.
        send(SoundboardService.class, P + "audio.action.PAUSE");
        assertTrue(board.isPlaying());
        send(SoundboardService.class, own + "PAUSE");
        assertTrue(board.isPaused());
        send(SoundboardService.class, own + "STOP");
        assertEquals(PlayerState.Stopped, board.getPlayerState());

        // A URL action carries the clip as intent data, and the now-playing text uses the url's
        // last path segment.
        app.startService(new Intent(own + "URL", Uri.parse("http://audio.example.org/clip.mp3"), app, SoundboardService.class));
        Host.run();
        assertTrue(board.isPlaying());
        assertEquals("clip.mp3 (playing)", board.getNowPlayingText());
    }

    @Test
    public void aSoundboardClipOpenedByItsUrlResumesWhereItPaused() {
        String own = P + "soundboard.action.";
        app.startService(new Intent(own + "URL", Uri.parse("http://audio.example.org/clip.mp3"), app, SoundboardService.class));
        Host.run();
        Host.advance(2);
        send(SoundboardService.class, own + "PAUSE");
        // PLAY with no extras resumes the clip opened by url at 2000, where it paused after two
        // seconds.
        SoundboardService board = send(SoundboardService.class, own + "PLAY");
        assertTrue(board.isPlaying());
        assertEquals(2000, board.getPosition());
    }
}
