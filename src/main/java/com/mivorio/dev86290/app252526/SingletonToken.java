package com.mivorio.dev86290.app252526;

/**
 * Stateless singleton whose instance is held by SingletonTokenHolder.
 */
public final class SingletonToken {
    SingletonToken() {
        // package-private for SingletonTokenHolder
    }
}
