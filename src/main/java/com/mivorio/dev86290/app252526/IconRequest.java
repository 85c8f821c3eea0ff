/*
 * One queued icon load: the index in the icon array and the callback to notify.
 */
package com.mivorio.dev86290.app252526;

final class IconRequest {
    public int iconIndex;
    public DrawableCallback callback;
    final IconLoader owner;

    IconRequest(IconLoader owner) {
        this.owner = owner;
    }
}
