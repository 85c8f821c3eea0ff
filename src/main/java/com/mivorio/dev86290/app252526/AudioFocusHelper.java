/*
 * Requests and abandons audio focus for the music stream and turns the system's focus-change codes
 * into the simpler gain and loss calls of an AudioFocusListener. This object is itself the
 * listener registered with AudioManager, so focus must be abandoned through the same instance that
 * requested it.
 */
package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioFocusListener listener;
    AudioManager audioManager;

    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public final boolean abandonFocus() {
        // True only when the system answers AUDIOFOCUS_REQUEST_GRANTED.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int focusType) {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusType);
    }

    @Override
    public final void onAudioFocusChange(int state) {
        // With no listener set, every focus change is dropped.
        if (listener != null) {
            switch (state) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;
                // A ducking loss reports true, so playback may go on at lower volume. Transient
                // and permanent losses both report false.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusLost(true);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    listener.onFocusLost(false);
                    break;
                // Other codes, such as transient gains, are ignored.
                default:
                    break;
            }
        }
    }
}
