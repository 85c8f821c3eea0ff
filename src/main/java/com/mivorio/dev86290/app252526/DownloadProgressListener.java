package com.mivorio.dev86290.app252526;

/**
 * Reports one download's progress as FileDownloader PROGRESS broadcasts. Once cancelled is set
 * the reports stop and Downloader stops copying.
 */
final class DownloadProgressListener {
    final FileDownloader downloader;
    final String uri;
    volatile boolean cancelled;

    DownloadProgressListener(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    final void onProgress(long bytesCopied, long totalBytes) {
        if (!cancelled) {
            downloader.broadcastProgress(uri, bytesCopied, totalBytes);
        }
    }
}
