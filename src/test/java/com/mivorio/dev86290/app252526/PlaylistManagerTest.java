/*
 * Sends intents to Podcast4523_PlaylistManager and reads the last broadcast it gives back. Each
 * broadcast is reduced to its action suffix plus any STATUS extra. LOAD and SAVE share one
 * playlist file named by the FILENAME extra, so what a SAVE writes is what a later LOAD returns,
 * or reports as stale by its timestamp. EXPAND fetches the feed Host serves and parses titles,
 * descriptions, dates and durations. The failure and cancel cases use a missing or cut feed and a
 * real local socket that never finishes its body.
 */
package com.mivorio.dev86290.app252526;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/** Podcast4523_PlaylistManager's LOAD, EXPAND, SAVE and CANCEL, each answered by its broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * P prefixes both action and broadcast names; X prefixes every extra.
     */
    private static final String P = "com.mivorio.dev86290.app252526.Podcast4523.PlaylistManager.";
    private static final String X = "com.mivorio.dev86290.app252526.PlaylistManager.extra.";
    /**
     * Two items that differ on purpose: a GMT date against a +0000 offset, an h:m:s duration
     * against plain seconds, a CDATA description against plain text, and an enclosure with a type
     * against one without.
     */
    private static final String FEED = "<rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel><title>Cast</title>"
            + "<item><title>Ep 2</title><description><![CDATA[Second <b>one</b>]]></description>"
            + "<pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate><itunes:duration>1:02:03</itunes:duration>"
            + "<enclosure url=\"http://podcast.example.org/ep2.mp3\" type=\"audio/mpeg\"/></item>"
            + "<item><title>Ep 1</title><description>First</description><pubDate>Mon, 01 Jan 2024 10:00:00 +0000</pubDate>"
            + "<itunes:duration>95</itunes:duration><enclosure url=\"http://podcast.example.org/ep1.mp3\"/></item>"
            + "</channel></rss>";
    private Application app;

    @Before
    public void start() {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent intent(String action) {
        // Every request names the same playlist file, so SAVE, LOAD and EXPAND act on one stored
        // playlist.
        Intent intent = new Intent(P + "action." + action, null, app, Podcast4523_PlaylistManager.class);
        intent.putExtra(X + "FILENAME", "Podcast4523_playlist.json");
        return intent;
    }

    private Intent expand() {
        // SAVE_AFTER_EXPANDING makes an expansion broadcast PLAYLIST_EXPANDED and then
        // PLAYLIST_SAVED, which is why tests find the expanded result second to last.
        Playlist playlist = new PlaylistBuilder(app).setPlaylistPath("Podcast4523/podcast_playlist_252526_86290_4523")
                .setUpdateMode(UpdateMode.MANUAL).setPlayOrder(PlayOrder.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
                .setActivityClassName("com.mivorio.dev86290.app252526.Podcast4523_Episode").build();
        return intent("EXPAND").putExtra(X + "PLAYLIST", playlist)
                .putExtra(X + "FILES_RES_ID", R.array.Podcast4523_track_files)
                .putExtra(X + "TITLES_RES_ID", R.array.Podcast4523_track_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Podcast4523_track_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.Podcast4523_track_types)
                .putExtra(X + "SAVE_AFTER_EXPANDING", true);
    }

    /** Runs the intent and returns the broadcast it gave last. */
    private Intent send(Intent intent) {
        app.startService(intent);
        Host.run();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private static String answer(Intent broadcast) {
        // Strips P plus "broadcast."; for example, an ERROR broadcast with STATUS ERROR_EXPANDING
        // reads "ERROR ERROR_EXPANDING".
        String action = broadcast.getAction().substring(P.length() + "broadcast.".length());
        return broadcast.hasExtra(X + "STATUS") ? action + " " + broadcast.getStringExtra(X + "STATUS") : action;
    }

    @Test
    public void loadIsFreshStaleOrMissing() {
        // Nothing has been saved yet, so the first LOAD finds no file.
        assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND", answer(send(intent("LOAD"))));
        Playlist playlist = new PlaylistBuilder("Podcast4523/list", "list").addTracks(new String[] {"ep.mp3"},
                new String[] {"Ep"}, new String[] {"An episode"}, new String[] {"FILE"}).build();
        assertEquals("PLAYLIST_SAVED", answer(send(intent("SAVE").putExtra(X + "PLAYLIST", playlist))));
        Intent loaded = send(intent("LOAD"));
        assertEquals("PLAYLIST_LOADED", answer(loaded));
        assertEquals(playlist, loaded.getParcelableExtra(X + "PLAYLIST"));
        // A track typed "FILE" is checked to come out with an ASSET source.
        assertEquals(StreamFormat.ASSET, playlist.getItem(0).getSource());
        // a playlist built two days ago is stale, and so is one from the future
        playlist.timestamp -= 2 * 86400000L;
        send(intent("SAVE").putExtra(X + "PLAYLIST", playlist));
        assertEquals("PLAYLIST_NOT_LOADED STALE", answer(send(intent("LOAD"))));
        // Two days back plus three forward puts the timestamp one day ahead, which is also
        // refused.
        playlist.timestamp += 3 * 86400000L;
        send(intent("SAVE").putExtra(X + "PLAYLIST", playlist));
        assertEquals("PLAYLIST_NOT_LOADED STALE", answer(send(intent("LOAD"))));
    }

    @Test
    public void expandFetchesTheFeedAndSavesWhatLoadsBackEqual() {
        Host.serve("/feeds/podcast4523.xml", FEED.getBytes());
        // The last broadcast is the save that follows the expansion.
        assertEquals("PLAYLIST_SAVED", answer(send(expand())));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent expanded = sent.get(sent.size() - 2);
        assertEquals("PLAYLIST_EXPANDED", answer(expanded));
        Playlist playlist = expanded.getParcelableExtra(X + "PLAYLIST");
        assertEquals(2, playlist.size());
        AudioItem item = playlist.getItem(0);
        // "1:02:03" is 3600 + 120 + 3 = 3723 seconds; the CDATA markup and the date string are
        // kept as written.
        assertEquals("Ep 2|http://podcast.example.org/ep2.mp3|Second <b>one</b>|Tue, 02 Jan 2024 10:00:00 GMT|3723",
                item.getTitle() + "|" + item.getUrl() + "|" + item.getDescription() + "|" + item.getDate() + "|" + item.getDurationSeconds());
        // "Mon, 01 Jan 2024 10:00:00 +0000" is 1704067200 s at midnight plus 36000 s, which gives
        // 1704103200000 ms.
        assertEquals(1704103200000L, DateParser.parse(playlist.getItem(1).getDate()).getTime());
        assertEquals(95, playlist.getItem(1).getDurationSeconds());
        // The enclosure has no type attribute, yet the item is still downloadable.
        assertEquals(true, playlist.getItem(1).isDownloadable());
        Intent loaded = send(intent("LOAD"));
        assertEquals("PLAYLIST_LOADED", answer(loaded));
        assertEquals(playlist, loaded.getParcelableExtra(X + "PLAYLIST"));
    }

    @Test
    public void expandOfAFailingFeedIsAnError() {
        // Only another path is served, so the feed request fails and the expansion reports
        // ERROR_EXPANDING.
        Host.serve("/other", new byte[0]);
        assertEquals("ERROR ERROR_EXPANDING", answer(send(expand())));
        // A cut-off XML body fails to parse and gives the same error.
        Host.serve("/feeds/podcast4523.xml", "<rss><item><title>cut".getBytes());
        assertEquals("ERROR ERROR_EXPANDING", answer(send(expand())));
    }

    @Test
    public void cancelStopsARunningExpansion() throws Exception {
        Host.serve("/other", new byte[0]);
        // The proxy port is kept so the finally block can put it back for later tests.
        String port = System.getProperty("http.proxyPort");
        // a feed server that sends the headers and then one byte at a time, never ending
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Points HTTP traffic at the local server, so the manager's feed request arrives on
            // this socket.
            System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
            Podcast4523_PlaylistManager manager = Host.service(Podcast4523_PlaylistManager.class);
            // Called directly, so the expansion starts without Host.run, and accept() below gets
            // its connection.
            manager.onStartCommand(expand(), 0, 1);
            Socket socket = server.accept();
            OutputStream out = socket.getOutputStream();
            // Content-Length promises 100000 bytes but only a few follow, so the manager's read
            // keeps waiting.
            out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n<rss>".getBytes());
            out.flush();
            // While the body is incomplete, the manager reports that an expansion is running.
            assertEquals(true, Podcast4523_PlaylistManager.isExpanding(app));
            // Writes a space every 20 ms so the connection stays busy; the loop ends when a write
            // fails after the socket closes.
            new Thread(() -> {
                try {
                    while (true) {
                        out.write(' ');
                        Thread.sleep(20);
                    }
                } catch (Exception e) {
                    // the client went away
                }
            }).start();
            // CANCEL stops the blocked expansion, and the manager answers with
            // CANCELLED_EXPANDING.
            assertEquals("ERROR CANCELLED_EXPANDING", answer(send(intent("CANCEL"))));
            socket.close();
        } finally {
            // Restores the property even when an assertion fails.
            System.setProperty("http.proxyPort", port);
        }
        // an expansion that comes after the cancel reports the cancel alone
        Host.service(Podcast4523_PlaylistManager.class).onStartCommand(intent("CANCEL"), 0, 1);
        // The earlier cancel makes this new expansion report the cancel.
        assertEquals("ERROR CANCELLED_EXPANDING", answer(send(expand())));
    }
}
