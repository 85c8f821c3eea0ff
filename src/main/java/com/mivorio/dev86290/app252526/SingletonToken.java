package com.mivorio.dev86290.app252526;

/**
 * Stateless singleton whose instance is held by SingletonTokenHolder.
 */
public final class SingletonToken {
    private SingletonToken() {
        // private constructor
    }

    /**
     * Package-private path for the holder class; the byte only selects this overload.
     */
    SingletonToken(byte marker) {
        this();
    }
}
