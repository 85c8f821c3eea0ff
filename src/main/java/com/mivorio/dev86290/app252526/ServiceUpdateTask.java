/*
 * Runnable that runs the service's scheduled update on whichever thread runs it.
 */
package com.mivorio.dev86290.app252526;

final class ServiceUpdateTask implements Runnable {
    final AudioService service;

    ServiceUpdateTask(AudioService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.runScheduledUpdate();
    }
}
