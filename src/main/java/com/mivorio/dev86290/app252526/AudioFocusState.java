/*
 * Focus the player holds: none, lost but may duck, or held.
 */
package com.mivorio.dev86290.app252526;

public enum AudioFocusState {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
