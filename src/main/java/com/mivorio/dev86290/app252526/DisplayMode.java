package com.mivorio.dev86290.app252526;

/**
 * How a feed screen shows its entries: SHOW_RSS_CONTENT opens an entry's content in the detail
 * activity.
 */
public enum DisplayMode {
    SHOW_RSS_CONTENT
}
