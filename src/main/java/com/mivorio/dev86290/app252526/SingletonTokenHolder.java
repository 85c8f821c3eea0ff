/*
 * Holds the one SingletonToken instance, which is created when this class is first loaded.
 */
package com.mivorio.dev86290.app252526;

final class SingletonTokenHolder {
    public static final SingletonToken instance = new SingletonToken();
}
