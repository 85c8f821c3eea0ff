package com.mivorio.dev86290.app252526;

/**
 * States of a background job such as a playlist load or expansion.
 */
public enum JobState {
    PENDING,
    RUNNING,
    DONE,
    CANCELLED,
    ERROR
}
