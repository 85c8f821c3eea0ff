/*
 * Does the same relay as CacheStateForwarder but reaches the service through an
 * AudioCacheLoaderReceiver. The broadcast comes first, then the service's listener if present.
 */
package com.mivorio.dev86290.app252526;

final class CacheStateReceiverForwarder implements CacheStateListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    CacheStateReceiverForwarder(AudioCacheService.AudioCacheLoaderReceiver
                                                receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStateChanged(String key, CacheState state) {
        receiver.service.broadcastStatusChange(key, state);
        // The listener is read from the service on every change, so one set later is still used.
        if (receiver.service.listener != null) {
            receiver.service.listener.onStateChanged(key, state);
        }
    }
}
