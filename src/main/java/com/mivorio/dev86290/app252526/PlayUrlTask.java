/*
 * Runnable that asks the service to play the given URL on whichever thread runs it.
 */
package com.mivorio.dev86290.app252526;

final class PlayUrlTask implements Runnable {
    final AudioService service;
    final String url;

    PlayUrlTask(AudioService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        service.playUrl(url);
    }
}
