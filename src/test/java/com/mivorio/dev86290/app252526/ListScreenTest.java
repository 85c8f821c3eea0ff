/*
 * Drives the podcast list screen Podcast4523 the way a user does. Most tests tap the start
 * screen's first row and build the screen from the intent that tap started, with a two-item feed
 * and two episode files served through Host. Helpers pick context-menu items by group id, click
 * the screen's controls and read each row's status text. Assertions then check the AudioService
 * and AudioCacheService instances that Host returns, the intents started, and saved preferences.
 * Most actions are followed by Host.run or Host.runUntil so queued work settles before checking.
 * The last test starts SetRingtoneService directly and reads the broadcast it sent last.
 */
package com.mivorio.dev86290.app252526;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The podcast list (jobs 2, 3, 5 to 13) opened from the start screen with a feed served, and SetRingtoneService (job 14). */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
    /**
     * Prefix shared by the ringtone service's action and extra names and by the shared-preferences
     * file name checked below.
     */
    private static final String P = "com.mivorio.dev86290.app252526.";
    private static final String FEED = "/feeds/podcast4523.xml";
    /**
     * URL of the first item that feed(...) builds, since item i gets ep<i>.mp3.
     */
    private static final String EP0 = "http://podcast.example.org/ep0.mp3";
    private ActivityController<Podcast4523> controller;
    private Podcast4523 screen;
    private ListView list;

    /**
     * Builds an RSS body with one item per title, numbering the enclosures from 0. For example,
     * feed("One", "Two") points at ep0.mp3 and ep1.mp3, which are exactly the two files start()
     * serves.
     */
    private static byte[] feed(String... titles) {
        StringBuilder rss = new StringBuilder("<rss><channel>");
        for (int i = 0; i < titles.length; i++) {
            rss.append("<item><title>").append(titles[i]).append("</title><enclosure url=\"http://podcast.example.org/ep")
                    .append(i).append(".mp3\"/></item>");
        }
        return rss.append("</channel></rss>").toString().getBytes();
    }

    /**
     * Resets Host before serving, so every test begins with the same feed and the same two episode
     * files.
     */
    @Before
    public void start() {
        Host.reset();
        Host.serve(FEED, feed("One", "Two"));
        // bigger than one read, so a download takes a few
        Host.serve("/ep0.mp3", new byte[20000]);
        Host.serve("/ep1.mp3", new byte[20000]);
    }

    // As a user: the start screen's first row opens the list.
    private void open(BooleanSupplier ready) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ListView rows = start.getListView();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Builds the list screen from the intent the tap started, so it gets whatever extras
        // StartActivity put there; visible() lets rows be clicked and context menus be shown.
        controller = Robolectric.buildActivity(Podcast4523.class, shadowOf(start).getNextStartedActivity()).setup().visible();
        screen = controller.get();
        list = screen.getListView();
        // The feed arrives through queued work, so the caller's condition decides how long Host
        // runs before the screen is used.
        Host.runUntil(ready);
    }

    private void open() {
        // Default readiness is at least one row, with a child view for every row, so title() and
        // row() can call getChildAt(i) safely.
        open(() -> list.getChildCount() == list.getCount() && list.getCount() > 0);
    }

    private String row(int i) {
        // Runs pending work first, so the status text reflects the last action taken.
        Host.run();
        return ((TextView) list.getChildAt(i).findViewById(android.R.id.text2)).getText().toString();
    }

    private String title(int i) {
        return ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString();
    }

    private AudioService player() {
        return Host.service(AudioService.class);
    }

    private AudioCacheService cache() {
        return Host.service(AudioCacheService.class);
    }

    // A long press on the row: the context menu it shows.
    private Menu contextMenu(int row) {
        list.showContextMenuForChild(list.getChildAt(row));
        // showContextMenuForChild does not return the menu, so it is read from the window's
        // mContextMenu field by reflection.
        return (Menu) ReflectionHelpers.getField(screen.getWindow(), "mContextMenu");
    }

    // Taps the item of the group in the row's context menu, which must offer it.
    private void pick(int row, int group) {
        Menu menu = contextMenu(row);
        // Selects the first item with the wanted group id and fails the test if the menu offers
        // none.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                screen.onContextItemSelected(menu.getItem(i));
                Host.run();
                return;
            }
        }
        fail("group " + group + " not offered");
    }

    private Intent started() {
        // Each call takes the next started intent off the shadow's queue, so repeated calls see
        // successive intents.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void showsTheFeedsEpisodesAndLoadsThemAgainFromTheSavedFile() {
        open();
        assertEquals(2, list.getCount());
        assertEquals("One", title(0));
        assertEquals("Two", title(1));
        // The first screen is torn down and Host run before the feed changes, so the second open
        // can only show what the first one stored.
        controller.pause().stop().destroy();
        Host.run();
        Host.serve(FEED, feed("Changed"));
        open();
        // Still two rows although the server now offers one item "Changed", so the list came from
        // the saved file and not the server.
        assertEquals(2, list.getCount());
        assertEquals("Two", title(1));
    }

    @Test
    public void refreshFetchesTheFeedAgainWithItsProgress() {
        open();
        Host.serve(FEED, feed("A", "B", "C"));
        // Holding Host keeps the refresh pending, so the spinner action view can be seen before
        // release.
        Host.hold();
        Host.menu(screen, R.id.refresh);
        MenuItem refresh = ReflectionHelpers.getField(screen, "refreshItem");
        assertNotNull(refresh.getActionView());
        Host.release();
        // A fresh screen is opened and waited on until the three-item feed shows; its refresh item
        // has no action view.
        open(() -> list.getCount() == 3);
        assertEquals("A", title(0));
        assertNull(((MenuItem) ReflectionHelpers.getField(screen, "refreshItem")).getActionView());
    }

    @Test
    public void aTapOpensTheEpisodeScreenWithThatTrack() {
        open();
        // Position 1 must arrive as TRACK_INDEX 1, together with the whole playlist.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = started();
        assertEquals(Podcast4523_Episode.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("TRACK_INDEX", -1));
        assertEquals("Two", ((Playlist) intent.getParcelableExtra("PLAYLIST")).getItem(1).getTitle());
    }

    @Test
    public void streamPlaysTheEpisode() {
        open();
        // Group 14 is the stream choice; the row's status becomes "Playing".
        pick(0, 14);
        Host.runUntil(() -> player().isStreaming());
        assertEquals(EP0, player().getCurrentItem().getUrl());
        assertEquals("Playing", row(0));
    }

    @Test
    public void pauseRewindAndStopActOnThePlayer() {
        open();
        pick(0, 14);
        Host.runUntil(() -> player().isPlaying());
        // The check expects advance(3) to move playback by at least 3000 ms.
        Host.advance(3);
        assertTrue(player().getPosition() >= 3000);
        // Group 18 rewinds to under a second; group 16 then pauses.
        pick(0, 18);
        assertTrue(player().getPosition() < 1000);
        pick(0, 16);
        assertTrue(player().isPaused());
        assertEquals("Paused", row(0));
        // Group 17 stops, leaving neither playing nor paused, and the status text becomes empty.
        pick(0, 17);
        assertFalse(player().isPlaying() || player().isPaused());
        assertEquals("", row(0));
    }

    @Test
    public void downloadKeepsTheFile() {
        open();
        // Group 12 only downloads: the file becomes available but nothing plays.
        pick(0, 12);
        Host.runUntil(() -> cache().isAvailable(EP0));
        assertEquals("Downloaded", row(0));
        assertFalse(player().isPlaying());
    }

    @Test
    public void downloadAndPlayPlaysTheFile() {
        open();
        // Group 11 downloads and then plays from the cached file.
        pick(0, 11);
        Host.runUntil(() -> player().isCachedPlaying());
        assertEquals(EP0, player().getCurrentItem().getUrl());
        assertEquals("Playing", row(0));
    }

    @Test
    public void cancelStopsTheDownload() {
        open();
        // With Host held, the 20000-byte download cannot finish, so it stays DOWNLOADING long
        // enough for group 13 to cancel it.
        Host.hold();
        pick(0, 12);
        Host.runUntil(() -> cache().getState(EP0) == CacheState.DOWNLOADING);
        pick(0, 13);
        Host.release();
        Host.runUntil(() -> cache().getState(EP0) == CacheState.CANCELLED);
        assertFalse(cache().isAvailable(EP0));
        // The cancelled file is not kept, and the row says so.
        assertEquals("Download cancelled", row(0));
    }

    @Test
    public void aDownloadIsKnownAfterANewStartOfTheListAlone() {
        open();
        pick(0, 12);
        Host.runUntil(() -> cache().isAvailable(EP0));
        controller.pause().stop().destroy();
        // the system ends the cache service, as when the app's process goes
        cache().onDestroy();
        Host.run();
        // With the service destroyed and Host reset, the reopened list must rebuild the
        // "Downloaded" status without the earlier service instance.
        Host.reset();
        open();
        Host.runUntil(() -> "Downloaded".equals(row(0)));
    }

    @Test
    public void deleteRemovesTheDownload() {
        open();
        pick(0, 12);
        Host.runUntil(() -> cache().isAvailable(EP0));
        // The path is read before deleting, because afterwards the cache no longer reports the
        // episode.
        String file = cache().getPath(EP0);
        pick(0, 19);
        Host.runUntil(() -> !cache().isAvailable(EP0));
        assertFalse(new java.io.File(file).exists());
        assertEquals("Downloaded file deleted.", ShadowToast.getTextOfLatestToast());
        // Deletion shows a toast and clears the row's status text.
        assertEquals("", row(0));
    }

    @Test
    public void playPlaysADownloadedEpisode() {
        open();
        pick(1, 12);
        Host.runUntil(() -> cache().isAvailable("http://podcast.example.org/ep1.mp3"));
        // Group 15 plays an episode already downloaded, here the second one, from the cache.
        pick(1, 15);
        Host.runUntil(() -> player().isCachedPlaying());
        assertEquals("Two", player().getCurrentItem().getTitle());
    }

    @Test
    public void shareSendsTheEpisode() {
        open();
        // Group 4 shares; without a pubDate the text is "Listening to", the title and the URL.
        pick(1, 4);
        Intent intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("Listening to Two http://podcast.example.org/ep1.mp3", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareSendsTheDateInEachFormTheFeedGives() {
        // Three date forms: RFC 822 with a UT zone, a date with no time, and ISO 8601 with
        // milliseconds. Each must show in the shared text as "(Month day, 2024)".
        String[] dates = {"Wed, 14 Feb 2024 06:15:00 UT", "Wed, 14 Feb 2024", "2024-02-14T06:15:00.000Z"};
        StringBuilder rss = new StringBuilder("<rss><channel>");
        for (int i = 0; i < dates.length; i++) {
            rss.append("<item><title>T</title><pubDate>").append(dates[i])
                    .append("</pubDate><enclosure url=\"http://podcast.example.org/ep").append(i).append(".mp3\"/></item>");
        }
        Host.serve(FEED, rss.append("</channel></rss>").toString().getBytes());
        open();
        for (int i = 0; i < dates.length; i++) {
            // Each pick starts a new share intent, and started() takes the next one, so the loop
            // checks them in order.
            pick(i, 4);
            String text = started().getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.matches("Listening to T \\(\\w+ \\d+, 2024\\) http://podcast.example.org/ep" + i + ".mp3"));
        }
    }

    @Test
    public void trackInformationFillsItsDialog() {
        // Registers artist metadata for the first episode's URL, so the info dialog can show
        // "Ann".
        ShadowMediaMetadataRetriever.addMetadata(EP0, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
        open();
        // No menu offers group 6; a caller adds it.
        Menu menu = contextMenu(0);
        screen.onContextItemSelected(menu.add(6, 0, 0, "Info"));
        // The dialog is filled by queued work, so the test waits on the screen's showingTrackInfo
        // flag.
        Host.runUntil(() -> screen.showingTrackInfo);
        android.view.View info = ReflectionHelpers.getField(screen, "trackInfoView");
        assertEquals("One", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Ann", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
    }

    @Test
    public void preferencesSetThePlayMode() {
        open();
        Host.menu(screen, R.id.preferences);
        // The preferences screen is built from the intent the menu started; setting the list
        // preference changes what getPlayMode reads for the list screen.
        PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class, started()).setup().get();
        ((ListPreference) preferences.findPreference("play_mode")).setValue("DOWNLOAD");
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(screen));
    }

    @Test
    public void goToCurrentTrackRepeatModesAndStop() {
        open();
        pick(1, 14);
        Host.runUntil(() -> player().isPlaying());
        Host.menu(screen, R.id.goto_current_track);
        assertEquals(1, started().getIntExtra("TRACK_INDEX", -1));
        Host.menu(screen, R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, player().getPlaylist().getRepeatMode());
        // The chosen repeat mode is also saved by name under REPEAT_MODE in the preferences file P
        // + "SoundBoardActivity".
        assertEquals("ALL_TRACKS", screen.getSharedPreferences(P + "SoundBoardActivity", 0).getString("REPEAT_MODE", null));
        // the repeat box steps on from the mode set
        click(R.id.indicator_repeat_box);
        // From ALL_TRACKS, one click gives OFF and the next gives ONE_TRACK.
        assertEquals(RepeatMode.OFF, player().getPlaylist().getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, player().getPlaylist().getRepeatMode());
        Host.menu(screen, R.id.stop);
        assertFalse(player().isPlaying());
    }

    /**
     * Clicks a view on the list screen, then runs pending work so the player has acted before
     * checks.
     */
    private void click(int id) {
        screen.findViewById(id).performClick();
        Host.run();
    }

    @Test
    public void theListsControlsActOnThePlayer() {
        open();
        // The player holds the list's playlist, so next plays its first track.
        click(R.id.next);
        // Starting playback is queued, so the test waits for it instead of checking at once.
        Host.runUntil(() -> player().isPlaying());
        assertEquals("One", player().getCurrentItem().getTitle());
        click(R.id.pause);
        assertTrue(player().isPaused());
        click(R.id.play);
        assertTrue(player().isPlaying());
        click(R.id.next);
        Host.runUntil(() -> player().isPlaying());
        assertEquals("Two", player().getCurrentItem().getTitle());
        click(R.id.prev);
        Host.runUntil(() -> player().isPlaying());
        assertEquals("One", player().getCurrentItem().getTitle());
        click(R.id.stop);
        assertFalse(player().isPlaying());
    }

    @Test
    public void aDeadServerLeavesTheScreenUsable() {
        // A null body makes the feed fetch fail; open(() -> true) returns without waiting for
        // rows.
        Host.serve(FEED, null);
        open(() -> true);
        assertEquals(0, list.getCount());
        // After the failure the refresh spinner is off and cleared, so a later refresh from the
        // menu still works.
        assertFalse(ReflectionHelpers.<Boolean>getField(screen, "refreshSpinning"));
        assertNull(((MenuItem) ReflectionHelpers.getField(screen, "refreshItem")).getActionView());
        Host.serve(FEED, feed("Back"));
        Host.menu(screen, R.id.refresh);
        Host.runUntil(() -> list.getCount() == 1);
    }

    @Test
    public void setRingtoneServiceCopiesTheFileAndSetsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "tone.mp3");
        // Three known bytes let the copy under the default ringtone URI be compared exactly.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        AudioItemBuilder item = new AudioItemBuilder();
        item.url = file.getPath();
        item.sourceType = StreamFormat.FILE;
        setRingtone(item.build());
        assertEquals(P + "SetRingtoneService.RINGTONE_SET", lastBroadcast());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        byte[] copy = new byte[4];
        // A 4-byte buffer shows the copy is exactly three bytes long: read returns 3 and the
        // fourth byte stays 0.
        assertEquals(3, app.getContentResolver().openInputStream(ringtone).read(copy));
        assertArrayEquals(new byte[] {1, 2, 3, 0}, copy);
        // A path with no file makes the service broadcast ERROR instead.
        item.url = "/missing.mp3";
        setRingtone(item.build());
        assertEquals(P + "SetRingtoneService.ERROR", lastBroadcast());
    }

    /**
     * Starts the service with the item and the ringtone type, then runs Host so it has broadcast
     * before the caller reads.
     */
    private static void setRingtone(AudioItem item) {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, SetRingtoneService.class).putExtra(P + "SetRingtoneService.AUDIO_ITEM", item)
                .putExtra(P + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE));
        Host.run();
    }

    private static String lastBroadcast() {
        // Takes the most recent broadcast; with none sent, get(-1) throws
        // IndexOutOfBoundsException.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }
}
