package com.mivorio.dev86290.app252526;

/**
 * A command that the prepared player may or may not support.
 */
public enum MediaCommand {
    SEEK_TO
}
