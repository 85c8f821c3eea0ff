/*
 * Relays each cache state change: the service broadcasts it first, then the service's listener
 * receives it if one is set.
 */
package com.mivorio.dev86290.app252526;

final class CacheStateForwarder implements CacheStateListener {
    final AudioCacheService service;

    CacheStateForwarder(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStateChanged(String key, CacheState state) {
        service.broadcastStatusChange(key, state);
        if (service.listener != null) {
            service.listener.onStateChanged(key, state);
        }
    }
}
