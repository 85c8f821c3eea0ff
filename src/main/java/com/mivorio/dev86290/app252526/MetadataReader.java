package com.mivorio.dev86290.app252526;

/**
 * Reads a track's tags; MediaMetadata holds what one read.
 */
interface MetadataReader {
}
