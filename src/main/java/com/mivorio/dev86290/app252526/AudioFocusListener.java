/*
 * Receives audio focus changes. canDuck is true when playback may continue at a lower volume.
 */
package com.mivorio.dev86290.app252526;

public interface AudioFocusListener {
    void onFocusLost(boolean canDuck);

    void onFocusGained();
}
