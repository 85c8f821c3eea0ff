/*
 * Runnable that asks the service to reload the given URL on whichever thread runs it.
 */
package com.mivorio.dev86290.app252526;

final class ReloadUrlTask implements Runnable {
    final AudioService service;
    final String url;

    ReloadUrlTask(AudioService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        service.reloadUrl(url);
    }
}
