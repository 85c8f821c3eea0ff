/*
 * Applies the outcome of deleting a cached file to that key's cache entry and reports it through
 * the service.
 */
package com.mivorio.dev86290.app252526;

/**
 * Posts events to notify listeners whether a file could be deleted.
 */
final class FileDeleteCallback implements DeleteResultListener {
    final AudioCacheService service;
    final String key;
    final String filePath;

    FileDeleteCallback(AudioCacheService service, String key, String filePath) {
        this.service = service;
        this.key = key;
        this.filePath = filePath;
    }

    @Override
    public final void onDeleteResult(boolean fileDeleteStatus) {
        // On success the entry's flag is cleared and its state set back to READY before the
        // broadcast, so listeners see the updated entry. On failure the entry is left unchanged
        // and only an error message is sent.
        if (fileDeleteStatus) {
            service.cache.putBoolean(key, false);
            service.cache.setState(key, CacheState.READY);
            service.broadcastDeleted(key, filePath);
        } else {
            String msg = "Unable to delete file: '" + filePath + "'";
            service.broadcastErrorMessage(key, msg);
        }
    }
}
