/*
 * Runs the episode screen end to end under Robolectric. Each test starts from a Host reset and a
 * local server holding a two-item feed and two 20000-byte files. It then reaches the screen as a
 * user would: a start-screen click opens the list, and a row click opens the episode screen.
 * openList and open fill the shared list, playlist, controller and screen fields, so open can
 * follow openList without building the list again. The tests then drive the player and cache
 * services through Host and read back views, menu items and stored positions.
 */
package com.mivorio.dev86290.app252526;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The episode screen (jobs 4 to 9) opened from a list row, the list from the start screen, with the player and the cache running. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
    private static final String P = "com.mivorio.dev86290.app252526.";
    private static final String EP1 = "http://podcast.example.org/ep1.mp3";
    private Playlist playlist;
    private ActivityController<Podcast4523> list;
    private ActivityController<Podcast4523_Episode> controller;
    private Podcast4523_Episode screen;

    @Before
    public void start() {
        Host.reset();
        // A pubDate three days before now, in the feed's date pattern, so the second item reads "3
        // days ago".
        String date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(System.currentTimeMillis() - 3 * 86400000L));
        // Only the second item has a description, date and duration; the first has just a title
        // and an enclosure, which the no-description test relies on.
        Host.serve("/feeds/podcast4523.xml", ("<rss><channel><item><title>First</title><enclosure url=\"" + EP1 + "\"/></item>"
                + "<item><title>Second</title><description>About two</description><pubDate>" + date + "</pubDate>"
                + "<duration>1:30</duration><enclosure url=\"http://podcast.example.org/ep2.mp3\"/></item></channel></rss>").getBytes());
        // bigger than one read, so the download reports progress on its way
        Host.serve("/ep1.mp3", new byte[20000]);
        Host.serve("/ep2.mp3", new byte[20000]);
    }

    // As a user: the start screen's first row opens the list, which shows the feed's episodes.
    private void openList() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.getListView().performItemClick(start.getListView().getChildAt(0), 0, 0);
        // The list activity is built from the intent the start screen fired, so it gets whatever
        // extras the click set.
        list = Robolectric.buildActivity(Podcast4523.class, shadowOf(start).getNextStartedActivity()).setup().visible();
        // The feed is fetched over HTTP, so this waits until both items have become rows.
        Host.runUntil(() -> list.get().getListView().getChildCount() == 2);
        playlist = list.get().playlist;
    }

    // The list's row opens the episode screen; the list stops behind it.
    private void open(int track) {
        if (list == null) {
            openList();
        }
        ListView rows = list.get().getListView();
        rows.performItemClick(rows.getChildAt(track), track, track);
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        list.pause().stop();
        controller = Robolectric.buildActivity(Podcast4523_Episode.class, intent).setup().visible();
        screen = controller.get();
        // Delivers the service starts the screen made and runs the loopers before any check.
        Host.run();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // The screen keeps the items it shows or hides in fields.
    private boolean inMenu(String item) {
        // Rebuilds the menu, lets the main looper run the rebuild, then reads the item by field
        // name; item must name a MenuItem field of the screen, or the reflection fails.
        screen.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((MenuItem) ReflectionHelpers.getField(screen, item)).isVisible();
    }

    private AudioService player() {
        return Host.service(AudioService.class);
    }

    private SeekBar seekBar() {
        return (SeekBar) screen.findViewById(R.id.seekbar);
    }

    private AudioCacheService cache() {
        return Host.service(AudioCacheService.class);
    }

    private void playFromStart() {
        screen.findViewById(R.id.play).performClick();
        Host.runUntil(() -> player().isPlaying());
    }

    @Test
    public void showsTheEpisodeOfTheRow() {
        openList();
        // A stored position of 45000 ms for the second episode, set before the screen opens, is
        // what the bar and current time show below as 0:45.
        cache().putInt("http://podcast.example.org/ep2.mp3", 45000);
        open(1);
        assertEquals("Second", text(R.id.title_text));
        assertEquals("2 of 2", text(R.id.track_text));
        assertEquals("3 days ago", text(R.id.date_text));
        assertEquals("About two", text(R.id.description_text));
        assertEquals("1:30", text(R.id.time_total));
        // The bar's maximum is the feed's 1:30 in milliseconds: 90 s × 1000 = 90000.
        assertEquals(90000, seekBar().getMax());
        assertEquals(45000, seekBar().getProgress());
        assertEquals("0:45", text(R.id.time_current));
        assertTrue(shown(R.id.play));
        assertFalse(shown(R.id.pause));
        assertTrue(inMenu("downloadItem"));
        assertFalse(inMenu("deleteItem"));
    }

    @Test
    public void withoutATrackIndexThePlayButtonStillOpensItsMenu() {
        openList();
        controller = Robolectric.buildActivity(Podcast4523_Episode.class,
                new Intent(list.get(), Podcast4523_Episode.class).putExtra("PLAYLIST", playlist)).setup().visible();
        screen = controller.get();
        Host.run();
        // performLongClick returns true only when a long-click handler took the click, so this
        // checks that the button still has one.
        assertTrue(screen.findViewById(R.id.play).performLongClick());
    }

    @Test
    public void anEpisodeWithoutADescriptionSaysSo() {
        open(0);
        assertEquals("No description.", text(R.id.description_text));
    }

    @Test
    public void playStreamsTheEpisodeAndTheScreenFollows() {
        open(0);
        playFromStart();
        assertEquals(EP1, player().getCurrentItem().getUrl());
        assertFalse(shown(R.id.play));
        assertTrue(shown(R.id.pause));
        assertEquals("Playing", text(R.id.status_text));
        // 60000 is the duration the shadow media player reports for any source after Host.reset,
        // since the first item gives no duration in the feed.
        assertEquals(60000, seekBar().getMax());
        // Three seconds pass on the main looper's clock; expecting at least 2000 ms leaves slack
        // for when the per-second updates fall.
        Host.advance(3);
        // the bar follows the player each second
        assertTrue(seekBar().getProgress() >= 2000);
        assertEquals(TimeFormatter.format(seekBar().getProgress()), text(R.id.time_current));

        screen.findViewById(R.id.pause).performClick();
        Host.run();
        assertTrue(player().isPaused());
        assertEquals("Paused", text(R.id.status_text));
        assertTrue(shown(R.id.play));
    }

    @Test
    public void downloadModeDownloadsThenPlays() {
        // Set before the screen opens, so the play click already sees the download mode.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("play_mode", "DOWNLOAD").commit();
        open(0);
        playFromStart();
        assertTrue(cache().isAvailable(EP1));
        assertEquals(EP1, player().getCurrentItem().getUrl());
        assertTrue(shown(R.id.pause));
        assertEquals("Playing", text(R.id.status_text));
    }

    @Test
    public void aSeekMovesThePlayerAndStoresThePosition() {
        open(0);
        playFromStart();
        // a step to the right is a twentieth of the bar
        int to = seekBar().getProgress() + 3000;
        // Sending the key to the bar itself stands in for a user's press; a 60000 ms bar over 20
        // steps moves by 3000 ms.
        seekBar().onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Host.run();
        // the player goes on playing once it has moved
        assertEquals(to, player().getPosition(), 500);
        assertEquals(to, cache().getInt(EP1));
        assertEquals(TimeFormatter.format(to), text(R.id.time_current));
    }

    @Test
    public void downloadShowsProgressThenDownloaded() {
        open(0);
        List<String> seen = new ArrayList<>();
        screen.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the status text at each progress broadcast and notes whether the
                // progress bar was shown with it.
                seen.add(text(R.id.status_text) + (shown(R.id.download_progress) ? " with bar" : ""));
            }
        }, new IntentFilter(P + "FileDownloader.broadcast.PROGRESS"));
        Host.menu(screen, R.id.download);
        Host.runUntil(() -> "Downloaded".equals(text(R.id.status_text)));
        // 20000 bytes over 1024 is 19.53, shown as 19.5 KB; the first report comes at 8.0 KB,
        // which is 8192 bytes.
        assertEquals("Downloading 8.0 of 19.5 KB with bar", seen.get(0));
        assertFalse(shown(R.id.download_progress));
        assertTrue(cache().isAvailable(EP1));
        assertFalse(inMenu("downloadItem"));
    }

    @Test
    public void cancelShowsCancelled() {
        open(0);
        // While held, the server blocks every request, so the download stays active long enough to
        // be cancelled.
        Host.hold();
        Host.menu(screen, R.id.download);
        Host.runUntil(() -> Host.service(FileDownloader.class).activeDownload != null);
        assertTrue(inMenu("cancelDownloadItem"));
        Host.menu(screen, R.id.cancel_download);
        // Released only after the cancel, so the blocked request answers and the download can wind
        // down.
        Host.release();
        Host.runUntil(() -> Host.service(FileDownloader.class).activeDownload == null);
        assertEquals("Download cancelled", text(R.id.status_text));
        assertFalse(cache().isAvailable(EP1));
    }

    @Test
    public void deleteShowsDeletedThenTheStateAgain() {
        open(0);
        Host.menu(screen, R.id.download);
        Host.runUntil(() -> cache().isAvailable(EP1));
        assertTrue(inMenu("deleteItem"));
        Host.menu(screen, R.id.delete);
        Host.runUntil(() -> "Deleted".equals(text(R.id.status_text)));
        assertFalse(cache().isAvailable(EP1));
        // After five more seconds on the main clock, the "Deleted" status is expected to clear to
        // an empty string and the download item to come back.
        Host.advance(5);
        assertEquals("", text(R.id.status_text));
        assertTrue(inMenu("downloadItem"));
    }

    @Test
    public void aFileThatCannotBeDeletedShowsTheError() throws Exception {
        open(0);
        Host.menu(screen, R.id.download);
        Host.runUntil(() -> cache().isAvailable(EP1));
        // a folder with a file in it in the download's place cannot be deleted
        java.io.File file = new java.io.File(cache().getPath(EP1));
        file.delete();
        file.mkdir();
        new java.io.File(file, "inside").createNewFile();
        Host.menu(screen, R.id.delete);
        Host.runUntil(() -> text(R.id.status_text).startsWith("Error: Unable to delete file"));
        assertTrue(cache().isAvailable(EP1));
    }

    @Test
    public void goToCurrentTrackRewindAndStop() {
        // the list played the first episode, then its second row was opened
        openList();
        // The player gets the list's playlist, so track index 0 in the PLAY intent is its first
        // episode.
        player().setPlaylist(playlist);
        // The PLAY start goes straight to AudioService, and Host.run delivers it.
        RuntimeEnvironment.getApplication().startService(new Intent(P + "audio.action.PLAY", null, RuntimeEnvironment.getApplication(), AudioService.class)
                .putExtra(P + "extra.TRACK_INDEX", 0).putExtra(P + "extra.PLAYER_TYPE", 2));
        Host.run();
        open(1);
        // The player is on the first track while the screen shows the second, so the go-to-current
        // item is offered.
        assertTrue(inMenu("gotoCurrentTrackItem"));
        Host.menu(screen, R.id.goto_current_track);
        assertEquals("First", text(R.id.title_text));
        assertTrue(shown(R.id.pause));
        Host.advance(3);

        Host.menu(screen, R.id.rewind);
        assertEquals(0, player().getPosition());
        assertEquals(0, seekBar().getProgress());
        assertEquals(0, cache().getInt(EP1));

        Host.menu(screen, R.id.stop);
        assertEquals(PlayerState.Stopped, player().getPlayerState());
        assertTrue(shown(R.id.play));
    }

    @Test
    public void aRotationKeepsTheTrack() {
        open(0);
        playFromStart();
        // the list's next control moves the player on, and the screen with it
        RuntimeEnvironment.getApplication().startService(new Intent(P + "audio.action.NEXT", null, RuntimeEnvironment.getApplication(), AudioService.class));
        // Run delivers the NEXT start, and the screen's title follows the player's new track.
        Host.run();
        assertEquals("Second", text(R.id.title_text));
        // recreate destroys and rebuilds the activity as a rotation would, so screen must be
        // fetched again from the controller.
        controller.recreate();
        screen = controller.get();
        Host.run();
        assertEquals("Second", text(R.id.title_text));
        assertEquals("2 of 2", text(R.id.track_text));
    }
}
