/*
 * Drives AudioCacheService and FileDownloader only through started-service intents and reads the
 * results from two places: the broadcasts a registered receiver collects, and the state the cache
 * service exposes. Host serves fixed bytes at a path, runs queued work, waits for a condition and
 * can hold an answer mid-download. Each test's setup resets Host, serves the episode and registers
 * the receiver. The tests then wait on a specific broadcast or state before asserting, because
 * downloads finish on another thread.
 */
package com.mivorio.dev86290.app252526;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The download cache (jobs 7, 8, 9, 18): AudioCacheService intents, FileDownloader, save and load. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Every action and extra name is package-qualified with this prefix; for example, the source
     * url travels as P + "extra.FROM_URI".
     */
    private static final String P = "com.mivorio.dev86290.app252526.";
    private static final String URL = "http://podcast.example.org/ep1.mp3";
    /**
     * Small enough for one progress report; its length is what the progress extras must show, and
     * the saved file must match it byte for byte.
     */
    private static final byte[] DATA = "ID3 tiny episode".getBytes();
    /**
     * Holds every matching broadcast in arrival order; the helpers below filter it by action.
     */
    private final List<Intent> got = new ArrayList<>();
    private Application app;
    private AudioCacheService cache;

    @Before
    public void start() {
        // Host is reset before this test serves the episode bytes at the path that URL names.
        Host.reset();
        Host.serve("/ep1.mp3", DATA);
        app = RuntimeEnvironment.getApplication();
        // The service instance itself, so tests can read getState, isAvailable and getString
        // directly instead of waiting for a broadcast.
        cache = Host.service(AudioCacheService.class);
        IntentFilter filter = new IntentFilter();
        // Ten actions, six from the cache service and four from the downloader, all under P.
        for (String action : new String[] {"AudioCache.broadcast.DOWNLOADED", "AudioCache.broadcast.ALREADY_IN_CACHE",
                "AudioCache.broadcast.DELETED", "AudioCache.broadcast.STATUS_CHANGE", "AudioCache.broadcast.SAVED",
                "AudioCache.broadcast.LOADED", "FileDownloader.broadcast.PROGRESS", "FileDownloader.broadcast.CANCELLED",
                "FileDownloader.broadcast.ERROR", "FileDownloader.broadcast.DOWNLOADED"}) {
            filter.addAction(P + action);
        }
        // With the default category in the filter, broadcasts that carry it still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Not exported, so only broadcasts sent from within the app reach this receiver.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * An explicit AudioCacheService intent with one string extra; for example, intent("DELETE",
     * "FROM_URI", URL) has action P + "AudioCache.action.DELETE" and extra P + "extra.FROM_URI" =
     * URL.
     */
    private Intent intent(String action, String key, String value) {
        return new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class).putExtra(P + "extra." + key, value);
    }

    /**
     * Matches the full action, so "FileDownloader.broadcast.DOWNLOADED" never picks up
     * "AudioCache.broadcast.DOWNLOADED" even though both end the same way.
     */
    private List<Intent> got(String action) {
        return got.stream().filter(i -> (P + action).equals(i.getAction())).collect(Collectors.toList());
    }

    /**
     * The STATUS values broadcast for one file, in order, so a test can assert the whole sequence
     * of states.
     */
    private List<String> states(String url) {
        return got("AudioCache.broadcast.STATUS_CHANGE").stream().filter(i -> url.equals(i.getStringExtra(P + "extra.FILE")))
                .map(i -> i.getStringExtra(P + "extra.STATUS")).collect(Collectors.toList());
    }

    @Test
    public void downloadAndPlayLandsInTheCacheRootThenIsAlreadyInCache() throws Exception {
        // AUTOPLAY rides along as a boolean and is expected back on the DOWNLOADED broadcast.
        app.startService(intent("DOWNLOAD", "FROM_URI", URL).putExtra(P + "extra.AUTOPLAY", true));
        Host.runUntil(() -> !got("AudioCache.broadcast.DOWNLOADED").isEmpty());
        // The path the cache records for the url is where the file must land, directly under the
        // cache root.
        File file = new File(cache.getString(URL));
        assertEquals(new File(cache.getRootPath()), file.getParentFile());
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        assertEquals(asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), states(URL));
        Intent progress = got("FileDownloader.broadcast.PROGRESS").get(0);
        assertEquals(DATA.length, progress.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(DATA.length, progress.getLongExtra(P + "extra.TOTAL_BYTES", 0));
        assertTrue(got("AudioCache.broadcast.DOWNLOADED").get(0).getBooleanExtra(P + "extra.AUTOPLAY", false));
        assertTrue(cache.isAvailable(URL));

        // The second request has no AUTOPLAY extra.
        app.startService(intent("DOWNLOAD", "FROM_URI", URL));
        Host.run();
        Intent again = got("AudioCache.broadcast.ALREADY_IN_CACHE").get(0);
        assertEquals(file.getPath(), again.getStringExtra(P + "extra.TO_PATH"));
        // The fallback is true, so this passes only if the broadcast carries AUTOPLAY explicitly
        // set to false.
        assertFalse(again.getBooleanExtra(P + "extra.AUTOPLAY", true));
        // The downloader's count stays at one, showing no second download ran.
        assertEquals(1, got("FileDownloader.broadcast.DOWNLOADED").size());

        // a folder as the target gets the file named by the uri
        File folder = new File(cache.getRootPath(), "folder");
        folder.mkdirs();
        // Goes straight to FileDownloader with a folder as TO_PATH, so its DOWNLOADED count moves
        // from one to two.
        app.startService(new Intent(app, FileDownloader.class).putExtra(P + "extra.FROM_URI", URL).putExtra(P + "extra.TO_PATH", folder.getPath()));
        Host.runUntil(() -> got("FileDownloader.broadcast.DOWNLOADED").size() == 2);
        assertArrayEquals(DATA, Files.readAllBytes(new File(folder, "ep1.mp3").toPath()));
    }

    @Test
    public void cancelLeavesNoFile() {
        // Holding the served answer keeps the download from finishing before the cancel arrives.
        Host.hold();
        app.startService(intent("DOWNLOAD", "FROM_URI", URL));
        // DOWNLOADING shown, and the download thread waits on the held answer
        Host.runUntil(() -> cache.getState(URL) == CacheState.DOWNLOADING && Host.service(FileDownloader.class).activeDownload != null);
        // Cancels while the thread is blocked; the release afterwards lets it notice and stop.
        cache.cancelDownload(URL);
        Host.run();
        Host.release();
        // one CANCELLED from the request, one from the download thread once it stops
        Host.runUntil(() -> got("FileDownloader.broadcast.CANCELLED").size() == 2);
        assertEquals(CacheState.CANCELLED, cache.getState(URL));
        assertFalse(cache.isAvailable(URL));
        assertFalse(new File(cache.getString(URL)).exists());
        assertTrue(got("FileDownloader.broadcast.ERROR").isEmpty());
        assertTrue(got("FileDownloader.broadcast.DOWNLOADED").isEmpty());

        // a cancel that finds no download is not taken for one
        app.startService(new Intent(P + "FileDownloader.action.CANCEL", null, app, FileDownloader.class).putExtra(P + "extra.FROM_URI", URL));
        Host.run();
        assertTrue(got("FileDownloader.broadcast.ERROR").isEmpty());
        assertEquals(CacheState.CANCELLED, cache.getState(URL));
    }

    @Test
    public void deleteRemovesTheFile() {
        app.startService(intent("DOWNLOAD", "FROM_URI", URL));
        Host.runUntil(() -> cache.isAvailable(URL));
        String path = cache.getString(URL);
        app.startService(intent("DELETE", "FROM_URI", URL));
        Host.runUntil(() -> !got("AudioCache.broadcast.DELETED").isEmpty());
        assertEquals(path, got("AudioCache.broadcast.DELETED").get(0).getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(cache.isAvailable(URL));
        // After a delete the state returns to READY rather than keeping a download state.
        assertEquals(CacheState.READY, cache.getState(URL));
    }

    @Test
    public void refusedTypeAndDeadServerGiveError() throws Exception {
        Host.serve("/ep2.html", "<html>moved</html>".getBytes());
        String page = "http://podcast.example.org/ep2.html";
        String dead;
        // Port 0 takes any free port; the socket closes when the try ends, leaving that port
        // without this listener when the download starts.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + socket.getLocalPort() + "/ep3.mp3";
        }
        app.startService(intent("DOWNLOAD", "FROM_URI", page));
        app.startService(intent("DOWNLOAD", "FROM_URI", dead));
        // Both downloads are in flight together, so the test waits for two ERROR broadcasts before
        // checking either.
        Host.runUntil(() -> got("FileDownloader.broadcast.ERROR").size() == 2);
        assertEquals(CacheState.ERROR, cache.getState(page));
        assertEquals(CacheState.ERROR, cache.getState(dead));
        // The first error is expected to be the page's, naming its refused content type.
        assertTrue(got("FileDownloader.broadcast.ERROR").get(0).getStringExtra(P + "extra.ERROR_MESSAGE").contains("text/html"));
        assertFalse(new File(cache.getString(page)).exists());
        assertFalse(cache.isAvailable(page) || cache.isAvailable(dead));
    }

    @Test
    public void savedCacheLoadsBackEqual() {
        // Sets a position, a state, a path and the available flag, then saves them; the values
        // written after the save are overwritten by the load.
        cache.putIntAndState(URL, 1234, CacheState.PAUSED);
        cache.putString(URL, "/sdcard/ep1.mp3");
        cache.putBoolean(URL, true);
        app.startService(intent("SAVE_CACHE", "FILENAME", "Podcast4523_cache.dat"));
        Host.runUntil(() -> !got("AudioCache.broadcast.SAVED").isEmpty());
        cache.putIntAndState(URL, 0, CacheState.STOPPED);
        cache.putString(URL, "");
        cache.putBoolean(URL, false);

        app.startService(intent("LOAD_CACHE", "FILENAME", "Podcast4523_cache.dat"));
        Host.runUntil(() -> !got("AudioCache.broadcast.LOADED").isEmpty());
        assertEquals(1234, cache.getInt(URL));
        assertEquals(CacheState.PAUSED, cache.getState(URL));
        assertEquals("/sdcard/ep1.mp3", cache.getString(URL));
        assertTrue(cache.isAvailable(URL));
        // the loaded cache reports its state changes too
        cache.setState(URL, CacheState.PLAYING);
        Host.run();
        assertEquals("PLAYING", states(URL).get(states(URL).size() - 1));
    }
}
