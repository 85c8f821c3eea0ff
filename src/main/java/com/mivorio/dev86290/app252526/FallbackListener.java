/*
 * Handles the result of resolving a stream for AudioService. It updates the current item's URL,
 * either starts playback or counts a failure, and picks a retry delay by network speed. A null,
 * empty or "unspecified" URL counts as a failure. In that case a usable fallback URL still
 * replaces the item's URL, but playback is not started. Every call ends with prepareRetry, then
 * scheduleRetry while retryCount is under the limit, then endResolve.
 */
package com.mivorio.dev86290.app252526;

final class FallbackListener implements StreamResolveListener {
    final AudioService service;

    FallbackListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamResolved(String url, String fallbackUrl) {
        long nextInitDelay = 10000L;
        boolean networkIsFast = NetworkUtils.isFastConnection(this.service);
        long configuredMinRetryDelay;
        if (networkIsFast) {
            configuredMinRetryDelay = AudioService.MIN_RETRY_DELAY_FAST;
        } else {
            configuredMinRetryDelay = AudioService.MIN_RETRY_DELAY_SLOW;
        }
        // The success delay is at least 10 seconds, or the configured minimum if that is larger.
        // For example, a minimum of 5000 gives 10000, and 15000 gives 15000.
        nextInitDelay = Math.max(configuredMinRetryDelay, nextInitDelay);

        if (url == null || "".equals(url) || "unspecified".equalsIgnoreCase(url)) {
            // A fallback URL equal to the item's current URL causes no rebuild, so no duplicate
            // track-change notification is sent.
            if (fallbackUrl != null && !"".equals(fallbackUrl) && !"unspecified".equalsIgnoreCase(fallbackUrl)
                    && (this.service.currentItem == null
                    || !fallbackUrl.equals(this.service.currentItem.getUrl()))) {
                AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.url = fallbackUrl;
                this.service.currentItem = builder.build();
                this.service.applyTrackInfo(this.service.buildTrackInfo());
                this.service.notifyTrackChanged();
            }

            // Only the failure path raises the counter here.
            this.service.retryCount++;
            long configuredRetryDelay;
            if (networkIsFast) {
                configuredRetryDelay = AudioService.FAILED_RETRY_DELAY_FAST;
            } else {
                configuredRetryDelay = AudioService.FAILED_RETRY_DELAY_SLOW;
            }
            // Never wait longer than a minute before the next retry.
            nextInitDelay = Math.min(configuredRetryDelay, 60000L);
        } else {
            // The item is rebuilt only when the URL changes, which avoids a needless track-change
            // notification.
            if (this.service.currentItem == null || !url.equals(this.service.currentItem.getUrl())) {
                AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.url = url;
                this.service.currentItem = builder.build();
                this.service.applyTrackInfo(this.service.buildTrackInfo());
                this.service.notifyTrackChanged();
            }
            this.service.playResolvedStream(networkIsFast);
        }

        this.service.prepareRetry();

        // Retries stop once retryCount reaches the limit for the current network speed.
        int maxInitRetries = networkIsFast ? AudioService.MAX_RETRIES_FAST : AudioService.MAX_RETRIES_SLOW;
        if (this.service.retryCount < maxInitRetries) {
            this.service.scheduleRetry(this.service.currentItem.getSource(), nextInitDelay);
        }
        this.service.endResolve();
    }
}
