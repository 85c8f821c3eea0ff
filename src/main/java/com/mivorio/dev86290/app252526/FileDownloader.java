/*
 * Downloads one URI per queued intent to a file path and reports each stage to the rest of the app
 * by broadcast. onHandleIntent reads the request extras and calls downloadFile. downloadFile picks
 * the target file, holds a Wi-Fi lock around Downloader.download, and broadcasts DOWNLOADING or
 * ERROR. onHandleIntent then broadcasts CANCELLED or DOWNLOADED. onStartCommand and onDestroy run
 * on the main thread while onHandleIntent runs on the worker thread, so they share the volatile
 * cancel flags, the current URI and the active listener.
 */
package com.mivorio.dev86290.app252526;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Written by onStartCommand or onDestroy on the main thread and read by onHandleIntent on the
     * worker thread once downloadFile returns. Being volatile, the write is seen across the
     * threads.
     */
    private volatile boolean cancelled;
    /**
     * URI of the request being handled, which onStartCommand compares against the URI in a cancel
     * request.
     */
    private volatile String currentUri;
    /**
     * Listener of the latest download, replaced for each download. A cancel sets its own cancelled
     * field as well as this service's flag.
     */
    volatile DownloadProgressListener activeDownload;

    public FileDownloader() {
        // IntentService uses this name for its worker thread.
        super("FileDownloader");
    }

    /**
     * Returns the target file on success, or an existing file when overwrite is false. Returns
     * null on a null argument or an IOException. Any other exception passes to the caller after
     * the lock is released.
     */
    private File downloadFile(String uri, String filePath, String acceptHeader,
            Collection<String> unacceptableMimeTypes, boolean overwrite) {

        if (uri == null || filePath == null)
            return null;

        File f = new File(filePath);
        if (f.isDirectory()) {
            // A directory target gets a file name guessed from the uri. If none comes back, the
            // IllegalArgumentException is not caught in this class.
            String filename = URLUtil.guessFileName(uri, null, null);
            if (filename != null) {
                f = new File(f, filename);
            } else {
                throw new IllegalArgumentException("Could not determine filename.");
            }
        }

        // An existing file with overwrite false is returned without a lock, a network call or a
        // DOWNLOADING broadcast, and the caller still reports it as DOWNLOADED.
        if (!overwrite && f.exists()) {
            return f;
        }

        WifiManager.WifiLock lock = null;
        final WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);

        try {
            // WIFI_MODE_FULL keeps the Wi-Fi radio active while the transfer runs.
            lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

            if (lock != null) {
                // With reference counting off, the single release in finally undoes this acquire.
                lock.setReferenceCounted(false);
                try {
                    // If acquire throws UnsupportedOperationException, the download goes on
                    // without the lock.
                    lock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            final String path = f.getAbsolutePath();
            final Intent intent = new Intent();
            intent.setAction("com.mivorio.dev86290.app252526.FileDownloader.broadcast.DOWNLOADING");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI",
                    uri);
            intent.putExtra("com.mivorio.dev86290.app252526.extra.TO_PATH", path);
            // Listeners learn the absolute target path before any bytes arrive, which matters when
            // a directory target got a guessed file name.
            sendBroadcast(intent);

            this.activeDownload = new DownloadProgressListener(this, uri);

            // Only IOException is caught here, so errors of any other type skip the ERROR
            // broadcast.
            Downloader.download(uri, f, acceptHeader,
                    unacceptableMimeTypes, this.activeDownload);
        } catch (IOException e) {
            e.printStackTrace();

            broadcastError(uri, e.getMessage());

            return null;
        } finally {
            // isHeld guards the case where acquire threw, so an unheld lock is not released.
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        }

        return f;
    }

    private void broadcastCancelled(String uri) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252526.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI",
                uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void broadcastError(String uri, String errorMessage) {

        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252526.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI",
                uri);
        intent.putExtra("com.mivorio.dev86290.app252526.extra.ERROR_MESSAGE",
                errorMessage);
        sendBroadcast(intent);
    }

    /**
     * Not called in this class. It is package-visible so that other classes in the package can
     * post byte counts for a URI.
     */
    final void broadcastProgress(String uri, long bytesCopied, long totalBytes) {

        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252526.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI",
                uri);
        intent.putExtra(
                "com.mivorio.dev86290.app252526.extra.PROGRESS_BYTES",
                bytesCopied);
        intent.putExtra("com.mivorio.dev86290.app252526.extra.TOTAL_BYTES",
                totalBytes);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Both flags are set so that a download still running on the worker thread, and the check
        // after it in onHandleIntent, see the cancel.
        this.cancelled = true;
        if (this.activeDownload != null) {
            this.activeDownload.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel is done in onStartCommand; queued here, it only lets the service stop.
        if ("com.mivorio.dev86290.app252526.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }

        currentUri = intent.getStringExtra("com.mivorio.dev86290.app252526.extra.FROM_URI");
        final String filePath = intent
                .getStringExtra("com.mivorio.dev86290.app252526.extra.TO_PATH");
        final String acceptHeader = intent
                .getStringExtra("com.mivorio.dev86290.app252526.extra.ACCEPT_HEADER");

        final ArrayList<String> unacceptableMimeTypes = intent
                .getStringArrayListExtra("com.mivorio.dev86290.app252526.extra.UNACCEPTABLE_MIME_TYPES");
        // When the extra is absent, overwrite defaults to true and an existing file is downloaded
        // again.
        final boolean overwrite = intent
                .getBooleanExtra("com.mivorio.dev86290.app252526.extra.OVERWRITE",
                        true);

        // The ERROR broadcast may carry a null URI when the URI extra was missing.
        if (currentUri == null || filePath == null) {
            broadcastError(currentUri, "Invalid Parameters");
            return;
        }

        final File file = downloadFile(currentUri, filePath, acceptHeader, unacceptableMimeTypes,
                overwrite);

        // The cancel flag is checked before the result, so a cancel wins even when a file came
        // back. A download that failed with an IOException has already broadcast ERROR, and gets
        // CANCELLED too if the flag is set.
        if (this.cancelled) {
            broadcastCancelled(currentUri);
        } else if (file != null) {
            // AUTOPLAY is copied from the request into the DOWNLOADED broadcast and defaults to
            // false.
            final boolean autoplay = intent.getBooleanExtra(
                    "com.mivorio.dev86290.app252526.extra.AUTOPLAY", false);
            final String path = file.getAbsolutePath();

            final Intent bcast = new Intent();
            bcast.setAction("com.mivorio.dev86290.app252526.FileDownloader.broadcast.DOWNLOADED");
            bcast.addCategory(Intent.CATEGORY_DEFAULT);
            bcast.putExtra("com.mivorio.dev86290.app252526.extra.FROM_URI",
                    currentUri);
            bcast.putExtra("com.mivorio.dev86290.app252526.extra.TO_PATH",
                    path);
            bcast.putExtra("com.mivorio.dev86290.app252526.extra.AUTOPLAY",
                    autoplay);
            sendBroadcast(bcast);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null
                    && action
                        .equals("com.mivorio.dev86290.app252526.FileDownloader.action.CANCEL")) {
                String uri = intent
                        .getStringExtra("com.mivorio.dev86290.app252526.extra.FROM_URI");

                // A cancel request without a URI cancels whatever is downloading
                if (uri == null || (uri.length() > 0 && uri.equals(currentUri))) {
                    this.cancelled = true;
                    if (this.activeDownload != null) {
                        this.activeDownload.cancelled = true;
                    }
                    broadcastCancelled(currentUri);
                    // stopSelf leads to onDestroy, which sets the flags again.
                    stopSelf();
                }
            }
        }
        // super queues every intent for onHandleIntent, cancel intents included, which is why
        // onHandleIntent checks for CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}
