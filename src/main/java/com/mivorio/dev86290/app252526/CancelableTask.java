package com.mivorio.dev86290.app252526;

/**
 * A background task that a screen can cancel, such as a track information loader.
 */
interface CancelableTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
